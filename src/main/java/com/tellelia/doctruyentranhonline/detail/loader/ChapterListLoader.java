/*
 * Fetches a comic's page with Jsoup on a background AsyncTask and hands one page of 50 chapters
 * back to a ChapterListCallback. load replaces the results map with the url and page number. The
 * task then shows a progress dialog on the UI thread, runs fetchChapters off it, and in
 * onPostExecute passes the stored list to the callback. The callback must also be a Fragment,
 * because onChaptersLoaded casts it to one.
 */
package com.tellelia.doctruyentranhonline.detail.loader;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import com.tellelia.doctruyentranhonline.detail.callback.ChapterListCallback;
import com.tellelia.doctruyentranhonline.info.ComicInfo;

public class ChapterListLoader implements ChapterLoader {

    /**
     * load always stores loadAction under actionKey, so the checks in LoadChaptersTask pass for
     * tasks started there. The url and page keys are prefixed with loadAction's value, giving
     * "1url" and "1page".
     */
    private String actionKey = "ACTION_TYPE";
    private Integer loadAction = 1;

    private Context context;
    private ChapterListCallback callback;
    /**
     * Created in the task's onPreExecute and dismissed in onChaptersLoaded.
     */
    public ProgressDialog progressDialog;

    /**
     * Replaced by a new map on each load. The task reads its inputs from it, and fetchChapters
     * writes the chapter list back under "comicNomalDetailChaps".
     */
    public Map<String, Object> results;

    public ChapterListLoader(Context context, ChapterListCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Runs on the UI thread from onPostExecute and passes on whatever fetchChapters stored.
     */
    private void onChaptersLoaded() {
        // A detail screen left meanwhile has no activity, window or dialog to update.
        if (((Fragment) callback).getActivity() == null) return;
        progressDialog.dismiss();

        @SuppressWarnings("unchecked")
        List<ComicInfo> chapters = (List<ComicInfo>) results.get("comicNomalDetailChaps");
        callback.onChaptersLoaded(chapters);
    }

    /**
     * Any exception stores an empty list, which onChaptersLoaded treats as an error. The whole comic
     * page is fetched again for every page number.
     */
    private void fetchChapters(int page, String url) {
        Document doc;
        Element comicChapterElement;
        try {
            doc = Jsoup.connect(url).get();

            // Only the first element with class list-chapter is parsed. When the page has none,
            // nothing is put under the result key.
            comicChapterElement = doc.body().getElementsByClass("list-chapter").first();
            if (comicChapterElement != null) {
                results.put("comicNomalDetailChaps", parseChapterPage(page, comicChapterElement));
            }
        } catch (Exception e) {
            results.put("comicNomalDetailChaps", new ArrayList<ComicInfo>());
            return;
        }
    }

    /**
     * Turns each row after the first into a chapter with its link's absolute url and text, then
     * keeps only the requested page. A row with no link makes first() return null and the attr
     * call throw, which fetchChapters turns into an empty list.
     */
    private List<ComicInfo> parseChapterPage(int page, Element comicChapterElement) {
        Elements chapterElements = comicChapterElement.getElementsByClass("row");
        List<ComicInfo> pageChapters = new ArrayList<ComicInfo>();
        List<ComicInfo> allChapters = new ArrayList<ComicInfo>();

        int index = 0;
        for (Element redInnerRow : chapterElements) {
            if (index != 0) {
                Element detailChapClickL = redInnerRow.select("a[href]").first();
                String chapterUrl = detailChapClickL.attr("abs:href");
                String chapterTitle = detailChapClickL.text();

                ComicInfo aChapter = new ComicInfo();
                aChapter.name = chapterTitle;
                aChapter.link = chapterUrl;

                allChapters.add(aChapter);

                System.out.println(chapterTitle + "-" + chapterUrl);
            }
            index++;
        }

        for (int i = 0; i < allChapters.size(); i++) {
            // Page p keeps indices (p - 1) * 50 through p * 50 - 1. With 120 chapters, page 3
            // keeps indices 100 to 119, which is 20 chapters; a page past the end keeps none.
            if (i >= (page - 1) * 50 && i < page * 50) {
                pageChapters.add(allChapters.get(i));
            }
        }

        return pageChapters;
    }

    /**
     * Must be called on the UI thread, as AsyncTask requires. The task runs on the shared thread
     * pool executor.
     */
    @Override
    public void load(int page, String url) {
        results = new HashMap<>();
        results.put(loadAction + "url", url);
        results.put(loadAction + "page", page);
        results.put(actionKey, loadAction);

        new LoadChaptersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class LoadChaptersTask extends AsyncTask<Void, Void, Void> {

        LoadChaptersTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (((Integer) results.get(actionKey)).intValue() == loadAction.intValue())
                showProgress("Đang tải dữ liệu");
        }

        /**
         * The dialog uses the Context given to the constructor.
         */
        private void showProgress(String title) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false); // keep dialog open on outside touch
            progressDialog.setMessage(title);
            progressDialog.show();
        }

        /**
         * Runs off the UI thread, so the network fetch and parsing happen here.
         */
        @Override
        protected Void doInBackground(Void... unused) {
            if (((Integer) results.get(actionKey)).intValue() == loadAction.intValue())
                ChapterListLoader.this.fetchChapters((Integer) results.get(loadAction + "page"), (String) results.get(loadAction + "url"));
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (((Integer) results.get(actionKey)).intValue() == loadAction.intValue())
                ChapterListLoader.this.onChaptersLoaded();
        }
    }
}
