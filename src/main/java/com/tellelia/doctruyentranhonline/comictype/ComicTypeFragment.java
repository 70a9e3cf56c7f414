/*
 * Lists comic genres loaded by ComicTypePresenterImpl and opens a genre's comic list on tap, with
 * fan page and rate buttons alongside. onBeforeCreateView caches the activity and builds the
 * presenter, initViews binds views, loadData attaches the button listeners and onViewReady starts
 * the load. The presenter answers through showComicTypes on the UI thread. That method filters the
 * given list in place according to a stored boolean preference, then installs a new adapter over
 * the filtered list.
 */
package com.tellelia.doctruyentranhonline.comictype;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.comictype.adapter.ComicTypeAdapter;
import com.tellelia.doctruyentranhonline.comictype.model.ComicType;
import com.tellelia.doctruyentranhonline.comictype.presenter.ComicTypePresenter;
import com.tellelia.doctruyentranhonline.comictype.presenter.ComicTypePresenterImpl;
import com.tellelia.doctruyentranhonline.comictype.view.ComicTypeView;
import com.tellelia.doctruyentranhonline.common.AppConstants;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.common.BaseFragment;
import com.tellelia.doctruyentranhonline.home.ui.NormalComicsFragment;

import java.util.ArrayList;
import java.util.List;

public class ComicTypeFragment extends BaseFragment implements View.OnClickListener, ComicTypeView{
    ListView comicListView;
    ImageView fanpageView, rateView;
    ComicTypePresenter presenter;
    ComicTypeAdapter adapter;
    // The list may arrive after the screen was left, when getActivity() is null; it is kept for
    // the next visit.
    Activity activity;

    @Override
    public void onBeforeCreateView() {
        super.onBeforeCreateView();
        activity = getActivity();
        // The presenter gets this fragment as its ComicTypeView. onViewReady calls
        // presenter.load(), so this must already have run by then.
        presenter = new ComicTypePresenterImpl(activity, this);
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
        comicListView = view.findViewById(R.id.lvTypeComic);
        fanpageView = view.findViewById(R.id.tvFanpage);
        rateView = view.findViewById(R.id.tvRate);
    }

    @Override
    public void showComicTypes(final List<ComicType> comicTypes) {
        // The preference defaults to false when unset. In both branches the caller's list is
        // cleared and refilled, so the list object itself changes. The temp copy lets each loop
        // read the original entries while the list is emptied.
        if (AppHelper.getInstance().getBooleanPreference(activity, "KEY_CHECK_FIREBASE", false)) {
            // Hide some genres, keep only entries among the first 16 and disable item clicks
            List<ComicType> temp = new ArrayList<>(comicTypes);
            comicTypes.clear();
            // count starts at -1 and is incremented before the test, so it equals the item's index
            // in the original list. For example, with 20 genres and "Action" at index 0, indices 1
            // to 15 are kept, which gives 15 rows.
            int count = -1;
            for (ComicType item : temp) {
                count++;
                // The empty branch means a matching item is skipped. Names are compared exactly
                // and case-sensitively, and a null name would throw NullPointerException.
                if (item.name.equals("Action") || item.name.equals("Adult") || item.name.equals("Anime") || item.name.equals("Comic") || count >= 16) {
                } else {
                    comicTypes.add(item);
                }
            }
            adapter = new ComicTypeAdapter(activity, comicTypes);
            comicListView.setAdapter(adapter);
            // Passing null removes any listener left by an earlier call, so taps do nothing in
            // this mode.
            comicListView.setOnItemClickListener(null);
        } else {
            List<ComicType> temp = new ArrayList<>(comicTypes);
            comicTypes.clear();
            for (ComicType item : temp) {
                // This branch has no index limit; only these three names are dropped.
                if (item.name.equals("18+") || item.name.equals("16+") || item.name.equals("Adult")) {
                } else {
                    comicTypes.add(item);
                }
            }
            adapter = new ComicTypeAdapter(activity, comicTypes);
            comicListView.setAdapter(adapter);
            comicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the filtered list that backs the adapter, so the position maps to the
                    // row shown. The genre URL already carries the query suffix added by the
                    // presenter. The new fragment replaces the content of fragmentContainer and
                    // shows the genre name as its title.
                    NormalComicsFragment fragment = new NormalComicsFragment(comicTypes.get(position).url);
                    fragment.hasTitle = true;
                    fragment.title = comicTypes.get(position).name;
                    AppHelper.getInstance().replaceFragment(getFragmentManager(), fragment, R.id.fragmentContainer);
                }
            });
        }
        // Runs after filtering, so the dialog appears both for an empty result from the presenter
        // (its failure case) and when every entry was filtered out.
        if (comicTypes.size() == 0) {
            AppHelper.getInstance().showMessageDialog(activity, "Có lỗi xảy ra", "Không có internet hoặc lỗi hệ thống");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.more_fragment;
    }

    @Override
    public void loadData() {
        fanpageView.setOnClickListener(this);
        rateView.setOnClickListener(this);
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // Each call starts a new load, with its own progress dialog.
        presenter.load();
    }

    @Override
    public void onClick(View v) {
        // Unhandled ids are ignored.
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
