/*
 * Shows the user's bookmarked comics as list rows and handles removing a bookmark. Each row shows
 * a thumbnail, a title and an HTML-rendered name. A continue button appears when a read-progress
 * entry exists for the comic's url. Tapping a row opens the comic's detail screen. Removing a
 * bookmark first asks for confirmation, then rewrites the stored bookmark JSON without that url
 * and drops the row from the list.
 */
package com.tellelia.doctruyentranhonline.adapter2;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.comic.model.ComicItem;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.common.ImageLoaderHelper;
import com.tellelia.doctruyentranhonline.detail.DetailFragment;

import java.util.List;

public class BookmarkAdapter extends BaseAdapter {

    /**
     * The fragment passes its own list here, so its clear/addAll calls change what this adapter
     * shows, and removals here change the fragment's list too.
     */
    public List<ComicItem> items;

    FragmentActivity activity;

    /**
     * Maps a comic url to its saved progress string. It is parsed once from the READ_CONTINUE
     * config value when the adapter is built, so later changes only show up in a new adapter.
     */
    LinkedHashTreeMap<String, String> readProgress;

    public BookmarkAdapter(List<ComicItem> items, FragmentActivity activity) {
        String readP = AppHelper.getInstance().getConfigValue("READ_CONTINUE", "");
        TypeToken<LinkedHashTreeMap<String, String>> tk = new TypeToken<LinkedHashTreeMap<String, String>>() {
        };

        // This can be null when the stored value parses to null; getProgress replaces a null map
        // with an empty one before reading it.
        readProgress = new Gson().fromJson(readP, tk.getType());
        this.items = items;
        this.activity = activity;
    }

    /**
     * Works on the persisted COMIC_MARK map, which is keyed by comic url, not on the in-memory
     * list.
     */
    private void removeMark(String url) {

        String marks = AppHelper.getInstance().getConfigValue("COMIC_MARK", "");

        LinkedHashTreeMap<String, ComicItem> records = null;

        TypeToken<LinkedHashTreeMap<String, ComicItem>> tk = new TypeToken<LinkedHashTreeMap<String, ComicItem>>() {
        };

        records = new Gson().fromJson(marks, tk.getType());
        records.remove(url);

        // HTML escaping is turned off so characters such as < or & in stored titles and names are
        // written literally rather than as unicode escapes.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String jsonValue = gson.toJson(records, tk.getType());

        AppHelper.getInstance().setConfigValue("COMIC_MARK", jsonValue);

    }

    /**
     * Returns "" both when no entry exists and when the entry is empty, so callers only need a
     * length check.
     */
    public String getProgress(String url) {
        if (readProgress == null) {
            readProgress = new LinkedHashTreeMap<String, String>();
        }
        String ret = readProgress.get(url);

        if (ret == null || ret.length() <= 0) {
            ret = "";
        }

        return ret;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ComicItem item = items.get(position);
        ViewHolder holder;

        // A recycled row already carries its holder as a tag; only a fresh inflate creates one.
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.mark_item, null);
            holder = new ViewHolder();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Views are looked up again on every call, so the holder fields always point at this row's
        // current views.
        holder.thumbView = view.findViewById(R.id.imgThumb);


        holder.removeView = view.findViewById(R.id.imgRemove);

        holder.titleView = view.findViewById(R.id.tvTitle);
        holder.descView = view.findViewById(R.id.tvDesc);

        holder.continueView = view.findViewById(R.id.btnReadContinue);

        String progress = getProgress(item.url);


        // Example: progress "" hides the button; any non-empty string shows it.
        if (progress.length() > 0) {
            holder.continueView.setVisibility(View.VISIBLE);
        } else {
            holder.continueView.setVisibility(View.GONE);
        }

        ImageLoaderHelper.getInstance(this.activity).displayImage(item.thumbnail, holder.thumbView);

        holder.titleView.setText(item.title);


        if (item.name != null) {
            holder.descView.setText(Html.fromHtml(item.name));
        } else {
            holder.descView.setText("");
        }

        // Listeners are set again on every bind because a recycled row must capture this
        // position's item and position, not an earlier one.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.getInstance().replaceFragmentAnimated(activity.getSupportFragmentManager(), new DetailFragment(item.url, item.title, item.name), R.id.fragmentContainer);
            }
        });


        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.getInstance().showConfirmDialog(BookmarkAdapter.this.activity, "Xóa truyện " + item.title, "Bạn chắc chắn muốn xóa truyện này ?", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored map is updated before the in-memory list, so the bookmark
                        // stays removed after a reload.
                        removeMark(item.url);

                        items.remove(position);
                        BookmarkAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        });

        return view;
    }

    public class ViewHolder {
        ImageView thumbView, removeView;
        TextView titleView, descView, continueView;
    }
}
