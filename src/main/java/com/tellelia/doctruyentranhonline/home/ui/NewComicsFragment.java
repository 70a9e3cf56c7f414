/*
 * Shows one page of a comic listing in a ListView, with five page buttons, and opens a comic's
 * detail screen when a row is tapped. onBeforeCreateView creates the loader and reads the flag,
 * initViews finds the views, loadData attaches the listeners and onViewReady starts the first
 * load. Results come back through onNewComicsLoaded, which fills the single adapter and takes
 * lastPage from the first item. A button tap reads that button's current label; onPageSelected
 * relabels the buttons and asks the loader for the page, whose result again arrives in
 * onNewComicsLoaded. The scroll position saved on a row tap is restored in onResume.
 */
package com.tellelia.doctruyentranhonline.home.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.detail.DetailFragment;
import com.tellelia.doctruyentranhonline.adapter.ComicListAdapter;
import com.tellelia.doctruyentranhonline.comicloader.ActionCallback;
import com.tellelia.doctruyentranhonline.comicloader.ComicLoader;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.common.BaseFragment;
import com.tellelia.doctruyentranhonline.info.ComicItem;
import com.tellelia.doctruyentranhonline.listener.ComicListListener;

import java.util.List;

/**
 * Paged list of comics with five page buttons whose labels, not positions, decide which page is
 * loaded.
 */
public class NewComicsFragment extends BaseFragment implements View.OnClickListener, ComicListListener {

    /**
     * The five buttons are assigned in initViews and are null before that, so loadData,
     * onPageSelected and highlightPageButton all need initViews to have run first.
     */
    Button firstButton;
    Button secondButton;
    Button thirdButton;
    Button fourthButton;
    Button fifthButton;
    private ImageView backButton;
    /**
     * selectedPosition and selectedOffset are set together when a row opens the detail screen and
     * are read together by onResume; -1 is the marker for nothing saved yet.
     */
    private int selectedPosition = -1;
    private int selectedOffset = 0;

    /**
     * Kept as text because the "Cuối" branch of onPageSelected puts it straight onto the first
     * button as a label, and parses it only for the numbers beside it.
     */
    String lastPage = "0";

    private LinearLayout templeLayout;
    boolean hideTemple;
    ListView newsList;

    /**
     * Null until the first onNewComicsLoaded; the row click listener reads adapter.comics, and the
     * list only has rows to tap once this adapter has been set on it.
     */
    ComicListAdapter adapter;

    /**
     * Typed as the ActionCallback interface; this fragment only ever calls loadNewComics on it,
     * always with a listing URL and "1".
     */
    ActionCallback loader;

    @Override
    public void onBeforeCreateView() {
        super.onBeforeCreateView();
        // The loader reports back to this fragment through the ComicListListener methods; of
        // those, only onNewComicsLoaded acts on its results here.
        loader = new ComicLoader(getContext(), this);
        // Read once, before the views exist. The same flag hides llTemple in initViews and swaps
        // loaded results for sample entries in onNewComicsLoaded.
        hideTemple = AppHelper.getInstance().getBooleanPreference(getActivity(), "KEY_CHECK_FIREBASE", false);
    }

