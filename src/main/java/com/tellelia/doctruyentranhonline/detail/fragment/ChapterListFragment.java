/*
 * Shows a comic's chapters as a list of 50 per page, with five page buttons labelled with page
 * numbers or the words "Cuối" and "Đầu". loadData fills the list from comicDetail.chapters. A
 * button press goes from onClick to onPageSelected, which relabels the buttons, asks the
 * ChapterListLoader for that page and highlights a button. The loader then calls onChaptersLoaded,
 * which refills the adapter. comicDetail must be set before onBeforeCreateView, and initViews must
 * run before loadData. Tapping a chapter opens ContentComicImageActivity.
 */
package com.tellelia.doctruyentranhonline.detail.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tellelia.doctruyentranhonline.C_content_comic_image.ContentComicImageActivity;
import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.detail.adapter.ChapterAdapter;
import com.tellelia.doctruyentranhonline.detail.loader.ChapterListLoader;
import com.tellelia.doctruyentranhonline.detail.loader.ChapterLoader;
import com.tellelia.doctruyentranhonline.detail.callback.ChapterListCallback;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.common.BaseFragment;
import com.tellelia.doctruyentranhonline.info.ComicDetail;
import com.tellelia.doctruyentranhonline.info.ComicInfo;

import java.util.List;

