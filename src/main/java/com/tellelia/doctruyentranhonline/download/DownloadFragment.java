/*
 * Shows the comics saved under the "COMIC_DOWNLOAD" config value as a searchable list with a
 * banner ad. Saved comics are parsed from JSON into a list that the list adapter holds by
 * reference, so the screen updates by refilling or filtering that list and then notifying the
 * adapter. A second list keeps the full set loaded in onResume, and the search box filters from
 * it. The ad view is paused, resumed and destroyed along with the fragment.
 */
package com.tellelia.doctruyentranhonline.download;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.common.AdHelper;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.common.BaseFragment;
import com.tellelia.doctruyentranhonline.download.adapter.DownloadAdapter;
import com.tellelia.doctruyentranhonline.download.model.ComicInfo;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadFragment extends BaseFragment {
	ListView listView;
	DownloadAdapter adapter;
	/**
	 * This list object is handed to DownloadAdapter, so it has to be changed in place with clear
	 * and add. Assigning a new list would leave the adapter showing the old one.
	 */
	List<ComicInfo> comics = new ArrayList<ComicInfo>();
	/**
	 * Unfiltered copy that search filters from; it starts empty and is refilled from comics in
	 * onResume.
	 */
	List<ComicInfo> allComics = new ArrayList<ComicInfo>(comics);
	private MaterialSearchView searchView;
	AdView adView;
	TextView emptyView;

	public static DownloadFragment newInstance() {
		return new DownloadFragment();
	}

	@Override
	public void initViews(View view) {
		// Needed so that onCreateOptionsMenu runs and the search menu item gets attached to the
		// search view.
		setHasOptionsMenu(true);

		listView = view.findViewById(R.id.lvDownload);

		searchView = view.findViewById(R.id.search_view);
		searchView.setEllipsize(true);
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setDisplayShowTitleEnabled(false);

		// Banner
		adView = view.findViewById(R.id.av_banner_2);
		AdHelper.loadAdIfEnabled(adView);
		emptyView = view.findViewById(R.id.tvEmptyData);
	}

	@Override
	public int getLayoutId() {
		return R.layout.download_fragment;
	}

	@Override
	public void loadData() {
		loadDownloads();
		// The empty-data message shows only when no saved comic was found.
		emptyView.setVisibility(comics.size() == 0 ? View.VISIBLE
				: View.GONE);
		adapter = new DownloadAdapter(comics, getActivity());
		listView.setAdapter(adapter);

		searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
			@Override
			public boolean b(String newText) {
				// Filters with each text the search view passes to this callback; returning false
				// leaves any further handling to the search view.
				filterComics(newText);
				return false;
			}

			@Override
			public boolean a(String query) {
				return false;
			}
		});
	}

	/**
	 * Appends rather than replaces, so callers clear comics before reloading. With no stored value
	 * the parsed map is null and the list stays as it was.
	 */
	public void loadDownloads() {
		String json = AppHelper.getInstance().getConfigValue(
				"COMIC_DOWNLOAD", "");
		Type t = new TypeToken<LinkedHashTreeMap<String, ComicInfo>>() {
		}.getType();
		LinkedHashTreeMap<String, ComicInfo> map = new Gson().fromJson(json, t);

		if (map != null) {
			for (String key : map.keySet()) {
				comics.add(map.get(key));
			}

			// Most recently saved comics first
			Collections.reverse(comics);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_main, menu);
		MenuItem searchMenu = menu.findItem(R.id.action_search);
		// Binds the search view to the toolbar item so that the item opens the search box.
		searchView.setMenuItem(searchMenu);

	}

	private void filterComics(String newText) {
		// An empty query restores the full list. Otherwise a comic matches when its title contains
		// the query, ignoring case; for example "one" matches "One Piece".
		if (newText.length() == 0) {
			comics.clear();
			comics.addAll(allComics);
		} else {
			comics.clear();
			for (ComicInfo comic : allComics) {
				if (comic.title.toLowerCase().contains(newText.toLowerCase())) {
					comics.add(comic);
				}
			}

		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null)
			adView.destroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adView != null)
			adView.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds from storage each time the fragment resumes, so comics removed elsewhere
		// disappear and new ones show up. The result is then copied into allComics for later
		// searches.
		comics.clear();
		loadDownloads();
		emptyView.setVisibility(comics.size() == 0 ? View.VISIBLE
				: View.GONE);
		allComics.clear();
		allComics.addAll(comics);
		adapter.notifyDataSetChanged();

		if (null != adView) {
			adView.resume();
		}
	}
}
