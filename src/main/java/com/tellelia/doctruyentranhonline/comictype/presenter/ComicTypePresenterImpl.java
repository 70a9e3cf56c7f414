/*
 * Fetches genre links from a web page off the main thread and hands them to a ComicTypeView. load
 * resets the shared data map with an action marker and runs LoadTask. The task shows a progress
 * dialog, parses the page in the background into data under "comicType", then dismisses the dialog
 * and calls the view on the UI thread. Each phase checks the marker, so the genre load runs only
 * when the value is 1. A failed fetch or parse yields an empty list instead of an error.
 */
package com.tellelia.doctruyentranhonline.comictype.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.tellelia.doctruyentranhonline.comictype.model.ComicType;
import com.tellelia.doctruyentranhonline.comictype.view.ComicTypeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ComicTypePresenterImpl implements ComicTypePresenter {
    /**
     * This key and value are the only pair this class puts into data. Each phase of LoadTask tests
     * for them.
     */
    private String actionKey = "ACTION_TYPE";
    private Integer actionValue = 1;
    private Context context;
    private ComicTypeView view;
    public Map<String, Object> data;
    public ProgressDialog progressDialog;

    public ComicTypePresenterImpl(Context context, ComicTypeView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void load() {
        // A new map on each call; LoadTask reads and writes it through this instance.
        data = new HashMap<>();
        data.put(actionKey, actionValue);
        LoadTask loadTask = new LoadTask();
        // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queuing it on
        // the serial default executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadComicTypes() {
        try {
            Document doc = Jsoup.connect("http://www.nettruyen.com/tim-truyen").get();
            // Takes the fourth element with class ModuleContent (index 3) and, inside it, the
            // links in the first "nav" element. Too few elements makes get throw, and a missing
            // nav makes first() return null; both are caught below.
            Element comicTypeTable = doc.body().getElementsByClass("ModuleContent").get(3);
            Elements comicTypeElements = comicTypeTable.getElementsByClass("nav").first().select("a[href]");
            List<ComicType> comicTypes = new ArrayList<>();
            for (Element e: comicTypeElements) {
                // "abs:href" resolves the link against the page URL into an absolute one.
                String href = e.attr("abs:href");
                String name = e.text();
                System.out.println("Href type = " + href + "- Name type = " + name);
                ComicType comicType = new ComicType();
                comicType.name = name;
                // This suffixed URL is what the fragment later passes to NormalComicsFragment.
                comicType.url = href + "?status=-1&sort=10";
                comicTypes.add(comicType);
            }
            data.put("comicType", comicTypes);
        } catch (Exception e) {
            // Any failure, including a network error, stores an empty list, which makes the
            // fragment show its error dialog.
            data.put("comicType", new ArrayList<ComicType>());
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The cast expects an Integer under actionKey, and equals compares values rather than
            // boxed identity.
            if (((Integer) data.get(actionKey)).equals(actionValue)) {
                showProgress("Đang tải dữ liệu");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (((Integer) data.get(actionKey)).equals(actionValue)) {
                loadComicTypes();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (((Integer) data.get(actionKey)).equals(actionValue)) {
                onComicTypesLoaded();
            }
        }

        private void showProgress(String message) {
            // The dialog uses the constructor's context, which onComicTypesLoaded also casts to
            // Activity.
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    private void onComicTypesLoaded() {
        // A finished activity has no window left for the dialog or the list. A genre screen that
        // was only left keeps its list for when it is shown again.
        if (((Activity) context).isFinishing()) return;
        // progressDialog was created in this task's onPreExecute under the same marker test, so it
        // is set here.
        progressDialog.dismiss();
        view.showComicTypes((List<ComicType>) data.get("comicType"));
    }
}