public class ChapterListFragment extends BaseFragment implements
        ChapterListCallback, View.OnClickListener {

    /**
     * Must be assigned by whoever creates the fragment before onBeforeCreateView runs, since that
     * method reads its url and pageCount; loadData shows its chapters as the first page, and the
     * item click passes it whole to the reader activity.
     */
    public ComicDetail comicDetail;

    ChapterAdapter adapter;

    ListView chapterList;
    /**
     * Created in onBeforeCreateView with this fragment as its callback, so every load it starts
     * ends in onChaptersLoaded here.
     */
    private ChapterLoader chapterLoader;
    private String chapterUrl;
    /**
     * Kept as the string copied from comicDetail and parsed with Integer.parseInt wherever a
     * number is needed; "0" stands for a comic whose chapters fit on one page.
     */
    private String pageCount;

    private LinearLayout templeLayout;

    /**
     * A button's text is both its shown label and the value onPageSelected acts on: either a page
     * number or one of the words "Cuối" and "Đầu".
     */
    Button pageButton1, pageButton2, pageButton3, pageButton4, pageButton5;

    @Override
    public void onBeforeCreateView() {
        super.onBeforeCreateView();

        //Init loader object for loading chapters
        chapterLoader = new ChapterListLoader(getContext(), this);
        chapterUrl = comicDetail.url;
        pageCount = comicDetail.pageCount;
        Log.e("page size =", pageCount);
    }

    /**
     * Gives the button with the given id the selected background and the other four the unselected
     * one; an id matching no case changes nothing.
     */
    public void highlightPageButton(int btnId) {
        switch (btnId) {
            case R.id.btn1:
                pageButton1.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_button));

                pageButton2.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_unselect_button));
                pageButton3.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_unselect_button));
                pageButton4.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_unselect_button));
                pageButton5.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_unselect_button));
                break;
            case R.id.btn2:
                pageButton1.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_unselect_button));
                pageButton2.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_button));
                pageButton3.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_unselect_button));
                pageButton4.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_unselect_button));
                pageButton5.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_unselect_button));
                break;
            case R.id.btn3:
                pageButton1.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_unselect_button));
                pageButton2.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_unselect_button));
                pageButton3.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_button));
                pageButton4.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_unselect_button));
                pageButton5.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_unselect_button));
                break;
            case R.id.btn4:
                pageButton1.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_unselect_button));
                pageButton2.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_unselect_button));
                pageButton3.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_unselect_button));
                pageButton4.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_button));
                pageButton5.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_unselect_button));
                break;
            case R.id.btn5:
                pageButton5.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_button));
                pageButton1.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_unselect_button));
                pageButton2.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_unselect_button));
                pageButton3.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_unselect_button));
                pageButton4.setBackgroundDrawable(getContext()
                        .getResources()
                        .getDrawable(R.drawable.bg_unselect_button));
                break;
        }
    }

    /**
     * Turns a pressed label into a page load and relabels the buttons around it. Any label other
     * than the two words must be numeric, because it goes through Integer.parseInt.
     */
    public void onPageSelected(int btnId, String btnLabel) {
        int pageCountInt;
        pageCountInt = Integer.parseInt(pageCount);
        // "Cuối" loads the last page and relabels the buttons counting down from it: pageCount 10
        // gives 10, 9, 8, 7 on buttons one to four and "Đầu" on button five.
        if (btnLabel.equals("Cuối")) {
            pageButton1.setText(pageCount);
            pageButton2.setText((pageCountInt - 1) + "");
            pageButton3.setText((pageCountInt - 2) + "");
            pageButton4.setText((pageCountInt - 3) + "");
            pageButton5.setText("Đầu");

            chapterLoader.load(Integer.parseInt(pageCount), chapterUrl);
        } else if (btnLabel.equals("Đầu")) {

            // "Đầu" loads page 1, with buttons five to two showing 1 to 4 and button one showing
            // "Cuối".
            pageButton1.setText("Cuối");
            pageButton2.setText("4");
            pageButton3.setText("3");
            pageButton4.setText("2");
            pageButton5.setText("1");

            chapterLoader.load(1, chapterUrl);
        } else if (Integer.parseInt(btnLabel) < (pageCountInt - 2) && Integer.parseInt(btnLabel) > 3) {
            // A number strictly between 3 and pageCount - 2 moves to the centre button, with its
            // neighbours on either side. With pageCount 10, label "5" gives "Cuối", 6, 5, 4, "Đầu"
            // on buttons one to five and loads page 5.
            int currentpage = Integer.parseInt(btnLabel);
            pageButton5.setText("Đầu");
            pageButton4.setText((currentpage - 1) + "");
            pageButton3.setText(btnLabel);
            pageButton2.setText((currentpage + 1) + "");
            pageButton1.setText("Cuối");

            chapterLoader.load(currentpage, chapterUrl);

            // The selected page now sits on button three whichever button was pressed, so button
            // three is highlighted here. The method then returns before highlightPageButton, which
            // would mark the pressed button instead.
            pageButton1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
            pageButton2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
            pageButton3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
            pageButton4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
            pageButton5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
            return;
        } else {
            // Numbers near either end, such as 2 or 9 with pageCount 10, load that page and keep
            // the current labels.
            int currentpage = Integer.parseInt(btnLabel);
            chapterLoader.load(currentpage, chapterUrl);
        }

        // For the two jump words and the edge numbers, the pressed button is highlighted.
        highlightPageButton(btnId);
    }

    /**
     * Looks up the list, the five buttons and templeLayout in the inflated layout; loadData
     * attaches listeners to them, so it must run after this.
     */
    @Override
    public void initViews(View v) {
        //Init list view
        chapterList = v.findViewById(R.id.lvChaps);

        //Init button
        pageButton1 = v.findViewById(R.id.btn1);
        pageButton2 = v.findViewById(R.id.btn2);
        pageButton3 = v.findViewById(R.id.btn3);
        pageButton4 = v.findViewById(R.id.btn4);
        pageButton5 = v.findViewById(R.id.btn5);

        templeLayout = v.findViewById(R.id.llTemple);
    }

    /**
     * Called by ChapterListLoader on the UI thread once a page is fetched. It clears and refills
     * the adapter's own list instead of creating a new adapter, so the adapter built in loadData
     * must already exist.
     */
    @Override
    public void onChaptersLoaded(List<ComicInfo> chapters) {
        adapter.chapters.clear();
        adapter.chapters.addAll(chapters);
        adapter.notifyDataSetChanged();

        // The loader stores an empty list when fetching throws, so an empty page is reported as a
        // connection or system error.
        if (chapters.size() == 0) {
            AppHelper.getInstance().showMessageDialog(getContext(), "Có lỗi xảy ra", "Không có internet hoặc lỗi hệ thống");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_chap_fragment;
    }

    /**
     * Wires the buttons and templeLayout to onClick, shows comicDetail.chapters as the first page,
     * sets button visibility from pageCount and handles chapter taps.
     */
    @Override
    public void loadData() {
        pageButton1.setOnClickListener(this);
        pageButton2.setOnClickListener(this);
        pageButton3.setOnClickListener(this);
        pageButton4.setOnClickListener(this);
        pageButton5.setOnClickListener(this);
        // onClick has no case for templeLayout's id, so its clicks reach the switch and go no
        // further.
        templeLayout.setOnClickListener(this);

        //Generate list view
        adapter = new ChapterAdapter(comicDetail.chapters, getActivity());
        adapter.comic = comicDetail;
        chapterList.setAdapter(adapter);

        //Init page button
        updatePageButtons();

        //Event click on item
        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // The position indexes adapter.chapters, which holds the page currently shown, so
                // the chapter passed on comes from that page.
                adapter.setSelectedPosition(position);

                //Open the chapter's images
                Intent intent = new Intent(ChapterListFragment.this.getActivity(), ContentComicImageActivity.class);
                // The reader activity gets the chosen chapter under "ChapContent" and the whole
                // comic under "comicNomalDetail", each put as a Serializable.
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("ChapContent", adapter.chapters.get(position));
                mBundle.putSerializable("comicNomalDetail", comicDetail);
                intent.putExtras(mBundle);
                ChapterListFragment.this.getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Only ever hides buttons and is called once, from loadData. With pageCount 0 all five are
     * hidden. With 2, 3 or 4 the first three, two or one are hidden, which leaves as many buttons
     * as there are pages.
     */
    public void updatePageButtons() {
        int pageCountInt = Integer.parseInt(pageCount);

        if (pageCountInt == 0) {
            pageButton1.setVisibility(View.GONE);
            pageButton2.setVisibility(View.GONE);
            pageButton3.setVisibility(View.GONE);
            pageButton4.setVisibility(View.GONE);
            pageButton5.setVisibility(View.GONE);
        } else if (pageCountInt == 2) {
            pageButton1.setVisibility(View.GONE);
            pageButton2.setVisibility(View.GONE);
            pageButton3.setVisibility(View.GONE);
        } else if (pageCountInt == 3) {
            pageButton1.setVisibility(View.GONE);
            pageButton2.setVisibility(View.GONE);
        } else if (pageCountInt == 4) {
            pageButton1.setVisibility(View.GONE);
        } else {

            // For 1 page or 5 and more, the first two buttons are hidden only when button three's
            // current text equals pageCount; otherwise nothing changes.
            String page3 = pageButton3.getText().toString();
            if (page3.equals(pageCount)) {
                pageButton1.setVisibility(View.GONE);
                pageButton2.setVisibility(View.GONE);
            } else {
                return;
            }
        }
    }

    /**
     * Passes the pressed button's id and current text to onPageSelected; any other view id,
     * templeLayout's included, matches no case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1:
                onPageSelected(R.id.btn1, pageButton1.getText().toString());
                break;
            case R.id.btn2:
                onPageSelected(R.id.btn2, pageButton2.getText().toString());
                break;
            case R.id.btn3:
                onPageSelected(R.id.btn3, pageButton3.getText().toString());
                break;
            case R.id.btn4:
                onPageSelected(R.id.btn4, pageButton4.getText().toString());
                break;
            case R.id.btn5:
                onPageSelected(R.id.btn5, pageButton5.getText().toString());
                break;
        }
    }
}
