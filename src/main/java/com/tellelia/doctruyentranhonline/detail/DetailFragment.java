/*
 * Shows one comic's detail screen. A presenter is created before the view is built, loads the
 * comic by URL once the view is ready, and passes the result to onComicDetailLoaded. That method
 * checks the result, sets the follow button and attaches a two-page pager. The follow state is a
 * JSON map stored under the COMIC_MARK config key and keyed by comic URL: isBookmarked reads it,
 * and saveBookmark rewrites the whole map. The button label is the toggle state that onClick
 * reads, so the labels set in onComicDetailLoaded and onClick must stay identical.
 */
package com.tellelia.doctruyentranhonline.detail;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.comic.model.ComicItem;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.common.BaseFragment;
import com.tellelia.doctruyentranhonline.detail.callback.ComicDetailCallback;
import com.tellelia.doctruyentranhonline.detail.fragment.ChapterListFragment;
import com.tellelia.doctruyentranhonline.detail.fragment.ComicInfoFragment;
import com.tellelia.doctruyentranhonline.detail.loader.ComicDetailLoader;
import com.tellelia.doctruyentranhonline.detail.loader.DetailLoader;
import com.tellelia.doctruyentranhonline.info.ComicDetail;

import java.lang.reflect.Type;

/**
 * Detail screen for one comic. It shows the title, a follow button and a two-page pager for info
 * and chapters. The loaded data arrives from the presenter through onComicDetailLoaded.
 */
public class DetailFragment extends BaseFragment implements View.OnClickListener, ComicDetailCallback {

  ImageView backButton;
  TextView bookmarkButton;
  TextView titleView;
  ViewPager viewPager;
  TabLayout tabLayout;

  /**
   * These three values are copied into the loaded ComicDetail in onComicDetailLoaded, where
   * comicTitle and thumbnailUrl replace the title and thumbnail URL the loader returned.
   */
  private String comicUrl;
  private String comicTitle;
  private String thumbnailUrl;
  /**
   * Null until onComicDetailLoaded runs. isBookmarked, saveBookmark and both pager pages read it,
   * so a bookmark click before loading ends in saveBookmark's error dialog.
   */
  public ComicDetail comic;

  DetailLoader presenter;

  public DetailFragment() {
  }

  public DetailFragment(String comicUrl, String comicTitle, String thumbnailUrl) {
    // Null and empty inputs both become an empty string, so a missing title later fails the title
    // check in onComicDetailLoaded.
    this.comicUrl = comicUrl == null || comicUrl.length() == 0 ? "" : comicUrl;
    this.comicTitle = comicTitle == null || comicTitle.length() == 0 ? "" : comicTitle;
    this.thumbnailUrl = thumbnailUrl == null || thumbnailUrl.length() == 0 ? "" : thumbnailUrl;
  }

  @Override
  public void onBeforeCreateView() {
    super.onBeforeCreateView();
    // Created here so it exists before onViewReady calls load on it; the fragment passes itself as
    // the callback that receives the result.
    presenter = new ComicDetailLoader(getActivity(), this);
  }

  @Override
  public void initViews(View view) {
    backButton = view.findViewById(R.id.btnBack);
    bookmarkButton = view.findViewById(R.id.btnBookMark);
    titleView = view.findViewById(R.id.tvTitleComic);
    viewPager = view.findViewById(R.id.viewpager);
    tabLayout = view.findViewById(R.id.tabs);
  }

  @Override
  public int getLayoutId() {
    return R.layout.detail_fragment;
  }

  @Override
  public void loadData() {
    backButton.setOnClickListener(this);
    bookmarkButton.setOnClickListener(this);
    titleView.setText(comicTitle);
  }

  @Override
  public void onViewReady() {
    super.onViewReady();
    // Loads with the URL given to the constructor; with the no-argument constructor that URL is
    // null.
    presenter.load(comicUrl);
  }

  @Override
  public void onComicDetailLoaded(ComicDetail comic) {
    // A null result is replaced by an empty ComicDetail, so the checks below show the error dialog
    // instead of failing on null.
    if(comic != null) {
      this.comic = comic;
    } else {
      this.comic = new ComicDetail();
    }
    // The constructor's title and thumbnail override the loaded values, so the title check below
    // tests the caller's title, not the loaded one.
    this.comic.title = this.comicTitle;
    this.comic.thumbnailUrl = this.thumbnailUrl;

    // Either failed check shows the same dialog and returns before the button and pager are set
    // up, leaving the pager without an adapter. chapters and chapterLinks must both be non-null
    // and non-empty to pass.
    if (this.comic.title == null || this.comic.title.length() == 0) {
      AppHelper
          .getInstance()
          .showMessageDialog(this.getContext(), "Có lỗi xảy ra", "Nội dung truyện xảy ra lỗi");
      return;
    }
    else if (this.comic.chapters == null || this.comic.chapterLinks == null || this.comic.chapters.size() == 0 || this.comic.chapterLinks.size() == 0) {
      AppHelper
          .getInstance()
          .showMessageDialog(this.getContext(), "Có lỗi xảy ra", "Nội dung truyện xảy ra lỗi");
      return;
    }
    // These labels must match the strings onClick compares against, because the label is the only
    // on-screen record of whether the comic is followed.
    if(isBookmarked()) {
      bookmarkButton.setBackgroundResource(R.drawable.bg_button_white);
      bookmarkButton.setText("Bỏ theo dõi");
    } else {
      bookmarkButton.setBackgroundResource(R.drawable.bg_button_accent);
      bookmarkButton.setText("Theo dõi");
    }
    // The two listeners keep the selected tab and the pager page in step in both directions.
    DetailPagerAdapter adapter = new DetailPagerAdapter(getChildFragmentManager());
    viewPager.setAdapter(adapter);
    viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
  }

