/*
 * Backs a list of a comic's chapters and marks each row as downloaded or not. That state comes
 * from a JSON map stored under the COMIC_DOWNLOAD config key, keyed by comic URL and then by
 * chapter link. The map is read once in the constructor and kept in memory; recordDownload adds to
 * it and writes the whole map back. Tapping a row's download icon bumps a stored counter and
 * applies the rating and daily-limit checks; otherwise it records the chapter and hands its image
 * links to a DownloadScheduler. The comic field must be set before use, since isNotDownloaded and
 * recordDownload both read comic.url.
 */
package com.tellelia.doctruyentranhonline.detail.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.tellelia.doctruyentranhonline.C_content_comic_image.c.ChapterImageLoader;
import com.tellelia.doctruyentranhonline.C_content_comic_image.d.ChapterContentCallback;
import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.common.AppConstants;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.common.threadpool.DownloadScheduler;
import com.tellelia.doctruyentranhonline.download.model.ChapterInfo;
import com.tellelia.doctruyentranhonline.info.ComicDetail;
import com.tellelia.doctruyentranhonline.info.ComicInfo;

import java.util.Calendar;
import java.util.List;

/**
 * Each row shows a chapter name and a download icon chosen by isNotDownloaded; the row at
 * selectedPosition gets a gray background.
 */
public class ChapterAdapter extends BaseAdapter {

  /**
   * -1 highlights no row; any other value highlights the row at that position in getView.
   */
  private int selectedPosition = -1;
  public List<ComicInfo> chapters;
  public Activity activity;

  /**
   * In-memory copy of the COMIC_DOWNLOAD map. It is read only in the constructor and may be null
   * when nothing is stored.
   */
  LinkedHashTreeMap<String,
      com.tellelia.doctruyentranhonline.download.model.ComicInfo> downloads;
  TypeToken<LinkedHashTreeMap<String,
      com.tellelia.doctruyentranhonline.download.model.ComicInfo>> downloadMapType;

  public ComicDetail comic;

  public ChapterAdapter(List<ComicInfo> listChapter, Activity activity) {
    super();
    this.chapters = listChapter;
    this.activity = activity;
    String oldJson = AppHelper.getInstance().getConfigValue("COMIC_DOWNLOAD", "");
    downloadMapType =
        new TypeToken<LinkedHashTreeMap<String,
            com.tellelia.doctruyentranhonline.download.model.ComicInfo>>() {};
    // Gson returns null for an empty stored value, so downloads stays null until the first
    // recordDownload creates it.
    downloads = new Gson().fromJson(oldJson, downloadMapType.getType());
  }

  public void setSelectedPosition(int position) {
    // Skips the redraw when the position is unchanged.
    if (this.selectedPosition == position) return;
    this.selectedPosition = position;
    this.notifyDataSetChanged();
  }

  /**
   * True when there is no stored map, no entry for this comic, or no entry for chapLink in that
   * comic's chapters. Once a map exists, comic must be non-null here.
   */
  public boolean isNotDownloaded(String chapLink) {
    if (downloads == null) return true;
    String urlComic = comic.url;
    if (downloads.get(urlComic) == null) return true;
    return downloads.get(urlComic).chapters.get(chapLink) == null;
  }

  @Override
  public int getCount() {
    return chapters.size();
  }

  @Override
  public Object getItem(int i) {
    return chapters.get(i);
  }

