/*
 * Lists a saved comic's chapters, each row showing an SD-card icon and the chapter title. Tapping
 * a row starts ContentComicImageLocalActivity with that chapter passed as the serializable "chap"
 * extra.
 */
package com.tellelia.doctruyentranhonline.download.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellelia.doctruyentranhonline.C_content_comic_image.ContentComicImageLocalActivity;
import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.download.model.ChapterInfo;

import java.util.List;

public class ChapterAdapter extends BaseAdapter {
	public List<ChapterInfo> chapters;
	public Activity activity;

	public ChapterAdapter(List<ChapterInfo> chapters, Activity activity) {
		this.chapters = chapters;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return this.chapters.size();
	}

	@Override
	public Object getItem(int position) {
		return chapters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChapterInfo chapter = chapters.get(position);
		ChapterViewHolder holder;

		// Inflates a row only when the list view has none to recycle. The holder is kept as the
		// view's tag so recycled rows reuse it.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.detail_item_chap_fragment, null);

			holder = new ChapterViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ChapterViewHolder) convertView.getTag();
		}

		// The views are looked up again on every bind, so the same code serves both new and
		// recycled rows.
		holder.thumb = convertView.findViewById(R.id.imgDownload);
		holder.thumb.setImageResource(R.drawable.ic_sd_card);
		holder.nameView = convertView.findViewById(R.id.tvChapName);

		holder.nameView.setText(chapter.title);
		// A new listener is set on each bind, so a recycled row opens the chapter it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						ContentComicImageLocalActivity.class);
				Bundle bundle = new Bundle();
				// This works because ChapterInfo is Serializable.
				bundle.putSerializable("chap", chapter);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});

		return convertView;

	}

	public class ChapterViewHolder {
		ImageView thumb;
		TextView nameView;
	}
}
