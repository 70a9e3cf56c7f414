/*
 * Displays one list of hot comics and opens a detail screen for the tapped one. onBeforeCreateView
 * builds a ComicLoader with this fragment as its listener and reads the KEY_CHECK_FIREBASE
 * preference. onViewReady then asks the loader for page "1", and the loader answers through
 * onHotComicsLoaded, which builds a new ComicAdapter for listView. An item tap records the scroll
 * position in two fields and swaps in a DetailFragment, and onResume reads those fields to put the
 * list back where it was. presenter must be set, and listView bound by initViews, before data
 * arrives.
 */
package com.tellelia.doctruyentranhonline.home.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.detail.DetailFragment;
import com.tellelia.doctruyentranhonline.adapter.ComicAdapter;
import com.tellelia.doctruyentranhonline.comicloader.ActionCallback;
import com.tellelia.doctruyentranhonline.comicloader.ComicLoader;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.common.BaseFragment;
import com.tellelia.doctruyentranhonline.info.ComicItem;
import com.tellelia.doctruyentranhonline.listener.ComicListListener;

import java.util.ArrayList;
import java.util.List;

public class HotComicsFragment extends BaseFragment implements ComicListListener{

    ListView listView;
    /**
     * Replaced on every onHotComicsLoaded call. The item click handler indexes its comics list, so
     * it has to be the adapter listView currently shows.
     */
    ComicAdapter adapter;
    /**
     * Created in onBeforeCreateView; onViewReady calls it, so it must be set by then.
     */
    ActionCallback presenter;
    private ImageView btnBack;


    /**
     * -1 means no item has been opened yet, and onResume then leaves the list alone.
     */
    private int scrollPosition = -1;
    /**
     * Top edge in pixels of the first visible row when an item was tapped; it is negative when
     * that row is partly scrolled off.
     */
    private int scrollOffset = 0;
    /**
     * When true, every loaded list is emptied and refilled with the three sample comics before
     * display.
     */
    private boolean checkFirebase;
    public HotComicsFragment(){
        super();
    }

    @Override
    public void onBeforeCreateView() {
        super.onBeforeCreateView();
        presenter = new ComicLoader(getContext(), this);
        checkFirebase = AppHelper.getInstance().getBooleanPreference(getActivity(),"KEY_CHECK_FIREBASE",false);
    }

    @Override
    public void initViews(View view) {
        listView = view.findViewById(R.id.lvHots);
        btnBack = view.findViewById(R.id.btnBack);
    }

    @Override
    public void onHotComicsLoaded(List<ComicItem> list) {
        // addSampleComics works in place on the non-null list the loader passed, so the adapter
        // below gets the three samples and the empty-list dialog is skipped.
        if (checkFirebase){
            addSampleComics(list);
        }
        adapter = new ComicAdapter(list, getActivity());
        listView.setAdapter(adapter);
        // The dialog comes after setAdapter, so the new adapter is installed even when there is
        // nothing to show; the message reports no internet or a system error.
        if (list == null || list.size() == 0){
            AppHelper.getInstance().showMessageDialog(getContext(), "Có lỗi xảy ra",
                    "Không có internet hoặc lỗi hệ thống");
        }
    }

    // Replaces the contents with a fixed set of sample comics.
    public static void addSampleComics(List<ComicItem> comics) {
        // clear() drops every loaded item first, so the caller's list ends with exactly these
        // three entries.
        if (comics != null) {
            comics.clear();

            ComicItem comic = new ComicItem();
            comic.newestChapterName = "Chapter 1";
            comic.newestChapterLink = "http://www.nettruyen.com/truyen-tranh/chibi-devil/chap-1/22872";
            comic.description = "";
            comic.title = "Chibi Devil";
            comic.url = "http://www.nettruyen.com/truyen-tranh/chibi-devil";
            comic.imageUrl = "https://3.bp.blogspot.com/-7OgMUTCMKNc/V5bT-6-0F7I/AAAAAAAAKcQ/uut2BHFbghA/chibi-devil.jpg";
            comic.genres = "Manga";
            comic.status = "Đang tiến hành";
            comic.views = "2.842 lượt xem";
            comic.followers = "44 theo dõi";
            comic.lastUpdate = "Cập nhật : 15/03/15";
            comics.add(comic);
            ComicItem comic2 = new ComicItem();
            comic2.newestChapterName = "Chapter 1: Oneshot";
            comic2.newestChapterLink = "http://www.nettruyen.com/truyen-tranh/class-2-gs-romeo-juliet/chap-1/22838";
            comic2.description = "";
            comic2.title = "Class 2-G's Romeo & Juliet";
            comic2.url = "http://www.nettruyen.com/truyen-tranh/class-2-gs-romeo-juliet";
            comic2.imageUrl = "https://3.bp.blogspot.com/-oTXOihl6aWA/V5bT-uNhl0I/AAAAAAAAKgI/-TTQdT2e56g/class-2-gs-romeo-juliet.gif";
            comic2.genres = "Manga, One shot";
            comic2.status = "Hoàn thành";
            comic2.views = "2.227 lượt xem";
            comic2.followers = "59 theo dõi";
            comic2.lastUpdate = "Cập nhật : 15/03/15";
            comics.add(comic2);
            ComicItem comic3 = new ComicItem();
            comic3.newestChapterName = "Chapter 1: Oneshot";
            comic3.newestChapterLink = "http://www.nettruyen.com/truyen-tranh/chiruru-the-girl-with-supernatural-powers/chap-1/22774";
            comic3.description = "";
            comic3.title = "Chiruru the Girl with Supernatural Powers";
            comic3.url = "http://www.nettruyen.com/truyen-tranh/chiruru-the-girl-with-supernatural-powers";
            comic3.imageUrl = "https://3.bp.blogspot.com/-GS4K8RZveSI/V5bT-xsQngI/AAAAAAAAKek/N0GT2H7qv4s/chiruru-the-girl-with-supernatural-powers.jpg";
            comic3.genres = "Manga, One shot, School Life";
            comic3.status = "Hoàn thành";
            comic3.views = "183 lượt xem";
            comic3.followers = "1 theo dõi";
            comic3.lastUpdate = "Cập nhật : 15/03/15";
            comics.add(comic3);
        }else{
            comics = new ArrayList<>();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.home_hot_fragment;
    }

    @Override
    public void loadData() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                try {
                    // Save current position
                    scrollPosition = listView.getFirstVisiblePosition();
                    // Child 0 is the first visible row, since ListView only holds children for
                    // visible rows. With no children it is null and the offset falls back to 0.
                    View v = listView.getChildAt(0);
                    scrollOffset = (v == null) ? 0 : v.getTop();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                // The tapped position indexes adapter.comics; its url, title and description are
                // all that DetailFragment receives.
                ComicItem comic = adapter.comics.get(position);
                AppHelper.getInstance().replaceFragmentAnimated(getActivity().getSupportFragmentManager(),
                        new DetailFragment(comic.url, comic.title, comic.description), R.id.fragmentContainer);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onNewComicsLoaded(List<ComicItem> list) {
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // Of the listener callbacks, only onHotComicsLoaded renders data in this fragment; the others
        // are empty.
        presenter.loadHotComics("1");
    }

    @Override
    public void onNormalComicsLoaded(List<ComicItem> list) {

    }

    @Override
    public void onSearchComicsLoaded(List<ComicItem> list) {

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // setSelectionFromTop puts the saved row back at its saved offset. For example, row 12
        // with top -40 comes back with 40 pixels of it scrolled above the list.
        if( scrollPosition != -1 )
            listView.setSelectionFromTop(scrollPosition, scrollOffset);
    }
}