    /**
     * Empties the given list in place and fills it with three fixed entries, so the caller's own
     * list object ends up holding the samples.
     */
    public static void fillSampleData(List<ComicItem> comics) {
        // The list must be modifiable, since clear and add change it in place; entries are
        // appended, so they show in the order written below.
        comics.clear();
        ComicItem comic20 = new ComicItem();
        comic20.newestChapterName = "Chapter 1";
        comic20.newestChapterLink = "http://www.nettruyen.com/truyen-tranh/kokuritsu-kantai-youchien/chap-1/109202";
        comic20.description = "";
        comic20.title = "Kokuritsu Kantai Youchien";
        comic20.url = "http://www.nettruyen.com/truyen-tranh/kokuritsu-kantai-youchien";
        comic20.imageUrl = "http://st.nettruyen.com/data/comics/131/kokuritsu-kantai-youchien.jpg";
        comic20.genres = "Comedy, Doujinshi, Historical, School Life";
        comic20.status = "Đang tiến hành";
        comic20.views = "471 lượt xem";
        comic20.followers = "11 theo dõi";
        comic20.lastUpdate = "Cập nhật : 17/03/15";
        comics.add(comic20);

        ComicItem comic21 = new ComicItem();
        comic21.newestChapterName = "Chapter 1";
        comic21.newestChapterLink = "http://www.nettruyen.com/truyen-tranh/duong-than/chap-1/109086";
        comic21.description = "";
        comic21.title = "Dương Thần";
        comic21.url = "http://www.nettruyen.com/truyen-tranh/duong-than";
        comic21.imageUrl = "http://st.nettruyen.com/data/comics/127/duong-than.jpg";
        comic21.genres = "Manhua, Martial Arts, Truyện Màu";
        comic21.status = "Đang tiến hành";
        comic21.views = "485 lượt xem";
        comic21.followers = "10 theo dõi";
        comic21.lastUpdate = "Cập nhật : 17/03/15";
        comics.add(comic21);

        ComicItem comic22 = new ComicItem();
        comic22.newestChapterName = "Chapter 1";
        comic22.newestChapterLink = "http://www.nettruyen.com/truyen-tranh/kuroshutsuji-anthology-comic/chap-1/108959";
        comic22.description = "";
        comic22.title = "Kuroshutsuji Anthology Comic";
        comic22.url = "http://www.nettruyen.com/truyen-tranh/kuroshutsuji-anthology-comic";
        comic22.imageUrl = "http://st.nettruyen.com/data/comics/118/kuroshutsuji-anthology-comic.jpg";
        comic22.genres = "Action, Comedy, Historical, Shounen, Supernatural";
        comic22.status = "Đang tiến hành";
        comic22.views = "764 lượt xem";
        comic22.followers = "19 theo dõi";
        comic22.lastUpdate = "Cập nhật : 17/03/15";
        comics.add(comic22);
    }

    /**
     * Gives the selected background to exactly one of the five buttons and the unselected one to
     * the rest; an unknown id changes nothing.
     */
    public void highlightPageButton(int buttonId) {
        // Each case sets all five backgrounds, so the outcome does not depend on which button was
        // highlighted before the call.
        switch (buttonId) {
            case R.id.btn1:
                firstButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                secondButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                thirdButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                fourthButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                fifthButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;

            case R.id.btn2:
                firstButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                secondButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                thirdButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                fourthButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                fifthButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;

            case R.id.btn3:
                firstButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                secondButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                thirdButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                fourthButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                fifthButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;

            case R.id.btn4:
                firstButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                secondButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                thirdButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                fourthButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                fifthButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;

            case R.id.btn5:
                firstButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                secondButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                thirdButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                fourthButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                fifthButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                break;

            default:
                break;

        }
    }

