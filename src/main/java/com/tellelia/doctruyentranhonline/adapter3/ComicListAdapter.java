/*
 * Binds a list of ComicItem records to list rows, showing each item's title, description and
 * thumbnail, plus a rank badge image on the first five positions. getView reuses a recycled row
 * when one is passed in, taking its ViewHolder from the view's tag. Otherwise it inflates the row
 * layout and tags it with a new holder. Every image is loaded through the ImageLoaderHelper
 * instance obtained with the activity.
 */
package com.tellelia.doctruyentranhonline.adapter3;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.common.AppConstants;
import com.tellelia.doctruyentranhonline.common.ImageLoaderHelper;
import com.tellelia.doctruyentranhonline.model.ComicItem;

import java.util.List;

public class ComicListAdapter extends BaseAdapter {
	List<ComicItem> items;
	Activity activity;

	public ComicListAdapter(Activity activity, List<ComicItem> mItems) {
		items = mItems;
		this.activity = activity;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		// position must lie between 0 and getCount() minus one, or List.get throws
		// IndexOutOfBoundsException.
		ComicItem item = items.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.app_item, null);

			holder = new ViewHolder();

			// The tag carries the holder, so a later call that receives this row as convertView
			// can recover it in the else branch.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Holder fields are looked up again from the row on every call, for new and reused rows
		// alike.
		holder.titleView = convertView.findViewById(R.id.tvTitle);
		holder.titleView.setText(item.title);

		holder.thumbView = convertView.findViewById(R.id.imgThumb);
		holder.numberView = convertView.findViewById(R.id.imgNo);

		holder.descriptionView = convertView.findViewById(R.id.tvDesc);
		holder.descriptionView.setText(item.description);

		ImageLoaderHelper.getInstance(activity).displayImage(item.thumbUrl, holder.thumbView);

		// The first five rows get a rank badge from the app's own drawables
		switch (position) {

			case 0:
				ImageLoaderHelper.getInstance(activity).displayImage(
						"android.resource://" + AppConstants.packageName + "/" + R.drawable.number_1,
						holder.numberView);
				break;
			case 1:
				ImageLoaderHelper.getInstance(activity).displayImage(
						"android.resource://" + AppConstants.packageName + "/" + R.drawable.number_2,
						holder.numberView);
				break;
			case 2:
				ImageLoaderHelper.getInstance(activity).displayImage(
						"android.resource://" + AppConstants.packageName + "/" + R.drawable.number_3,
						holder.numberView);
				break;
			case 3:
				ImageLoaderHelper.getInstance(activity).displayImage(
						"android.resource://" + AppConstants.packageName + "/" + R.drawable.number_4,
						holder.numberView);
				break;
			case 4:
				ImageLoaderHelper.getInstance(activity).displayImage(
						"android.resource://" + AppConstants.packageName + "/" + R.drawable.number_5,
						holder.numberView);
				break;
			default:
				// Clearing matters for reused rows: a row that earlier showed one of positions 0
				// to 4 would otherwise keep its old number image.
				holder.numberView.setImageDrawable(null);
		}

		return convertView;
	}
	public class ViewHolder {
		TextView titleView;
		TextView descriptionView;
		ImageView thumbView;
		ImageView numberView;
	}
}
