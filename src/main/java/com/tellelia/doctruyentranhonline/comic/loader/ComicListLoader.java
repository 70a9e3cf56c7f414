/*
 * Defines the callback that receives a loaded comic list.
 */
package com.tellelia.doctruyentranhonline.comic.loader;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.comic.model.ComicItem;
import com.tellelia.doctruyentranhonline.comic.refresh.RefreshListener;
import com.tellelia.doctruyentranhonline.info.ComicDetail;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fetches details for comics that have no title and saves the whole list, in stored order, as JSON
 * under COMIC_MARK. Progress is shown in a dialog, and refreshListener runs at the end.
 */
public class ComicListLoader implements ComicListCallback {
    /**
     * Used only to build the progress dialog.
     */
    private Context context;
    /**
     * Called once the repair finishes, before the dialog is dismissed.
     */
    RefreshListener refreshListener;

    public ComicListLoader(Context context, RefreshListener refreshListener){
        this.context = context;
        this.refreshListener = refreshListener;
    }

    /**
     * Hand-off from onComicsLoaded to the task: "data" holds the list and ACTION_TYPE holds the
     * action code. It must be filled before the task starts, because every task phase reads it.
     */
    public Map<String, Object> params;
    /**
     * Created in onPreExecute, advanced by onProgressUpdate and dismissed in notifyFinished.
     */
    public ProgressDialog progressDialog;

    /**
     * Every task phase checks that the stored action code equals actionTypeValue (1).
     * onComicsLoaded always stores 1, so the dialog, the repair and the finish step all run.
     */
    private String actionTypeKey = "ACTION_TYPE";
    private Integer actionTypeValue = 1;

