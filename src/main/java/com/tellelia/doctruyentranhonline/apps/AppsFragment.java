package com.tellelia.doctruyentranhonline.apps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.tellelia.doctruyentranhonline.I_firebase.ComicListCallback;
import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.adapter3.ComicListAdapter;
import com.tellelia.doctruyentranhonline.model.ComicItem;
import com.tellelia.doctruyentranhonline.common.AppConstants;
import com.tellelia.doctruyentranhonline.common.BaseFragment;
import com.tellelia.doctruyentranhonline.common.RemoteConfigLoader;

import java.util.ArrayList;
import java.util.List;

public class AppsFragment extends BaseFragment implements View.OnClickListener {
    ListView listView;
    ComicListAdapter adapter;
    ImageView fanpageView, rateView;
    ProgressBar progressBar;

    @Override
    public void onBeforeCreateView() {
        super.onBeforeCreateView();
    }

    public void openRateApp(Activity context) {
        final String appPackageName = AppConstants.packageName;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void initViews(View view) {
        listView = view.findViewById(R.id.lvApps);
        fanpageView = view.findViewById(R.id.tvFanpage);
        rateView = view.findViewById(R.id.tvRate);
        progressBar = view.findViewById(R.id.progress);

        // Final so that the load callback and the click listener share one list. The callback
        // appends to it, and the listener reads it by the clicked position, so adapter rows and
        // list indices stay aligned.
        final List<ComicItem> items = new ArrayList<>();

        RemoteConfigLoader.loadRemoteConfig(getActivity(), progressBar, new ComicListCallback() {
            @Override
            public void onItemsLoaded(ArrayList<ComicItem> comicItems) {
                // addAll appends, so a callback that fires more than once adds to the same list
                // and builds a fresh adapter over all of it.
                items.addAll(comicItems);
                progressBar.setVisibility(View.GONE);
                adapter = new ComicListAdapter(getActivity(), items);
                listView.setAdapter(adapter);
            }
        });

        // Until onItemsLoaded sets an adapter the list shows no rows, so a tap can only reach
        // items that are already in the list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The item's id field is used as the package id in the store link, with the
                    // same web fallback as openRateApp.
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + items.get(position).id)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException anfe) {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + items.get(position).id)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.apps_fragment;
    }

    @Override
    public void loadData() {
        // Only wires the buttons; the list data is requested in initViews, not here.
        fanpageView.setOnClickListener(this);
        rateView.setOnClickListener(this);
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two buttons fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.tvFanpage:
                openFanpage();
                break;
            case R.id.tvRate:
                openRateApp(getActivity());
                break;
        }
    }

    public void openFanpage() {
        String yourPageUrl = "https://www.facebook.com/examplecomicpage";
        String profileId = "YOUR_PAGE_ID";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + profileId)));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(yourPageUrl)));
        }
    }
}
