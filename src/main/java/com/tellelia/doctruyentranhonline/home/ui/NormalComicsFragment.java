/*
 * Shows one page of the comic listing at baseUrl, with five page buttons whose labels are
 * rewritten as the user clicks. onViewReady requests baseUrl itself. Each result reaches
 * onNormalComicsLoaded, which fills or refreshes the adapter, reads the page count into lastPage
 * and calls updatePageVisibility. onClick passes a page button's text to loadPage, which relabels
 * the buttons, requests baseUrl plus "&page=N" and highlights a button. Item taps save the scroll
 * position for onResume and open a DetailFragment. hasTitle and title are read only in initViews,
 * so callers set them before the view is built.
 */
package com.tellelia.doctruyentranhonline.home.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.detail.DetailFragment;
import com.tellelia.doctruyentranhonline.adapter.NormalComicAdapter;
import com.tellelia.doctruyentranhonline.comicloader.ActionCallback;
import com.tellelia.doctruyentranhonline.comicloader.ComicLoader;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.common.BaseFragment;
import com.tellelia.doctruyentranhonline.info.ComicItem;
import com.tellelia.doctruyentranhonline.listener.ComicListListener;

import java.util.List;

/**
 * Shows a paged comic list for one listing URL, with five page buttons. Results are rendered in
 * onNormalComicsLoaded, not onHotComicsLoaded.
 */
public class NormalComicsFragment extends BaseFragment implements View.OnClickListener,ComicListListener {

    ListView listView;
    /**
     * Null until the first result; onNormalComicsLoaded uses that to decide between building and
     * refreshing.
     */
    NormalComicAdapter adapter;
    ActionCallback presenter;
    /**
     * The buttons' current text drives navigation: onClick hands it to loadPage, which parses it
     * as a page number unless it is "Cuối" or "Đầu".
     */
    Button pageButton1, pageButton2, pageButton3, pageButton4, pageButton5;
    public boolean hasTitle;
    public String title;
    /**
     * Read from the KEY_CHECK_FIREBASE preference. When true, templeLayout is hidden and every
     * loaded list is replaced by three sample comics.
     */
    boolean hideTemple;
    /**
     * This is the total page count as a decimal string, taken from the first item, and "0" until
     * the first list arrives. loadPage and updatePageVisibility run Integer.parseInt on it.
     */
    private String lastPage = "0";
    private LinearLayout templeLayout;
    private RelativeLayout headerLayout;
    private ImageView backButton;
    private TextView titleText;

    /**
     * -1 until an item is tapped, which makes onResume skip restoring; scrollOffset holds that
     * row's top in pixels.
     */
    private int scrollPosition = -1;
    private int scrollOffset = 0;

    /**
     * Listing URL from the constructor. Page requests append "&page=N" to it, and the first load
     * uses it unchanged.
     */
    String baseUrl;

    @Override
    public void onBeforeCreateView() {
        super.onBeforeCreateView();
        presenter = new ComicLoader(getContext(), this);
        // Read once here; the value governs both initViews and every later onNormalComicsLoaded
        // call.
        hideTemple = AppHelper.getInstance().getBooleanPreference(getActivity(), "KEY_CHECK_FIREBASE", false);
    }

    /**
     * url becomes baseUrl, the listing that onViewReady loads first and that loadPage builds page
     * URLs from.
     */
    public NormalComicsFragment(String url) {
        super();
        baseUrl = url;
    }

