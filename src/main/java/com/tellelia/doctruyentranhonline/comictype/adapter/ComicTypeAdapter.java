/*
 * Feeds ComicType names to a ListView, one text row per genre. Three named genres are coloured red
 * and all others grey. It reads the list it was given on every call rather than keeping its own
 * copy of the entries.
 */
package com.tellelia.doctruyentranhonline.comictype.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.comictype.model.ComicType;

import java.util.List;

public class ComicTypeAdapter extends BaseAdapter {
	List<ComicType> comicTypes;
	Activity activity;

	public ComicTypeAdapter(Activity activity, List<ComicType> comicTypes) {
		this.comicTypes = comicTypes;
		this.activity =activity;
	}

	@Override
	public int getCount() {
		return comicTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return comicTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item id is 0; the fragment's click handler uses the position instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        ComicType comicType = comicTypes.get(position);

		// New rows inflate type_comic_item with no parent and store a holder in their tag.
		// Recycled rows get that holder back.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.type_comic_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

		} else {
			// view already defined, retrieve view holder
			holder = (ViewHolder) convertView.getTag();
		}
        // The title view is looked up again on every call, even for recycled rows, so the holder
        // only saves creating a new holder object.
        holder.titleView = convertView.findViewById(R.id.tvTitle);
		holder.titleView.setText(comicType.name);
        // Exact string match on the name; a null name would throw NullPointerException. The
        // default branch resets the colour because rows are recycled, so a row that was red would
        // otherwise stay red for another genre.
        switch (comicType.name) {
            case "Ngôn Tình":
            case "Người Trưởng Thành":
            case "Manga":
                holder.titleView.setTextColor(activity.getResources().getColor(android.R.color.holo_red_dark));
                break;
            default:
                holder.titleView.setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
                break;
        }

		return convertView;
	}

	public class ViewHolder {
		TextView titleView;
	}
}