    @Override
    public void onComicsLoaded(List<ComicItem> comicItems) {
        // A fresh map on each call, so the task reads only the latest list.
        params = new HashMap<String, Object>();
        params.put("data", comicItems);
        params.put(actionTypeKey, actionTypeValue);

        //auto sync
        new ComicRepairTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Blocking network read, called only from doInBackground. On success it writes url, title,
     * thumbnail and name into the given item and returns that same object. On an empty title or
     * any exception it returns null and leaves the item unchanged. The name gets the page title,
     * because extractComicInfo copies the title into description.
     */
    private static ComicItem fetchComicDetail(String url, ComicItem comicItem) {
        ComicDetail comicDetail = new ComicDetail();

        try {
            // Jsoup downloads and parses the page synchronously, which is why this runs on a
            // background thread.
            Document doc = Jsoup.connect(url).get();
            Element body = doc.body();

            // Only the first element with class "row" is searched. If there is none, divTopInfo is
            // null and extractComicInfo falls back to empty strings.
            Element divTopInfo = body.getElementsByClass("row").first();
            extractComicInfo(divTopInfo, comicDetail);

            // An empty title counts as a failed fetch. Returning here, before the assignments,
            // keeps the caller's item as it was.
            if(comicDetail.title.length() == 0) return null;

            comicDetail.url     = url;
            comicItem.url       = url;
            comicItem.title     = comicDetail.title;
            comicItem.thumbnail = comicDetail.thumbnail;
            comicItem.name      = comicDetail.description;
        } catch (Exception e) {
            return null;
        }

        return comicItem;
    }
    /**
     * Each part has its own try block, so a missing thumbnail does not lose the title. On failure
     * the fields are set to "" and never left null, which keeps the length() check in
     * fetchComicDetail from throwing.
     */
    private static void extractComicInfo(Element divTopInfo, ComicDetail comicDetail){
        //Thumbnail
        try{
            Elements imgThumbnail = divTopInfo.select("[src]");
            // "abs:src" makes jsoup resolve a relative src against the page URL. If no element has
            // a src, first() returns null and the catch sets "".
            String srcImg = imgThumbnail.first().attr("abs:src");
            comicDetail.thumbnail = srcImg;
        }
        catch (Exception ex) {
            comicDetail.thumbnail = "";
        }

        //Title
        try{
            Element spanTitle = divTopInfo.getElementsByClass("title-detail").first();
            comicDetail.title = spanTitle.ownText();

            //Lấy luôn title để làm name
            comicDetail.description = spanTitle.ownText();
        }
        catch (Exception ex) {
            comicDetail.title = "";
            comicDetail.description = "";
        }

    }

    /**
     * Progress is sent as strings and parsed back into an int for the dialog.
     */
    @SuppressWarnings("unchecked")
    private class ComicRepairTask extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is only created on this branch, yet onProgressUpdate and notifyFinished
            // use it without a check.
            Integer actionType = (Integer) params.get(actionTypeKey);
            if(actionType.intValue() == actionTypeValue.intValue()) {
                showProgressDialog("Đang thực hiện sửa dữ liệu (Làm ơn giữ kết nối internet và không tắt ứng dụng)");
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Integer actionType = (Integer) params.get(actionTypeKey);
            if(actionType.intValue() == actionTypeValue.intValue()) {
                List<ComicItem> comicItems = (List<ComicItem>) params.get("data");

                //update all
                repairComics(comicItems);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            Integer actionType = (Integer) params.get(actionTypeKey);
            if(actionType.intValue() == actionTypeValue.intValue()) {
                notifyFinished();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // values[0] is a whole-number percentage from 0 to 100, produced in repairComics.
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

        /**
         * The horizontal style shows a bar whose default maximum of 100 matches the percentages.
         * The dialog cannot be closed by touching outside it.
         */
        private void showProgressDialog(String message) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(message);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
        }

        /**
         * The listener runs first, so the refresh starts while the dialog is still showing.
         */
        private void notifyFinished() {
            refreshListener.onRefresh();
            progressDialog.dismiss();
        }

        /**
         * Iterates a copy of the list, reversed because the caller shows the stored marks newest
         * first. The items themselves are shared, so fetchComicDetail updates them in the caller's
         * list too.
         */
        private void repairComics(List<ComicItem> comicItems){
            // LinkedHashTreeMap keeps insertion order, so the saved JSON follows the reversed list
            // order. The Type is also needed for Gson to write the generic map.
            final Type type = new TypeToken<LinkedHashTreeMap<String, ComicItem>>() {}.getType();
            List<ComicItem> cloneComicItems = new ArrayList<>();
            cloneComicItems.addAll(comicItems);
            Collections.reverse(cloneComicItems);

            // Parsing "{}" gives an empty map of the wanted type.
            LinkedHashTreeMap<String, ComicItem> comicMap = new Gson().fromJson("{}", type);

            // With an empty list the loop never runs, so the percentage division by totalProgress
            // never happens with zero.
            int totalProgress = cloneComicItems.size();
            int currentProgress = 0;
            for (ComicItem comicItem : cloneComicItems) {
                // Only items whose title is null or empty are fetched. Titled items skip the
                // network and go straight to the map.
                if(comicItem.title==null || comicItem.title.length()==0 ) {
                    String url = comicItem.url;
                    ComicItem newComicItem = fetchComicDetail(url, comicItem);
                    if(newComicItem != null){
                        // Fetched items go into the map, keyed by url. If a url repeats, the later
                        // item wins.
                        comicMap.put(url, newComicItem);

                        // The 120 ms pause follows each successful fetch only, spacing out
                        // requests to the site.
                        try {
                            //Delay 0.12s
                            Thread.sleep(120);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Every item is written back, titled, fetched or not, so no mark is lost.
                comicMap.put(comicItem.url, comicItem);

                currentProgress++;
                // Integer division: with 3 items the bar shows 33, 66 and then 100.
                String progress = ((currentProgress * 100) / totalProgress) + "";

                publishProgress(progress);
            }

            // disableHtmlEscaping keeps characters such as < > & = ' literal in the JSON.
            // setConfigValue then stores the whole text as one string value under COMIC_MARK in
            // the config file.
            String nJson = new GsonBuilder().disableHtmlEscaping().create().toJson(comicMap, type);
            AppHelper.getInstance().setConfigValue("COMIC_MARK", nJson);
        }
    }
}