    @Override
    public void initViews(View view) {
        listView = view.findViewById(R.id.lvNomals);
        pageButton1 = view.findViewById(R.id.btn1);
        pageButton2 = view.findViewById(R.id.btn2);
        pageButton3 = view.findViewById(R.id.btn3);
        pageButton4 = view.findViewById(R.id.btn4);
        pageButton5 = view.findViewById(R.id.btn5);
        templeLayout = view.findViewById(R.id.llTemple);
        headerLayout = view.findViewById(R.id.rlHeader);
        backButton = view.findViewById(R.id.btnBack);
        titleText = view.findViewById(R.id.tvTitleTypeComic);

        // The header is only ever made visible here, and templeLayout only hidden, so when the
        // flags are false the layout's own visibility stands.
        if (hasTitle) {
            headerLayout.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
        if (hideTemple) {
            templeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Results for this fragment arrive through onNormalComicsLoaded instead.
     */
    @Override
    public void onHotComicsLoaded(List<ComicItem> list) {
    }

    // Replaces the contents with a fixed set of sample comics.
    public static void addSampleComics(List<ComicItem> comics) {
        // There is no null check here, so comics must be a non-null mutable list; clearing it
        // drops every loaded item and leaves these three.
        comics.clear();

        ComicItem comic = new ComicItem();
        comic.newestChapterName = "Chapter 1";
        comic.newestChapterLink = "http://www.nettruyen.com/truyen-tranh/ihuman/chap-1/108938";
        comic.description = "";
        comic.title = "IHUMAN";
        comic.url = "http://www.nettruyen.com/truyen-tranh/ihuman";
        comic.imageUrl = "http://st.nettruyen.com/data/comics/113/ihuman.jpg";
        comic.genres = "Action, Adventure, Comic, Fantasy, Mature, Sci-fi";
        comic.status = "Đang tiến hành";
        comic.views = "834 lượt xem";
        comic.followers = "2 theo dõi";
        comic.lastUpdate = "Cập nhật : 17/03/15";
        comics.add(comic);
        ComicItem comic2 = new ComicItem();
        comic2.newestChapterName = "Chapter 1";
        comic2.newestChapterLink = "http://www.nettruyen.com/truyen-tranh/now-playing/chap-1/108572";
        comic2.description = "";
        comic2.title = "Now Playing";
        comic2.url = "http://www.nettruyen.com/truyen-tranh/now-playing";
        comic2.imageUrl = "http://st.nettruyen.com/data/comics/96/now-playing.jpg";
        comic2.genres = "Action, Comedy, Shounen, Việt Nam";
        comic2.status = "Đang tiến hành";
        comic2.views = "299 lượt xem";
        comic2.followers = "1 theo dõi";
        comic2.lastUpdate = "Cập nhật : 17/03/15";
        comics.add(comic2);
        ComicItem comic3 = new ComicItem();
        comic3.newestChapterName = "Chapter 1";
        comic3.newestChapterLink = "http://www.nettruyen.com/truyen-tranh/vat-khiem-khuyet-va-bong-xanh/chap-1/108451";
        comic3.description = "";
        comic3.title = "Vật khiếm khuyết và bóng xanh";
        comic3.url = "http://www.nettruyen.com/truyen-tranh/vat-khiem-khuyet-va-bong-xanh";
        comic3.imageUrl = "http://st.nettruyen.com/data/comics/92/vat-khiem-khuyet-va-bong-xanh.jpg";
        comic3.genres = "Comedy, Romance";
        comic3.status = "Đang tiến hành";
        comic3.views = "364 lượt xem";
        comic3.followers = "8 theo dõi";
        comic3.lastUpdate = "Cập nhật : 17/03/15";
        comics.add(comic3);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_nomal_fragment;
    }

    @Override
    public void loadData() {
        // All five page buttons, templeLayout and the back button share this fragment's onClick,
        // which has no case for templeLayout.
        pageButton1.setOnClickListener(this);
        pageButton2.setOnClickListener(this);
        pageButton3.setOnClickListener(this);
        pageButton4.setOnClickListener(this);
        pageButton5.setOnClickListener(this);
        templeLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Save current position
                    scrollPosition = listView.getFirstVisiblePosition();
                    // Child 0 is the first visible row; with no children the offset falls back to
                    // 0.
                    View v = listView.getChildAt(0);
                    scrollOffset = (v == null) ? 0 : v.getTop();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                // position indexes adapter.comics, which onNormalComicsLoaded keeps in step with
                // what the list shows.
                ComicItem comic = adapter.comics.get(position);
                AppHelper.getInstance().replaceFragmentAnimated(getActivity().getSupportFragmentManager(),
                        new DetailFragment(comic.url, comic.title, comic.description), R.id.fragmentContainer);
            }
        });
    }

