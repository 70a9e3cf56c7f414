/*
 * Shows comic search results. Each text change in the externally assigned searchView restarts a
 * one-second timer, and when the timer fires, a search URL built from the typed text goes to a
 * ComicLoader that is created once and then reused. The loader reports back through
 * onSearchComicsLoaded, which hides the spinner and fills or refreshes the list. Tapping a result
 * saves the list's scroll position and replaces this fragment with a DetailFragment for that item,
 * and onResume restores the saved position on return.
 */
package com.tellelia.doctruyentranhonline.home.ui;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.adapter.SearchAdapter;
import com.tellelia.doctruyentranhonline.comicloader.ActionCallback;
import com.tellelia.doctruyentranhonline.comicloader.ComicLoader;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.common.BaseFragment;
import com.tellelia.doctruyentranhonline.info.ComicItem;
import com.tellelia.doctruyentranhonline.listener.ComicListListener;
import com.tellelia.doctruyentranhonline.detail.DetailFragment;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchFragment extends BaseFragment implements ComicListListener {

    private ProgressBar progressBar;
    /**
     * -1 means no result has been tapped yet, so onResume skips restoring the scroll position.
     */
    private int selectedPosition = -1;
    /**
     * Pixel top of the first visible row relative to the list, which is negative when that row is
     * partly scrolled off.
     */
    private int selectedOffset = 0;

    ListView searchList;

    SearchAdapter adapter;

    ActionCallback loader;

    /**
     * Assigned from outside this class, and loadData registers its query listener on it.
     */
    public MaterialSearchView searchView;

    @Override
    public void onBeforeCreateView() {
        super.onBeforeCreateView();
    }

    @Override
    public void initViews(View parentView) {
        searchList = parentView.findViewById(R.id.lvSearch);
        progressBar = parentView.findViewById(R.id.progress);
    }

    public void searchManga(String keyword) {
        String searchText = "tim-truyen?keyword=" + keyword;
        String searchUrl = "http://www.nettruyen.com/" + searchText;
        if(loader == null)
            loader = new ComicLoader(getContext(), this);
        loader.searchComics(searchUrl, "");
    }

    @Override
    public void onHotComicsLoaded(List<ComicItem> comics) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.home_search_fragment;
    }

    @Override
    public void loadData() {
        // A one-element array lets the anonymous listener swap in a new Timer, because captured
        // locals must be effectively final.
        final Timer[] timer = {new Timer()};

        try {
            searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
                @Override
                public boolean a(String query) {
                    // Returns false and starts no search, so searches only come from text changes
                    // in b.
                    return false;
                }

                @Override
                public boolean b(final String query) {
                    // The spinner is shown on every text change and hidden only when
                    // onSearchComicsLoaded delivers results.
                    progressBar.setVisibility(View.VISIBLE);
                    // Restart the one-second delay so only the latest text is searched
                    timer[0].cancel();
                    timer[0] = new Timer();
                    timer[0].schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs on the timer's background thread. Spaces are
                                    // rewritten, so "one piece" becomes "one+piece"; other
                                    // reserved or non-ASCII characters are percent-encoded.
                                    searchManga(Uri.encode(query, " ").replaceAll(" ","+"));
                                }
                            },
                            1000
                    );
                    return false;
                }
            });
        } catch (NullPointerException e) {
            // If searchView was never assigned, the NullPointerException lands here and the
            // fragment leaves the back stack instead of showing a search screen with no input.
            getFragmentManager().popBackStack();
        }


        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Records the scroll state before navigating away so onResume can put the list
                    // back in the same place.
                    selectedPosition = searchList.getFirstVisiblePosition();
                    View v = searchList.getChildAt(0);
                    selectedOffset = (v == null) ? 0 : (v.getTop());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                // The click position indexes adapter.comics directly.
                ComicItem item = adapter.comics.get(position);
                AppHelper.getInstance().replaceFragmentAnimated(getActivity().getSupportFragmentManager(), new DetailFragment(item.url, item.title, item.description), R.id.fragmentContainer);
            }
        });
    }

    @Override
    public void onNewComicsLoaded(List<ComicItem> comics) {

    }

    @Override
    public void onViewReady() {
        super.onViewReady();

    }
    @Override
    public void onNormalComicsLoaded(List<ComicItem> comics) {

    }

    @Override
    public void onSearchComicsLoaded(List<ComicItem> comics) {
        progressBar.setVisibility(View.GONE);
        // The first result creates the adapter, and later results replace its contents in place. A
        // null list on a later call simply empties the view.
        if(adapter == null) {
            adapter = new SearchAdapter(comics, getActivity());
            searchList.setAdapter(adapter);
        }
        else {
            adapter.comics.clear();
            if(comics != null)
                adapter.comics.addAll(comics);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the first visible row and its offset saved at the last tap.
        if (selectedPosition != -1) {
            searchList.setSelectionFromTop(selectedPosition, selectedOffset);
        }
    }
}
