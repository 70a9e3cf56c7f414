/*
 * Loads the user's bookmarked comics from the COMIC_MARK config JSON and lists them through a
 * BookmarkAdapter that shares this fragment's items list. onResume and onRefresh clear and reload
 * items, then copy them into allItems, which is the snapshot the search box filters from. loadData
 * fills in the title count and may offer a data-repair step through ComicListLoader when most
 * stored entries lack titles. The banner ad is paused, resumed and destroyed along with the
 * fragment.
 */
package com.tellelia.doctruyentranhonline.ui;

import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.adapter2.BookmarkAdapter;
import com.tellelia.doctruyentranhonline.comic.loader.ComicListCallback;
import com.tellelia.doctruyentranhonline.comic.loader.ComicListLoader;
import com.tellelia.doctruyentranhonline.comic.model.ComicItem;
import com.tellelia.doctruyentranhonline.comic.refresh.RefreshListener;
import com.tellelia.doctruyentranhonline.common.AdHelper;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.common.BaseFragment;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class BookmarkFragment extends BaseFragment implements RefreshListener {

    ListView listView;

    BookmarkAdapter adapter;

    /**
     * This same list object is what the adapter displays, so any change here needs
     * notifyDataSetChanged.
     */
    List<ComicItem> items = new ArrayList<>();

    private MaterialSearchView searchView;

    AdView adView;

    TextView emptyView;

    TextView titleView;

    ComicListCallback presenter;

    /**
     * Holds the full list while items shows search results.
     */
    List<ComicItem> allItems;

    private boolean checkFirebase;

    public BookmarkFragment() {
        // items is still empty here, so the snapshot starts empty and is first filled by onResume
        // or onRefresh.
        allItems = new ArrayList<>(items);
    }

    public static BookmarkFragment newInstance() {
        return new BookmarkFragment();
    }

    @Override
    public void onBeforeCreateView() {
        super.onBeforeCreateView();

        checkFirebase = AppHelper.getInstance().getBooleanPreference(getActivity(), "KEY_CHECK_FIREBASE", false);

        this.presenter = new ComicListLoader(getContext(), BookmarkFragment.this);
        // Items must be loaded before the adapter is built, because the adapter keeps this list.
        loadMarks();
        adapter = new BookmarkAdapter(items, this.getActivity());

    }

    @Override
    public void initViews(View v) {
        listView = v.findViewById(R.id.lvMark);


        setHasOptionsMenu(true);
        searchView = v.findViewById(R.id.search_view);

        searchView.setEllipsize(true);

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        adView = v.findViewById(R.id.av_banner_2);
        AdHelper.loadAdIfEnabled(adView);

        emptyView = v.findViewById(R.id.tvEmptyData);
        // Reflects the items loaded in onBeforeCreateView; onResume sets it again after reloading.
        emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);

        titleView = v.findViewById(R.id.tvTitleMark);
    }

    @Override
    public int getLayoutId() {
        return R.layout.book_mark_fragment;
    }

    @Override
    public void loadData() {
        // This relies on the adapter from onBeforeCreateView and the views from initViews, so both
        // must have run first.
        listView.setAdapter(adapter);

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean a(String query) {
                return false;
            }

            // Each query arriving through b filters the list; returning false leaves further
            // handling to the search view.
            @Override
            public boolean b(String query) {
                filterItems(query);
                return false;
            }
        });

        // The count is taken once here from the items loaded so far.
        titleView.setText("Truyện đang theo dõi (" + items.size() + ")");


        /*
           Sửa lỗi dữ liệu lỗi
         */

        int nullTitle = 0;
        for (ComicItem item : items) {
            if (item.title == null || item.title.length() == 0) {
                nullTitle++;
            }
        }

        // Fires when fewer than two items have titles and at least one lacks a title. Example: 3
        // items with 2 untitled gives 3 − 2 = 1 < 2, so the dialog shows; 5 items with 1 untitled
        // gives 4, so it does not.
        if (items != null && items.size() - nullTitle < 2 && nullTitle != 0) {
            AppHelper.getInstance().showCustomConfirmDialog(getContext(), "Sửa lỗi dự liệu", "Chúng tôi phát hiện dữ liệu lưu trữ bị thiếu, bạn có muốn cập nhật không ?", "Có, làm ơn giữ kết nối internet và không tắt ứng dụng", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The whole current list, including untitled entries, goes to the loader.
                    presenter.onComicsLoaded(items);
                }
            });
        }

    }

    /**
     * Appends to items without clearing it, so callers that reload must clear items first.
     */
    public void loadMarks() {
        String marks = AppHelper.getInstance().getConfigValue("COMIC_MARK", "");
        Log.e("SAVE_CONTINUE_COMIC_B", marks);
        LinkedHashTreeMap<String, ComicItem> records = null;

        TypeToken<LinkedHashTreeMap<String, ComicItem>> tk = new TypeToken<LinkedHashTreeMap<String, ComicItem>>() {
        };

        // Unparseable JSON is ignored, leaving records null, so no items are added.
        try {
            records = new Gson().fromJson(marks, tk.getType());
        } catch (Exception ex) {
        }

        if (records != null) {
            Set<String> keys = records.keySet();
            for (String url : keys) {
                // the map key is the comic's url
                ComicItem item = records.get(url);
                // The url is stored only as the map key, so it is copied onto the item for the
                // adapter's clicks and removals.
                item.url = url;
                items.add(item);
            }
        }

        // Reverses the map's iteration order. Example: keys A, B, C are listed as C, B, A.
        Collections.reverse(items);

    }

    @Override
    public void onRefresh() {
        // Clearing first stops loadMarks from appending duplicates.
        items.clear();
        loadMarks();
        adapter.notifyDataSetChanged();
        // The search filter rebuilds from this snapshot, so it takes the reloaded list too.
        allItems.clear();
        allItems.addAll(items);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // This callback only runs because initViews calls setHasOptionsMenu(true).
        searchView.setMenuItem(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView is assigned only in initViews, hence the null check in each lifecycle method.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // reload items

        items.clear();
        // On first display this repeats the load from onBeforeCreateView; the preceding clear
        // keeps it from listing duplicates.
        loadMarks();

        emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);

        adapter.notifyDataSetChanged();

        // Rebuilt after every reload so later searches filter the fresh data.
        allItems.clear();
        allItems.addAll(items);


        if (adView != null) {
            adView.resume();
        }

    }

    private void filterItems(String query) {
        // An empty query restores the full snapshot.
        if (query.length() == 0) {
            items.clear();
            items.addAll(allItems);
            adapter.notifyDataSetChanged();
            return;
        }
        items.clear();
        for (ComicItem item : allItems) {
            // Matching ignores case and looks for the query anywhere in the title, and untitled
            // items never match. Example: "ab" matches "XABY".
            if (item.title != null && item.title.toLowerCase().contains(query.toLowerCase())) {
                items.add(item);
            }
        }
        adapter.notifyDataSetChanged();

    }

}
