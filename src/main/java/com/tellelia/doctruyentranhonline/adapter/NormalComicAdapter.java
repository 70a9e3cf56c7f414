/*
 * Binds ComicItem objects to rows of the new-item layout. Each row shows genre, status, view and
 * follower counts and last update, plus either a read-newest button or a continue label. The
 * constructor reads the READ_CONTINUE config value once and parses it with Gson into a map from
 * comic URL to saved chapter. getView consults that map through getContinueChapter for every row.
 * The map is loaded only at construction, so progress saved later shows up only in a newly created
 * adapter.
 */
package com.tellelia.doctruyentranhonline.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.tellelia.doctruyentranhonline.C_content_comic_image.ContentComicImageActivity;
import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.common.ImageLoaderHelper;
import com.tellelia.doctruyentranhonline.info.ComicInfo;
import com.tellelia.doctruyentranhonline.info.ComicItem;

import java.util.List;

public class NormalComicAdapter extends BaseAdapter {
    public List<ComicItem> comics;
    FragmentActivity activity;
    /**
     * Comic URL to saved continue-chapter value, as parsed from the stored JSON; may be null until
     * getContinueChapter first runs.
     */
    LinkedHashTreeMap<String, String> readContinueMap;

    public NormalComicAdapter(List<ComicItem> comicItems, FragmentActivity activity) {
        String readContinueJson = AppHelper.getInstance().getConfigValue("READ_CONTINUE", "");
        // The anonymous TypeToken subclass keeps the generic key and value types, so Gson builds a
        // string-to-string map instead of a raw one.
        TypeToken<LinkedHashTreeMap<String, String>> token = new TypeToken<LinkedHashTreeMap<String, String>>() {
        };

        Gson gson = new Gson();
        // If parsing yields null the field stays null here, and getContinueChapter swaps in an
        // empty map on its first call.
        readContinueMap = gson.fromJson(readContinueJson, token.getType());
        comics = comicItems;
        this.activity = activity;
    }

    /**
     * Returns the saved chapter for a comic URL, or an empty string when no entry exists or the
     * stored value is empty, so callers only need to test length. Example: with a map holding only
     * key A, looking up key B gives an empty string and the row shows the read-newest button.
     */
    public String getContinueChapter(String comiclink) {
        if (readContinueMap == null) {
            readContinueMap = new LinkedHashTreeMap<>();
        }

        String continueChapter = readContinueMap.get(comiclink);
        if (continueChapter != null && continueChapter.length() > 0) {
            return continueChapter;
        }

        return "";

    }

    @Override
    public int getCount() {
        return comics.size();
    }

    @Override
    public Object getItem(int position) {
        return comics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ComicItem item = comics.get(i);
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.home_item_new, null);
            holder = new ViewHolder();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Views are looked up again on every bind, whether the holder is new or reused.
        holder.thumbnail = view.findViewById(R.id.imgThumb);
        holder.title = view.findViewById(R.id.tvTitle);
        holder.type = view.findViewById(R.id.tvType);
        holder.status = view.findViewById(R.id.tvStatus);
        holder.views = view.findViewById(R.id.tvView);
        holder.follows = view.findViewById(R.id.tvFollow);
        holder.updateTime = view.findViewById(R.id.tvUpdate);
        holder.readButton = view.findViewById(R.id.btnReadHotChap);
        holder.continueText = view.findViewById(R.id.btnReadContinue);

        ImageLoaderHelper.getInstance(activity).displayImage(item.imageUrl, holder.thumbnail);
        holder.title.setText(item.title);
        // Genre and status get fixed Vietnamese captions in front of the raw strings; views,
        // follows and update time are shown as stored.
        holder.type.setText("Thể Loại : " + item.genres);
        holder.status.setText("Trạng Thái : " + item.status);
        holder.views.setText(item.views);
        holder.follows.setText(item.followers);
        holder.updateTime.setText(item.lastUpdate);

        // Rows with saved progress hide the read-newest button and show the continue label; rows
        // without do the reverse. Both branches set both views, so a recycled row never keeps the
        // previous item's visibility.
        String continueChapter = getContinueChapter(item.url);
        if (continueChapter.length() > 0) {
            holder.readButton.setVisibility(View.GONE);
            holder.continueText.setVisibility(View.VISIBLE);
        } else {
            holder.readButton.setVisibility(View.VISIBLE);
            holder.continueText.setVisibility(View.GONE);
        }


        // Opens the reader on the item's newest chapter with ChapNewest set to true, using the
        // item captured for this bind.
        holder.readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ComicInfo chapter = new ComicInfo();
                chapter.name = item.newestChapterName;
                chapter.link = item.newestChapterLink;
                Intent intent = new Intent(activity, ContentComicImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ChapContent", chapter);
                bundle.putBoolean("ChapNewest", true);
                intent.putExtras(bundle);
                activity.startActivity(intent);


            }
        });

        return view;
    }


    /**
     * Per-row cache of widgets, attached to the row view through setTag.
     */
    public class ViewHolder {

        ImageView thumbnail;
        TextView title;
        TextView type;
        TextView status;
        TextView views;
        TextView follows;
        TextView continueText;
        TextView updateTime;
        Button readButton;

    }
}