    @Override
    public void onNewComicsLoaded(List<ComicItem> list) {

    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // The second argument is "1" on every call in this class, even for later pages, whose
        // number travels in the URL instead.
        presenter.loadNormalComics(baseUrl, "1");
    }

    @Override
    public void onNormalComicsLoaded(List<ComicItem> list) {
        if (hideTemple) {
            addSampleComics(list);
        }
        // The adapter is created once. Later loads copy the new items into adapter.comics and
        // notify, so listView keeps the same adapter object.
        if (adapter == null) {
            adapter = new NormalComicAdapter(list, getActivity());
            listView.setAdapter(adapter);
        } else {
            adapter.comics.clear();
            adapter.comics.addAll(list);
            adapter.notifyDataSetChanged();
        }
        // The page count is read from item 0. An empty list or a null lastPage becomes "0", which
        // hides every page button.
        lastPage = adapter.getCount() > 0 ? ((ComicItem) adapter.getItem(0)).lastPage : "0";
        if (lastPage == null)
            lastPage = "0";
        // Runs on every load, so the buttons follow the page count of the latest result.
        updatePageVisibility();
        // Tests the list that was passed in. With hideTemple it has already been refilled to three
        // items, so the dialog does not appear.
        if (list.size() == 0) {
            AppHelper.getInstance().showMessageDialog(getContext(), "Có lỗi xảy ra",
                    "Không có internet hoặc lỗi hệ thống");
        }
    }