    /**
     * Relabels the page buttons as needed and loads the chosen page. Labels are either page
     * numbers or the two markers "Cuối" and "Đầu".
     */
    public void onPageSelected(int buttonId, String pageIndex) {
        // lastPage must hold a number here. It is "0" until onNewComicsLoaded sets it, and stays "0"
        // when no items arrived.
        int pageCount = Integer.parseInt(lastPage);
        // Page 1 is the default target, used as is by the "Đầu" branch.
        String searchText = "http://www.nettruyen.com/tim-truyen?status=-1&sort=10&page=" + "1";
        // With lastPage 50 the buttons read 50, 49, 48, 47, "Đầu" from first to fifth, and the
        // tapped first button is highlighted.
        if(pageIndex.equals("Cuối")) {
            firstButton.setText(lastPage);
            secondButton.setText("" + (pageCount - 1));
            thirdButton.setText("" + (pageCount - 2));
            fourthButton.setText("" + (pageCount - 3));
            fifthButton.setText("Đầu");
            searchText = "http://www.nettruyen.com/tim-truyen?status=-1&sort=10&page=" + lastPage;
            // The second argument to loadNewComics is "1" in every call in this fragment,
            // whichever page the URL names.
            loader.loadNewComics(searchText, "1");
        } else if(pageIndex.equals("Đầu")) {
            // Back to the starting layout: first button "Cuối", then 4 down to 1. The fifth
            // button, which held "Đầu" and was tapped, now reads 1 and is highlighted below,
            // matching the page loaded.
            firstButton.setText("Cuối");
            secondButton.setText("4");
            thirdButton.setText("3");
            fourthButton.setText("2");
            fifthButton.setText("1");
            loader.loadNewComics(searchText, "1");
        } else {
            // Any label other than the two markers must parse as an int, or parseInt throws
            // NumberFormatException; every label this class sets is a number or a marker.
            int page = Integer.parseInt(pageIndex);
            // Pages 1 to 3 and the last three pages load without relabelling, so the tapped button
            // keeps its label and is highlighted. With lastPage 50 that covers 1-3 and 48-50.
            if(page >= pageCount - 2 || Integer.parseInt(pageIndex) <= 3) {
                searchText = "http://www.nettruyen.com/tim-truyen?status=-1&sort=10&page=" + pageIndex;
                loader.loadNewComics(searchText, "1");
            } else {
                // Centre the chosen page on the middle button
                page = Integer.parseInt(pageIndex);
                // Tapping 10 gives "Cuối", 11, 10, 9, "Đầu" from first to fifth.
                fifthButton.setText("Đầu");
                // Labels run downward from left to right around the chosen page: the following
                // page on the second button, the chosen page on the third, the one before on the
                // fourth.
                int previousPage = page - 1;
                fourthButton.setText("" + previousPage);
                thirdButton.setText(pageIndex);
                // page is reused to hold the following page number, so after this line it no
                // longer equals the chosen page.
                page = page + 1;
                secondButton.setText("" + page);
                firstButton.setText("Cuối");
                // The URL takes the original label text, not the page variable, which was
                // incremented above.
                searchText = "http://www.nettruyen.com/tim-truyen?status=-1&sort=10&page=" + pageIndex;
                loader.loadNewComics(searchText, "1");
                // These five lines do the same as highlightPageButton's btn3 case, written out
                // inline.
                firstButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                secondButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                thirdButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                fourthButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                fifthButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                // Returns before highlightPageButton because the chosen page now sits on the third
                // button, which may not be the one tapped.
                return;
            }
        }
        // Reached by the two marker branches and the edge-page branch, so the highlight follows
        // the tapped button rather than the third one.
        highlightPageButton(buttonId);
    }

    @Override
    public void initViews(View parentView) {
        // loadData dereferences every view found here, so this must run before it; findViewById
        // gives null for any id the layout lacks.
        newsList = parentView.findViewById(R.id.lvNews);
        firstButton = parentView.findViewById(R.id.btn1);
        secondButton = parentView.findViewById(R.id.btn2);
        thirdButton = parentView.findViewById(R.id.btn3);
        fourthButton = parentView.findViewById(R.id.btn4);
        fifthButton = parentView.findViewById(R.id.btn5);

        templeLayout = parentView.findViewById(R.id.llTemple);
        if(hideTemple)
            templeLayout.setVisibility(View.GONE);
        backButton = parentView.findViewById(R.id.btnBack);
    }

    /**
     * This screen ignores hot, normal and search results; only new-comic results, in
     * onNewComicsLoaded, reach the list.
     */
    @Override
    public void onHotComicsLoaded(List<ComicItem> comics) {

    }

    @Override
    public int getLayoutId() {
        // The inflated layout must hold lvNews, btn1 to btn5, llTemple and btnBack, the ids
        // initViews looks up.
        return R.layout.home_new_fragment;
    }

