/*
 * Binds saved comics to rows that show a thumbnail, a title and an HTML description. Tapping a row
 * swaps in a ChapterFragment for that comic. The remove icon asks for confirmation, then deletes
 * the comic both from the stored "COMIC_DOWNLOAD" JSON map and from the shown list. That list is
 * the caller's own object, so a removal here also changes the caller's list.
 */
package com.tellelia.doctruyentranhonline.download.adapter;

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
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.common.ImageLoaderHelper;
import com.tellelia.doctruyentranhonline.download.chapter.ChapterFragment;
import com.tellelia.doctruyentranhonline.download.model.ComicInfo;

import java.lang.reflect.Type;
import java.util.List;

public class DownloadAdapter extends BaseAdapter {
	public List<ComicInfo> comics;
	FragmentActivity activity;

	public DownloadAdapter(List<ComicInfo> comics, FragmentActivity activity) {
		this.comics = comics;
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ComicInfo comic = comics.get(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.down_item, null);

			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.thumb = convertView.findViewById(R.id.imgThumb);
		holder.titleView = convertView.findViewById(R.id.tvTitle);
		holder.descView = convertView.findViewById(R.id.tvDesc);
		holder.removeButton = convertView
				.findViewById(R.id.imgRemove);

		// The thumbnail is loaded into the row's image view through the shared image loader.
		ImageLoaderHelper.getInstance(activity).displayImage(
				comic.thumbnailUrl, holder.thumb);

		// A null title or description leaves whatever text the view already has.
		if (comic.title != null) {
			holder.titleView.setText(comic.title);
		}

		if (comic.description != null) {
			// The description is parsed as HTML, so markup in it is rendered instead of shown as
			// text.
			holder.descView.setText(Html.fromHtml(comic.description));
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AppHelper.getInstance().replaceFragmentAnimated(
						activity.getSupportFragmentManager(),
						new ChapterFragment(comic), R.id.fragmentContainer);
			}

		});

		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.getInstance().showConfirmDialog(activity,
						"Xóa truyện " + comic.title,
						"Bạn chắc chắn muốn xóa truyện này ?",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Storage is updated first, by slug. The shown list is then
								// updated by the position captured when this row was bound.
								removeComic(comic.slug);
								comics.remove(position);
								notifyDataSetChanged();
							}
						});
			}
		});

		return convertView;

	}

	/**
	 * Reads the stored map, drops the entry keyed by the slug and writes the map back. A slug that
	 * is not in the map leaves the map unchanged.
	 */
	private void removeComic(String slug) {
		String json = AppHelper.getInstance().getConfigValue(
				"COMIC_DOWNLOAD", "");

		Type t = new TypeToken<LinkedHashTreeMap<String, ComicInfo>>() {
		}.getType();
		LinkedHashTreeMap<String, ComicInfo> map = new Gson().fromJson(json, t);

		map.remove(slug);
		
		// HTML escaping is turned off so that characters such as < and & in titles or descriptions
		// are written as they are rather than as unicode escapes.
		json = new GsonBuilder()
        .disableHtmlEscaping()
        .create().toJson(map, t);
		
		AppHelper.getInstance().setConfigValue("COMIC_DOWNLOAD", json);
	}

	public class ViewHolder {
		ImageView thumb;
		TextView titleView;
		TextView descView;
		ImageView removeButton;
	}
}