  @Override
  public long getItemId(int Position) {
    // Every row reports id 0.
    return 0;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ComicInfo chap = chapters.get(position);
    ViewHolder holder;
    if (convertView == null) {
      final LayoutInflater inflater = LayoutInflater.from(activity);
      // The holder is stored as the tag so recycled rows reuse it, but its views are still looked
      // up again on every call below.
      convertView = inflater.inflate(R.layout.detail_item_chap_fragment, null);
      holder = new ViewHolder();
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    holder.downloadIcon = convertView.findViewById(R.id.imgDownload);
    holder.chapterName = convertView.findViewById(R.id.tvChapName);

    holder.chapterName.setText(chap.name);

    // Rows are recycled, so the background and the icon must be set on every call, not only for
    // the selected or downloaded case.
    convertView.setBackgroundResource(
        position == selectedPosition ? R.color.colorGrayOpacity60 : android.R.color.transparent);

    if (isNotDownloaded(chap.link)) {
      holder.downloadIcon.setImageResource(R.drawable.ic_download);
    } else {
      holder.downloadIcon.setImageResource(R.drawable.ic_sd_card);
    }
    holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The counter rises on every tap, including taps that end in a dialog, and nothing in this
        // class resets it. For example, a stored "5" becomes 6 here and is saved at once.
        int noDownload = Integer.parseInt( AppHelper.getInstance().getStringPreference(activity, "KEY_COUNT_DOWNLOAD", "0"))+1;
        AppHelper.getInstance().saveStringPreference(activity,"KEY_COUNT_DOWNLOAD",noDownload+"");
        boolean isRated = AppHelper.getInstance().getBooleanPreference(activity, "KEY_RATED", false);
        // This is the full date, as the splash stores it. The limits below apply only when
        // KEY_DAY_TODAY holds the same date. For example, stored "2019-05-12" and today 2019-05-12
        // means the checks apply; any other day means the download goes ahead.
        String dayToday= String.format("%tF", Calendar.getInstance());
        String storedDay =  AppHelper.getInstance().getStringPreference(activity, "KEY_DAY_TODAY", "");
        String packageName = AppConstants.packageName;
        // Defaults to 15 when unset. For example, rated on the stored day with the counter now at
        // 16 gives the over-limit dialog, while a counter of 15 goes on to download.
        int downloadLimit=Integer.parseInt(AppHelper.getInstance().getStringPreference(activity, "KEY_NO_DOWN_CHAP", "15"));

        // Ask for a rating after five downloads; once rated, block downloads past the stored limit
        if(noDownload>5 && !isRated && storedDay.equals(dayToday + "")) {

          AppHelper.getInstance().showConfirmDialog(activity, "Tăng số lần tải truyện",
              "Nhấn Ok để ĐÁNH GIÁ (RATE) ứng dụng và tăng số lượt tải truyện", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                  // Marked as rated as soon as OK is pressed, before the store opens, so later
                  // taps skip this dialog and fall under the daily limit instead.
                  AppHelper.getInstance().saveBooleanPreference(activity, "KEY_RATED", true);
                  try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                  } catch (ActivityNotFoundException anfe) {
                    // Falls back to the web store page when no app handles the market: URI.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                  }
                }
              });

        }
        else if(noDownload>downloadLimit && isRated && storedDay.equals(dayToday + "")) {
          AppHelper.getInstance().showSingleConfirmDialog(activity,"Vượt quá lượt tải","Bạn đã vượt quá số lượt tải 1 ngày.",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              dialogInterface.dismiss();
            }
          });
        }
        else {
          // The icon switches before any image is fetched. recordDownload also stores the chapter
          // right away, so the row shows as downloaded from now on.
          holder.downloadIcon.setImageResource(R.drawable.ic_sd_card);
          recordDownload(chap);
        }
      }
    });
    return convertView;
  }

  public class ViewHolder {
    ImageView downloadIcon;
    TextView chapterName;
  }

  /**
   * Does nothing if the chapter link is already in this comic's map, so repeat taps do not queue
   * the same chapter twice. Otherwise the chapter is added to the map first; its image links are
   * loaded next and, once reported, queued under the new ChapterInfo's id.
   */
  private void downloadChapter(
      final com.tellelia.doctruyentranhonline.download.model.ComicInfo comicItem, ComicInfo chap) {
    if (comicItem.chapters.get(chap.link) == null) {
      final ChapterInfo chapterItem = new ChapterInfo();
      chapterItem.title = chap.name;
      chapterItem.link = chap.link;
      comicItem.chapters.put(chap.link, chapterItem);

      new ChapterImageLoader(activity, new ChapterContentCallback() {
        @Override
        public void onChapterLoaded(String url, String title, List<String> listLinkImg) {
          Toast.makeText(activity, "Đang tải chuyện..." + title, Toast.LENGTH_SHORT).show();
          DownloadScheduler downloadScheduler = new DownloadScheduler();
          downloadScheduler.enqueue(chapterItem.id, listLinkImg, activity, title);
        }
      }).startLoad(chap.link);
    }
  }

  /**
   * On first use this creates the downloads map and the comic's entry, keyed by comic URL with the
   * URL also as slug. It then adds the chapter through downloadChapter and saves the whole map to
   * COMIC_DOWNLOAD with HTML escaping off. The save happens before the chapter's images arrive, so
   * a stored chapter does not mean its images are on disk.
   */
  private void recordDownload(ComicInfo chap) {
    if (downloads == null) {
      downloads = new LinkedHashTreeMap<String,
          com.tellelia.doctruyentranhonline.download.model.ComicInfo>();
    }
    String urlComic = comic.url;
    if (downloads.get(urlComic) == null) {
      com.tellelia.doctruyentranhonline.download.model.ComicInfo comicItem =
          new com.tellelia.doctruyentranhonline.download.model.ComicInfo();
      comicItem.title = comic.title;
      comicItem.description = comic.title;
      comicItem.slug = urlComic;
      comicItem.thumbnailUrl = comic.thumbnail;
      downloads.put(comic.url, comicItem);
    }

    com.tellelia.doctruyentranhonline.download.model.ComicInfo comicItem = downloads.get(urlComic);

    downloadChapter(comicItem, chap);

    Gson gsonLatest = new GsonBuilder().disableHtmlEscaping().create();
    String json = gsonLatest.toJson(downloads, downloadMapType.getType());
    Log.e("SAVE_CONTINUE_COMIC_A", json);
    AppHelper.getInstance().setConfigValue("COMIC_DOWNLOAD", json);
  }
}