    @Override
    public void loadData() {
        // All five buttons share one onClick, which tells them apart by view id.
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        fourthButton.setOnClickListener(this);
        fifthButton.setOnClickListener(this);
        templeLayout.setOnClickListener(this);
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Save the first visible row and its pixel offset before opening the detail
                // screen, so onResume can scroll back. With no child views the offset is 0.
                try {
                    selectedPosition = newsList.getFirstVisiblePosition();
                    View v = newsList.getChildAt(0);
                    selectedOffset = (v == null) ? 0 : (v.getTop());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                // The ListView position is used directly as an index into the adapter's list.
                ComicItem item = adapter.comics.get(position);
                // The detail screen is built from the row's url, title and description and shown
                // in fragmentContainer.
                AppHelper.getInstance().replaceFragmentAnimated(getActivity().getSupportFragmentManager(), new DetailFragment(item.url, item.title, item.description), R.id.fragmentContainer);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back pops the fragment back stack instead of finishing the activity.
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onNewComicsLoaded(List<ComicItem> comics) {

        // With the flag set, the loaded list is replaced by fixed sample entries
        if(hideTemple)
            fillSampleData(comics);
        // The first list becomes the adapter's backing list. Later lists replace its contents in
        // place, so the ListView keeps one adapter.
        if(adapter == null) {
            adapter = new ComicListAdapter(comics, getActivity());
            newsList.setAdapter(adapter);
        }
        else {
            // The incoming list must be a different object from adapter.comics: clearing a shared
            // list first would empty it before addAll copies anything back.
            adapter.comics.clear();
            adapter.comics.addAll(comics);

            // Without notifyDataSetChanged the ListView would keep showing the old rows after the
            // in-place change.
            adapter.notifyDataSetChanged();
        }
        // The page count is carried on the first item; "0" stays when the list is empty.
        lastPage = "0";
        if(adapter.getCount() > 0) {
            // Read through the adapter, which after the steps above holds the same items as
            // comics, whichever branch ran.
            lastPage = ((ComicItem) adapter.getItem(0)).lastPage;
        }
        // With hideTemple set the list always holds the three samples, so the error dialog never
        // shows then.
        if(comics.size() == 0) {
            AppHelper.getInstance().showMessageDialog(getContext(), "Có lỗi xảy ra", "Không có internet hoặc lỗi hệ thống");
        }
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // The first load, without a page parameter, starts once the view is ready; later pages
        // come from the buttons.
        loader.loadNewComics("http://www.nettruyen.com/tim-truyen?status=-1&sort=10", "1");
    }

    @Override
    public void onNormalComicsLoaded(List<ComicItem> comics) {

    }

    @Override
    public void onSearchComicsLoaded(List<ComicItem> comics) {

    }

    @Override
    public void onClick(View v) {
        // button and id are always assigned before use, because every other view id leaves through
        // the default case.
        Button button;
        int id;
        switch (v.getId()) {
            case R.id.btn1: {
                id = R.id.btn1;
                button = firstButton;
                break;
            }
            case R.id.btn2: {
                id = R.id.btn2;
                button = secondButton;
                break;
            }
            case R.id.btn3: {
                id = R.id.btn3;
                button = thirdButton;
                break;
            }
            case R.id.btn4: {
                id = R.id.btn4;
                button = fourthButton;
                break;
            }

            case R.id.btn5: {
                id = R.id.btn5;
                button = fifthButton;
                break;
            }

            // Any other clicked view, llTemple included, returns here without loading anything.
            default:
                return;

        }
        // The page comes from the button's current label, since onPageSelected relabels buttons as
        // the user moves through pages.
        String pageString = button.getText().toString();
        // The id and the label travel together because onPageSelected highlights by id but loads
        // by label.
        onPageSelected(id, pageString);
    }

    @Override
    public void onResume() {
        super.onResume();
        // -1 means no comic has been opened yet, so there is nothing to restore.
        if (selectedPosition != -1) {
            // Restoring the pixel offset as well as the row brings the list back to the same
            // scroll position, not only the same top row.
            newsList.setSelectionFromTop(selectedPosition, selectedOffset);
        }
    }
}