    /**
     * Hides leading buttons so only as many numbered buttons remain as there are pages. Take the
     * labels set by the "Đầu" branch of loadPage: btn1..btn5 = "Cuối", 4, 3, 2, 1. Then 2 pages
     * leaves btn4 and btn5, 3 pages leaves btn3 to btn5, and 4 pages hides only btn1. One page, or
     * none, hides all five.
     */
    public void updatePageVisibility() {
        // A lastPage that is not a plain integer throws NumberFormatException here;
        // onNormalComicsLoaded turns null into "0" before calling.
        int pageCount = Integer.parseInt(lastPage);
        if (pageCount <= 1) {
            pageButton1.setVisibility(View.GONE);
            pageButton2.setVisibility(View.GONE);
            pageButton3.setVisibility(View.GONE);
            pageButton4.setVisibility(View.GONE);
            pageButton5.setVisibility(View.GONE);
        } else if (pageCount == 2) {
            pageButton1.setVisibility(View.GONE);
            pageButton2.setVisibility(View.GONE);
            pageButton3.setVisibility(View.GONE);
        } else if (pageCount == 3) {
            pageButton1.setVisibility(View.GONE);
            pageButton2.setVisibility(View.GONE);
        } else if (pageCount == 4) {
            pageButton1.setVisibility(View.GONE);
        } else if (!pageButton3.getText().toString().equals(lastPage)) {
        } else {
            // Five or more pages: btn1 and btn2 are hidden only when btn3's label equals lastPage;
            // otherwise nothing changes. With lastPage "9" and the "Đầu" labels, btn3 reads "3",
            // so all five stay as they were.
            pageButton1.setVisibility(View.GONE);
            pageButton2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSearchComicsLoaded(List<ComicItem> list) {

    }

    @Override
    public void onClick(View view) {
        // id stays 0 for the back button or any other view such as templeLayout, which skips
        // loadPage below.
        int id = 0;
        Button button = null;
        switch (view.getId()) {
            case R.id.btn1:
                id = R.id.btn1;
                button = pageButton1;
                break;
            case R.id.btn2:
                id = R.id.btn2;
                button = pageButton2;
                break;
            case R.id.btn3:
                id = R.id.btn3;
                button = pageButton3;
                break;
            case R.id.btn4:
                id = R.id.btn4;
                button = pageButton4;
                break;
            case R.id.btn5:
                id = R.id.btn5;
                button = pageButton5;
                break;
            case R.id.btnBack:
                // Back pops the fragment back stack and leaves id at 0, so no page loads.
                getFragmentManager().popBackStack();
                break;
        }
        if (id != 0 && button != null) {
            loadPage(id, button.getText().toString());
        }
    }

    /**
     * Example with lastPage "20": "Cuối" sets btn1..btn5 to "20", "19", "18", "17", "Đầu" and
     * loads page 20, and "Đầu" restores "Cuối", "4", "3", "2", "1" and loads page 1. Highlighting
     * goes by the pressed button's id, so the pressed slot is lit under its new label: after "Đầu"
     * on btn5, btn5 shows "1".
     */
    public void loadPage(int id, String text) {
        // Parsed on every call because lastPage changes with each load.
        int pageCount = Integer.parseInt(lastPage);
        String url;
        if (text.equals("Cuối")) {
            pageButton1.setText(lastPage);
            pageButton2.setText("" + (pageCount - 1));
            pageButton3.setText("" + (pageCount - 2));
            pageButton4.setText("" + (pageCount - 3));
            pageButton5.setText("Đầu");
            // This branch and the "Đầu" branch build the URL here and fall through to the shared
            // load and highlight at the end.
            url = baseUrl + "&page=" + lastPage;
        } else if (text.equals("Đầu")) {
            pageButton1.setText("Cuối");
            pageButton2.setText("4");
            pageButton3.setText("3");
            pageButton4.setText("2");
            pageButton5.setText("1");
            url = baseUrl + "&page=1";
        } else {
            // A number strictly between 3 and pageCount - 2 recentres the window on it. With 20
            // pages, "10" makes btn4, btn3 and btn2 read 9, 10 and 11, flanked by "Đầu" and
            // "Cuối".
            if (Integer.parseInt(text) < pageCount - 2 && Integer.parseInt(text) > 3) {
                int page = Integer.parseInt(text);
                pageButton5.setText("Đầu");
                pageButton4.setText("" + (page - 1));
                pageButton3.setText(text);
                pageButton2.setText("" + (page + 1));
                pageButton1.setText("Cuối");
                url = baseUrl + "&page=" + page;
                presenter.loadNormalComics(url, "1");
                pageButton1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                // btn3 is lit whatever button was pressed, since it now carries the chosen page.
                pageButton3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                pageButton4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                // Returns early because the load is already requested and highlightPageButton
                // would light the pressed button instead of btn3.
                return;
            }else{
                // Pages 1 to 3 and the top three pages load directly with labels unchanged; with
                // 20 pages, "2" and "18" both take this branch.
                int page = Integer.parseInt(text);
                url = baseUrl + "&page=" + page;
            }
        }
        presenter.loadNormalComics(url, "1");
        highlightPageButton(id);
    }

    /**
     * Gives the button with this id the bg_button background and the other four
     * bg_unselect_button; an id matching none of the five changes nothing.
     */
    public void highlightPageButton(int id) {
        switch (id) {
            case R.id.btn1:
                pageButton1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                pageButton2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
            case R.id.btn2:
                pageButton2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                pageButton1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
            case R.id.btn3:
                pageButton3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                pageButton2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
            case R.id.btn4:
                pageButton4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                pageButton2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
            case R.id.btn5:
                pageButton5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                pageButton2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Restores the row and offset saved by the last item tap. For example, row 7 with top -25
        // comes back with 25 pixels scrolled above the list.
        if( scrollPosition != -1 )
            listView.setSelectionFromTop(scrollPosition, scrollOffset);
    }


}
