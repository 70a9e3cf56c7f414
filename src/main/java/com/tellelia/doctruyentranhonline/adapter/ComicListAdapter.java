/*
 * Binds a list of ComicItem entries to rows built from the home_item_new layout. The constructor
 * reads the saved READ_CONTINUE config value as JSON into a map from string keys to chapter
 * strings. getView looks up each comic's url in that map through getContinueChapter: a comic with
 * a saved entry shows the continue text, and any other comic shows the newest-chapter button.
 * Clicking that button opens ContentComicImageActivity for the newest chapter. The map is read
 * only once, here, so saves made after this adapter is built do not change its rows.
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

import java.lang.reflect.Type;
import java.util.List;

public class ComicListAdapter extends BaseAdapter{
	
	FragmentActivity activity;
	public List<ComicItem> comics;
	LinkedHashTreeMap<String,String> readContinueMap;
	
	public ComicListAdapter(List<ComicItem> comics,FragmentActivity activity) {
		String readContinueJson = AppHelper.getInstance().getConfigValue("READ_CONTINUE", "");
		Type mapType = new TypeToken<LinkedHashTreeMap<String,String>>(){}.getType();
		// The parsed map can be null, so readers go through getContinueChapter rather than using
		// this field directly.
		readContinueMap = new Gson().fromJson(readContinueJson, mapType);
		
		this.comics = comics;
		this.activity = activity;
	}
	
	/**
	 * Never returns null: a missing key, a null map or a stored empty value all give "". For
	 * example, with the map {"a": ""}, the call getContinueChapter("a") returns "".
	 */
	public String getContinueChapter(String comic){
		if(readContinueMap == null) readContinueMap = new LinkedHashTreeMap<String, String>();
		String result = readContinueMap.get(comic);
		if(result != null && result.length() > 0) return result;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final ComicItem comic = comics.get(position);
    	final ViewHolder holder;
    	// A new row is inflated only when the list has no recycled view to reuse, and its holder
    	// travels with it as the view tag.
    	if (convertView == null) {
    		LayoutInflater inflater = LayoutInflater.from(activity);
    		convertView = inflater.inflate(R.layout.home_item_new, null);
    		holder = new ViewHolder();
    		convertView.setTag(holder);
    	} else {
    		holder = (ViewHolder) convertView.getTag();
    	}
    	
    	// Looked up on every call, recycled or not, so the holder always refers to the views of
    	// convertView.
    	holder.thumb = convertView.findViewById(R.id.imgThumb);
    	holder.title = convertView.findViewById(R.id.tvTitle);
    	holder.typeText = convertView.findViewById(R.id.tvType);
    	holder.statusText = convertView.findViewById(R.id.tvStatus);
    	holder.viewText = convertView.findViewById(R.id.tvView);
    	holder.followText = convertView.findViewById(R.id.tvFollow);
    	holder.updateText = convertView.findViewById(R.id.tvUpdate);
    	holder.readHotButton = convertView.findViewById(R.id.btnReadHotChap);
    	holder.continueText = convertView.findViewById(R.id.btnReadContinue);
    	
    	// Only one of the two controls is visible at a time, and a non-empty saved chapter is what
    	// selects the continue text.
    	if(getContinueChapter(comic.url).length() > 0){
    		holder.readHotButton.setVisibility(View.GONE);
    		holder.continueText.setVisibility(View.VISIBLE);
    	}else{
    		holder.readHotButton.setVisibility(View.VISIBLE);
    		holder.continueText.setVisibility(View.GONE);
    	}
    	
    	ImageLoaderHelper.getInstance(activity).displayImage(comic.imageUrl, holder.thumb);
    	holder.title.setText(comic.title);
    	holder.typeText.setText("Thể Loại : " + comic.genres);
    	holder.statusText.setText("Trạng Thái : " + comic.status);
    	holder.viewText.setText(comic.views);
    	holder.followText.setText(comic.followers);
    	holder.updateText.setText(comic.lastUpdate);
    	
    	// The listener is set on every bind because a recycled row may have shown another comic.
    	// It captures the final comic of this position, so a click opens the chapter for the row
    	// as it is shown now.
    	holder.readHotButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ComicInfo data = new ComicInfo();
				data.name = comic.newestChapterName;
				data.link = comic.newestChapterLink;
				Intent i = new Intent(activity,ContentComicImageActivity.class);
				Bundle extras = new Bundle();
	            extras.putSerializable("ChapContent", data);
	            // This flag travels with the chapter data so the opened activity can tell that
	            // this is the newest chapter.
	            extras.putBoolean("ChapNewest", true);
	            i.putExtras(extras);
	            activity.startActivity(i);
			}
		});
    	
		return convertView;
	}
	
	/**
	 * Holds one row's child views, which getView looks up again on each bind.
	 */
	public class ViewHolder {
		ImageView thumb;
		TextView title;
		TextView typeText;
		TextView statusText;
		TextView viewText;
		TextView followText;
		TextView updateText;
		Button readHotButton;
		TextView continueText;
	}

}
