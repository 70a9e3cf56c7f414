/*
 * Loads a comic's detail page with Jsoup on a background AsyncTask and builds a ComicDetail for a
 * ComicDetailCallback. This covers the thumbnail, the info block's HTML, the introduction, the
 * first 50 chapters, every chapter link, the page count and the newest and first chapter. load
 * stores the url in the shared results map, and the task shows a progress dialog and runs
 * fetchDetail off the UI thread. onPostExecute then hands the stored comic to the callback. Each
 * parser catches its own exceptions and leaves defaults or empty values, so a partly failed page
 * still yields a ComicDetail.
 */
package com.tellelia.doctruyentranhonline.detail.loader;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import com.tellelia.doctruyentranhonline.detail.callback.ComicDetailCallback;
import com.tellelia.doctruyentranhonline.info.ComicDetail;
import com.tellelia.doctruyentranhonline.info.ComicInfo;

public class ComicDetailLoader implements DetailLoader {

    /**
     * load always stores loadAction under actionKey, so each check in LoadDetailTask passes for
     * tasks it starts.
     */
    private String actionKey = "ACTION_TYPE";
    private Integer loadAction = 1;

    private Context context;
    private ComicDetailCallback callback;
    public ProgressDialog progressDialog;

    /**
     * Holds the "url" input for the task and the built comic under "comicNomalDetail".
     */
    public Map<String, Object> results;

