/*
 * Binds a list of ComicItem objects to rows inflated from the hot-item layout. getView reuses a
 * recycled row's ViewHolder when one is passed in, then fills the thumbnail, the title and an
 * HTML-rendered description. It also wires the read button to open ContentComicImageActivity on
 * the item's newest chapter. The list field is public and is read on every call, so getCount and
 * getView reflect whatever it holds at that moment.
 */
package com.tellelia.doctruyentranhonline.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellelia.doctruyentranhonline.C_content_comic_image.ContentComicImageActivity;
import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.common.ImageLoaderHelper;
import com.tellelia.doctruyentranhonline.info.ComicInfo;
import com.tellelia.doctruyentranhonline.info.ComicItem;

import java.util.List;

public class ComicAdapter extends BaseAdapter {
    /**
     * Held by reference to the caller's list, and must be non-null before the list view first asks
     * for a count.
     */
    public List<ComicItem> comics;
    FragmentActivity activity;

    public ComicAdapter(List<ComicItem> comicItems, FragmentActivity activity) {
        comics = comicItems;
        this.activity = activity;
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
        // Every position reports id 0; nothing in this class relies on ids.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ComicItem item = comics.get(i);
        ViewHolder holder = null;
        // A null view means no recycled row is available, so a new row is inflated and a new
        // holder is stored as its tag; otherwise the holder attached earlier is reused.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.home_item_hot, null);
            holder = new ViewHolder();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Views are looked up on every bind, whether the holder is new or reused.
        holder.thumbnail = view.findViewById(R.id.imgThumb);
        holder.title = view.findViewById(R.id.tvTitle);
        holder.description = view.findViewById(R.id.tvDesc);
        holder.readButton = view.findViewById(R.id.btnReadHotChap);

        ImageLoaderHelper.getInstance(activity).displayImage(item.imageUrl, holder.thumbnail);
        holder.title.setText(item.title);
        // The description is stored as HTML, so it is parsed into styled text rather than shown
        // raw.
        holder.description.setText(Html.fromHtml(item.description));

        // The listener captures this row's item, and rebinding a recycled row replaces the
        // listener, so a click opens the item currently shown.
        holder.readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a chapter from the newest-chapter fields and passes it under ChapContent,
                // with ChapNewest set to true.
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
        TextView description;
        Button readButton;
    }
}