  public boolean isBookmarked() {
    try {
      // COMIC_MARK holds a JSON object mapping comic URL to ComicItem. Gson returns null for an
      // empty string, and that null is treated as an empty map.
      String oldJson = AppHelper.getInstance().getConfigValue("COMIC_MARK", "");
      Log.e("SAVE_CONTINUE_COMIC_B", oldJson);
      Type targetType = new TypeToken<LinkedHashTreeMap<String, ComicItem>>() {}.getType();
      Gson gson = new Gson();
      LinkedHashTreeMap<String, ComicItem> marks = gson.fromJson(oldJson, targetType);
      if(marks == null){
        marks = new LinkedHashTreeMap<>();
      }
      // Only whether the key exists decides the result; the stored item's fields are not compared.
      // Any exception, for example comic still being null, yields false.
      ComicItem compareComic = marks.get(comic.url);
      return compareComic != null;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Reads, changes and writes back the whole COMIC_MARK map. true inserts the entry for comic.url
   * or replaces an existing one; false removes it, and does nothing if it is absent.
   */
  public void saveBookmark(boolean isBookMark) {
    try {
      String oldJson = AppHelper.getInstance().getConfigValue("COMIC_MARK", "");
      Log.e("SAVE_CONTINUE_COMIC_B", oldJson);
      Type targetType = new TypeToken<LinkedHashTreeMap<String, ComicItem>>() {}.getType();
      Gson gson = new Gson();
      LinkedHashTreeMap<String, ComicItem> marks = gson.fromJson(oldJson, targetType);
      if(marks == null){
        marks = new LinkedHashTreeMap<>();
      }
      ComicItem newComic = new ComicItem();
      newComic.title = comic.title;
      newComic.name = comic.title;
      newComic.url = comic.url;
      newComic.thumbnail = comic.thumbnail;

      if(isBookMark) {
        marks.put(comic.url, newComic);
      } else {
        marks.remove(comic.url);
      }
      // With HTML escaping off, characters such as < or & in titles and URLs are stored literally
      // rather than as unicode escape sequences.
      Gson gsonLatest = new GsonBuilder().disableHtmlEscaping().create();
      String json = gsonLatest.toJson(marks, targetType);
      Log.e("SAVE_CONTINUE_COMIC_A", json);
      AppHelper.getInstance().setConfigValue("COMIC_MARK", json);
    } catch (Exception e) {
      // By the time this runs, onClick has already flipped the button label, so the label and the
      // stored map can disagree after a failure.
      AppHelper.getInstance().showMessageDialog(this.getContext(), "Có lỗi xảy ra", "Lưu truyện xảy ra lỗi");
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btnBack:
        // Returns to the previous back-stack entry.
        this.getFragmentManager().popBackStack();
        break;
      case R.id.btnBookMark:
        // The current label decides the direction. "Theo dõi" means not followed, so the click
        // follows; any other label unfollows. The label changes before the save.
        if(bookmarkButton.getText().toString().equals("Theo dõi")) {
          bookmarkButton.setBackgroundResource(R.drawable.bg_button_white);
          bookmarkButton.setText("Bỏ theo dõi");
          this.saveBookmark(true);
          Toast.makeText(getContext(), "Đã theo dõi", Toast.LENGTH_SHORT).show();
        } else {
          bookmarkButton.setBackgroundResource(R.drawable.bg_button_accent);
          bookmarkButton.setText("Theo dõi");
          this.saveBookmark(false);
          Toast.makeText(getContext(), "Bỏ theo dõi", Toast.LENGTH_SHORT).show();
        }
        break;
    }
  }

  public class DetailPagerAdapter extends FragmentStatePagerAdapter {
    public DetailPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public int getCount() {
      // Fixed at two pages: position 1 is the chapter list, and every other position, that is 0,
      // is the info page.
      return 2;
    }

    @Override
    public Fragment getItem(int position) {
      switch (position) {
        case 1:
          ChapterListFragment chapterListFragment = new ChapterListFragment();
          // Both pages share the fragment's comic object. The adapter is only created after
          // onComicDetailLoaded's checks pass, so that object is non-null and has chapters.
          chapterListFragment.comicDetail = comic;
          return chapterListFragment;
        default:
          ComicInfoFragment comicInfoFragment = new ComicInfoFragment();
          comicInfoFragment.comicDetail = comic;
          return comicInfoFragment;
      }
    }
  }
}