    public ComicDetailLoader(Context context, ComicDetailCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Runs on the UI thread from onPostExecute; callback must also be a Fragment because of the
     * cast.
     */
    private void onDetailLoaded() {
        // A detail screen left meanwhile has no activity, window or dialog to update.
        if (((Fragment) callback).getActivity() == null) return;
        progressDialog.dismiss();

        final ComicDetail aComicNomalDetail = (ComicDetail) results.get("comicNomalDetail");
        callback.onComicDetailLoaded(aComicNomalDetail);
    }

    /**
     * Builds a ComicInfo from the link of each row after the first. comic.chapters receives only
     * enough for the first page, while chapterLinks receives every link.
     */
    private static void parseChapters(Element comicChapElement, ComicDetail comic) {
        try {
            Elements chapterElements = comicChapElement.getElementsByClass("row");
            List<ComicInfo> chapters = new ArrayList<ComicInfo>();

            int index = 0;
            for (Element chapterRow : chapterElements) {
                if (index != 0) {
                    Element chapterLink = chapterRow.select("a[href]").first();
                    String chapterUrl = chapterLink.attr("abs:href");
                    String chapterTitle = chapterLink.text();

                    ComicInfo aChapter = new ComicInfo();
                    aChapter.name = chapterTitle;
                    aChapter.link = chapterUrl;

                    // The check reads comic.chapters' own size, so any chapters already in it
                    // count toward the 50.
                    if (comic.chapters.size() < 50) {
                        comic.chapters.add(aChapter);
                    }
                    chapters.add(aChapter);

                    System.out.println("--Chap less--" + chapterTitle + "-" + chapterUrl);
                }
                index++;
            }

            // Example: 120 chapters give 120 / 50 = 2 with 20 left over, so pageCount becomes "3";
            // 100 give "2"; 50 or fewer give "0".
            Log.e("DetailChapsTotal", "" + chapters.size());
            // Number of pages of 50 chapters, "0" when everything fits on one page
            comic.pageCount = chapters.size() <= 50 ? "0" : (chapters.size() % 50 == 0 ? (chapters.size() / 50) + "" : (chapters.size() / 50 + 1) + "");
            // On an empty list this throws, and the catch then clears chapters and chapterLinks.
            // The site lists chapters newest first, so the page's first row is the newest chapter
            // and its last row the first chapter.
            comic.newestChapterLink = chapters.get(0).link;
            comic.newestChapterName = chapters.get(0).name;
            comic.firstChapterName = chapters.get(chapters.size() - 1).name;
            comic.firstChapterLink = chapters.get(chapters.size() - 1).link;

            // chapterLinks keeps every link in page order, newest first.
            for (int i = 0; i < chapters.size(); i++) {
                comic.chapterLinks.add(chapters.get(i).link);
            }
        } catch (Exception e) {
            // Any failure, a row without a link included, replaces both lists with empty ones,
            // while pageCount and any other fields set earlier keep their values.
            comic.chapters = new ArrayList<>();
            comic.chapterLinks = new ArrayList<>();
        }
    }

    /**
     * Stores a ComicDetail under "comicNomalDetail" on success and in each catch. Only a parse
     * that completes sets comic.url.
     */
    private void fetchDetail(String url) {
        System.out.println("devtag4=" + url);
        Document comicPageDoc;
        ComicDetail comic = null;
        Element comicInfoElement;
        Element comicDescriptionElement;
        Element comicChapElement;
        comic = new ComicDetail();
        try {
            try {
                comicPageDoc = Jsoup.connect(url).get();
            } catch (IllegalArgumentException illex) {
                results.put("comicNomalDetail", comic);
                return;
            }

            // Get comic info
            comicInfoElement = comicPageDoc.body().getElementsByClass("row").first();

            // Get comic description
            comicDescriptionElement = comicPageDoc.body().getElementsByClass("detail-content").first();

            // Get comic chapter
            comicChapElement = comicPageDoc.body().getElementsByClass("list-chapter").first();

            // The first element with class row is taken as the header. Null elements are handled
            // inside each parser, which falls back to empty strings instead of aborting.
            ComicDetailLoader.parseHeader(comicInfoElement, comic);
            ComicDetailLoader.parseDescription(comicDescriptionElement, comic);
            // Without a chapter list, the chapter fields keep ComicDetail's defaults.
            if (comicChapElement != null) {
                ComicDetailLoader.parseChapters(comicChapElement, comic);
            }

            comic.url = url;
            results.put("comicNomalDetail", comic);
        } catch (Exception e) {
            // Another failure, such as a network error, still stores the partly filled comic,
            // without a url.
            results.put("comicNomalDetail", comic);
        }
    }

    /**
     * Joins the text of every p element in the description block; a missing block gives "".
     */
    private static void parseDescription(Element comicDescriptionElement, ComicDetail comic) {
        //Long description
        try {
            comic.introduction = comicDescriptionElement.getElementsByTag("p").text();
        } catch (Exception e) {
            comic.introduction = "";
        }
        System.out.println("Comic introduce = " + comic.introduction);
    }

    /**
     * Takes the first element with a src attribute as the thumbnail, resolved to an absolute url,
     * and the list-info element's outer HTML as the description. Each falls back to "" on its own
     * failure.
     */
    private static void parseHeader(Element header, ComicDetail comic) {
        //ImageThumbnail
        try {
            Elements imgElements = header.select("[src]");
            Element img = imgElements.first();

            String imgSrc = img.attr("abs:src");
            System.out.println("Image thumbnail = " + imgSrc);
            comic.thumbnail = imgSrc;
        } catch (Exception e) {
            comic.thumbnail = "";
        }

        //Description
        try {
            Element description = header.getElementsByClass("list-info").first();
            System.out.println("Comic description = " + description.toString());
            comic.description = description.toString();
        } catch (Exception e) {
            comic.description = "";
        }

        System.out.println("----------------------");
    }

    /**
     * Stores the url under a plain "url" key, unlike ChapterListLoader's prefixed keys, then
     * starts the task on the thread pool executor from the UI thread.
     */
    @Override
    public void load(String url) {
        results = new HashMap<>();
        results.put("url", url);
        results.put(actionKey, loadAction);

        new LoadDetailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class LoadDetailTask extends AsyncTask<Void, Void, Void> {

        LoadDetailTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (((Integer) results.get(actionKey)).intValue() == loadAction.intValue())
                showProgress("Đang tải dữ liệu");
        }

        private void showProgress(String title) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false); // keep dialog open on outside touch
            progressDialog.setMessage(title);
            progressDialog.show();
        }

        /**
         * Runs off the UI thread. The dialog shown in onPreExecute stays up until onDetailLoaded
         * dismisses it.
         */
        @Override
        protected Void doInBackground(Void... unused) {
            if (((Integer) results.get(actionKey)).intValue() == loadAction.intValue())
                ComicDetailLoader.this.fetchDetail((String) results.get("url"));
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (((Integer) results.get(actionKey)).intValue() == loadAction.intValue())
                ComicDetailLoader.this.onDetailLoaded();
        }
    }
}
