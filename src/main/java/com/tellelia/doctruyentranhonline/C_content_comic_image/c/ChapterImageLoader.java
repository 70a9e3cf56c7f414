/*
 * Loads a chapter through the ChapterLoader contract. startLoad builds a per-call map and starts
 * an AsyncTask. The task shows a progress dialog, scrapes the page off the UI thread, then
 * dismisses the dialog and reports to the ChapterContentCallback.
 */
package com.tellelia.doctruyentranhonline.C_content_comic_image.c;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.tellelia.doctruyentranhonline.C_content_comic_image.d.ChapterContentCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Scrapes one chapter page with Jsoup on a background thread, then hands the url, chapter name and
 * image list to the callback. Each startLoad makes a new chapterData, which its own task keeps, so
 * overlapping loads each deliver their own chapter.
 */
public class ChapterImageLoader implements ChapterLoader {
    public ProgressDialog progressDialog;
    public Map<String,Object> chapterData;
    private ChapterContentCallback listener;
    private Context context;
    private String actionTypeKey = "ACTION_TYPE";
    /**
     * This is the only action value startLoad stores, so every task made by startLoad passes the
     * checks in its three callbacks.
     */
    private Integer loadAction = 1;

    public ChapterImageLoader(Context context, ChapterContentCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Runs from onPostExecute on the UI thread. It dismisses the dialog made in onPreExecute
     * before handing over the three map entries that parseChapter filled.
     */
    private void deliverResult(Map<String,Object> chapterData, ProgressDialog progressDialog){
        progressDialog.dismiss();
        listener.onChapterLoaded((String) chapterData.get("url"),(String) chapterData.get("eChapName"),(List<String>) chapterData.get("comicContentImage"));
    }


    private void parseChapter(String chapterUrl, Map<String,Object> chapterData){
        List<String> imgList = new ArrayList<>();
        try{
            Document doc = Jsoup.connect(chapterUrl).get();
            Element title = doc.body().getElementsByClass("txt-primary").first();
            Elements images = doc.body().getElementsByClass("page-chapter");

            for (Element img : images) {
                // The abs: prefix resolves the attribute against the page url. An element without
                // data-original gives an empty string, which is still added to the list.
                final String imgURL = img.select("[data-original]").attr("abs:data-original");
                System.out.println("Image thumbnail = " + imgURL);
                imgList.add(imgURL);
            }

            chapterData.put("comicContentImage",imgList);
            // Link text and span text are joined with no separator. If no txt-primary element
            // exists, title is null and the exception here jumps to the catch, which replaces the
            // image list already stored above.
            chapterData.put("eChapName", title.select("a[href]").text() + title.getElementsByTag("span").text());
        }catch (Exception e){
            chapterData.put("comicContentImage",new ArrayList<>());
            chapterData.put("eChapName", "Chap tải lỗi");
        }
    }

    @Override
    public void startLoad(String url) {
        chapterData = new HashMap<>();
        chapterData.put("url",url);
        chapterData.put(actionTypeKey, loadAction);
        // The thread pool lets several loads run in parallel instead of one after another on
        // AsyncTask's default serial executor.
        new ChapterLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class ChapterLoadTask extends AsyncTask<Void, Void, Void> {
        private final Map<String,Object> chapterData = ChapterImageLoader.this.chapterData;
        private ProgressDialog progressDialog;

        private void showProgress(String message){
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(message);
            progressDialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (((Integer)chapterData.get(actionTypeKey)).intValue() == loadAction.intValue()){
                showProgress("Đang tải dữ liệu");
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (((Integer)chapterData.get(actionTypeKey)).intValue() == loadAction.intValue()){
                parseChapter((String) chapterData.get("url"), chapterData);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (((Integer)chapterData.get(actionTypeKey)).intValue() == loadAction.intValue()){
                deliverResult(chapterData, progressDialog);
            }
        }
    }
}
