/*
 * Shows the chapters of one saved comic, highest chapter number first, with a back button that
 * pops the fragment back stack. The comic comes in through the constructor and is also stored as
 * JSON in the arguments; onBeforeCreateView reads it back from there when the field is null.
 * Chapters are copied out of the comic's map into an array, sorted by the number found in each
 * title and handed to ChapterAdapter.
 */
package com.tellelia.doctruyentranhonline.download.chapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.common.BaseFragment;
import com.tellelia.doctruyentranhonline.download.adapter.ChapterAdapter;
import com.tellelia.doctruyentranhonline.download.model.ChapterInfo;
import com.tellelia.doctruyentranhonline.download.model.ComicInfo;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ChapterFragment extends BaseFragment {
	ListView listView;
	ChapterAdapter adapter;
	private ComicInfo comic;
	ImageView backButton;
	TextView titleView;

	public ChapterFragment() {
	}

	public ChapterFragment(ComicInfo comic) {
		this.comic = comic;
		// Kept in the arguments too, so a fragment the framework re-creates gets its comic back.
		Bundle args = new Bundle();
		args.putString("comic", new Gson().toJson(comic));
		setArguments(args);
	}

	private List<ChapterInfo> sortedChapters() {
		// The array is sized to the map and filled by iterating its keys in the map's order.
		ChapterInfo[] chaps = new ChapterInfo[comic.chapters.size()];
		if (comic.chapters != null && comic.chapters.size() > 0) {
			int count = 0;
			for (String key : comic.chapters.keySet()) {
				chaps[count++] = comic.chapters.get(key);
			}
		}

		// The comparator is raw, so each element is cast to ChapterInfo before the numbers are
		// compared.
		Arrays.sort(chaps, new Comparator() {

			@Override
			public int compare(Object o1, Object o2) {
				return compareChapters((ChapterInfo) o1, (ChapterInfo) o2);
			}

			// Highest chapter number first, taken from the digits in the title
			private int compareChapters(ChapterInfo chap1, ChapterInfo chap2) {
				// The first number in the title counts, decimals included: "Chap 12.5" gives 12.5.
				// A title with no digits, such as an extra chapter, counts as 0.
				double number1 = Double.parseDouble("0" + chap1.title
						.replaceAll("(?s)^[^0-9]*([0-9]+(\\.[0-9]+)?)?.*$", "$1"));
				double number2 = Double.parseDouble("0" + chap2.title
						.replaceAll("(?s)^[^0-9]*([0-9]+(\\.[0-9]+)?)?.*$", "$1"));
				// The arguments are swapped to sort in descending order: comparing "Chap 3" with
				// "Chap 12.5" gives 3 against 12.5, which returns positive, so 12.5 sorts first.
				return Double.compare(number2, number1);
			}
		});

		// The returned list has a fixed size and is backed by the sorted array.
		return Arrays.asList(chaps);
	}

	@Override
	public void onBeforeCreateView() {
		super.onBeforeCreateView();
		// Restores the comic from the arguments when the fragment was built with the no-argument
		// constructor.
		if (comic == null) comic = new Gson().fromJson(getArguments().getString("comic"), ComicInfo.class);
	}

	@Override
	public void initViews(View view) {

		listView = view.findViewById(R.id.lvChaps);
		backButton = view.findViewById(R.id.btnBack);
		titleView = view.findViewById(R.id.tvTitleTypeComic);
	}

	@Override
	public int getLayoutId() {
		return R.layout.download_chap_fragment;
	}

	@Override
	public void loadData() {
		adapter = new ChapterAdapter(sortedChapters(), getActivity());
		listView.setAdapter(adapter);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes back to the previous screen by popping the back stack.
				getFragmentManager().popBackStack();
			}
		});

		titleView.setText(comic.title);
	}
}
