/*
 * Hosts the home screen: a toolbar with a search view, a radio group that switches between hot,
 * new and normal comic lists, and a sub-container showing one list fragment at a time.
 * onBeforeCreateView builds the search fragment, and initViews installs the toolbar and hands the
 * search view to that fragment. loadData creates the three list fragments, shows the new list
 * first and installs the listeners. Opening the search view swaps the search fragment into the
 * sub-container and remembers what was there; closing it puts that fragment back.
 */
package com.tellelia.doctruyentranhonline.home;

import android.graphics.Typeface;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.common.BaseFragment;
import com.tellelia.doctruyentranhonline.home.ui.HotComicsFragment;
import com.tellelia.doctruyentranhonline.home.ui.NewComicsFragment;
import com.tellelia.doctruyentranhonline.home.ui.NormalComicsFragment;
import com.tellelia.doctruyentranhonline.home.ui.SearchFragment;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

public class HomeFragment extends BaseFragment {
    RadioGroup radioGroup;
    /**
     * The fragment that was in the sub-container when search opened; it is restored when search
     * closes.
     */
    Fragment currentFragment;
    /*Vars*/
    SearchFragment searchFragment;
    private MaterialSearchView searchView;

    @Override
    public void onBeforeCreateView() {
        super.onBeforeCreateView();

        // Created before the views exist so that initViews can hand it the search view.
        searchFragment = new SearchFragment();

    }

    @Override
    public void initViews(View view) {
        // The options menu, and with it the search menu item, is enabled only when the
        // KEY_CHECK_FIREBASE preference is false; a missing preference counts as false.
        if (!AppHelper.getInstance().getBooleanPreference(getActivity(), "KEY_CHECK_FIREBASE", false)) {
            setHasOptionsMenu(true);
        }

        /*FindViews*/
        radioGroup = view.findViewById(R.id.rgQuickMenu);
        // This toolbar becomes the host AppCompatActivity's action bar, with its title hidden.
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        searchView = view.findViewById(R.id.search_view);

        searchView.setEllipsize(true);
        // The search fragment shares this same search view instance.
        searchFragment.searchView = searchView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment;
    }

    @Override
    public void loadData() {
        // The three list fragments are created once per loadData and reused on every radio switch,
        // so each tab keeps one instance.
        HotComicsFragment hotComicsFragment = new HotComicsFragment();
        final NewComicsFragment newComicsFragment = new NewComicsFragment();
        // The normal tab is built with a fixed listing URL whose query parameters select status
        // and sort order.
        final NormalComicsFragment normalComicsFragment = new NormalComicsFragment("http://www.nettruyen.com/tim-truyen?status=2&sort=30");
        // The new list is shown first, before any radio change.
        AppHelper.getInstance().replaceFragment(getFragmentManager(), newComicsFragment, R.id.fragmentSubContainer);
        final RadioButton hotButton = radioGroup.findViewById(R.id.rbHot);
        final RadioButton newButton = radioGroup.findViewById(R.id.rbNew);
        final RadioButton normalButton = radioGroup.findViewById(R.id.rbNomal);
        // Each case shows the chosen button in white bold, dims the other two, then swaps its
        // fragment into the sub-container. The listener fires only when the checked button
        // changes, so tapping the already checked one does nothing.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                switch (checkedId) {
                    case R.id.rbHot:
                        hotButton.setTextColor(getContext().getResources().getColor(android.R.color.white));
                        newButton.setTextColor(getContext().getResources().getColor(R.color.colorWhiteSoft));
                        normalButton.setTextColor(getContext().getResources().getColor(R.color.colorWhiteSoft));
                        hotButton.setTypeface(null, Typeface.BOLD);
                        newButton.setTypeface(null, Typeface.NORMAL);
                        normalButton.setTypeface(null, Typeface.NORMAL);
                        AppHelper.getInstance()
                                .replaceFragment(getFragmentManager(), hotComicsFragment, R.id.fragmentSubContainer);
                        break;
                    case R.id.rbNew:
                        newButton.setTextColor(getContext().getResources().getColor(android.R.color.white));
                        hotButton.setTextColor(getContext().getResources().getColor(R.color.colorWhiteSoft));
                        normalButton.setTextColor(getContext().getResources().getColor(R.color.colorWhiteSoft));
                        newButton.setTypeface(null, Typeface.BOLD);
                        hotButton.setTypeface(null, Typeface.NORMAL);
                        normalButton.setTypeface(null, Typeface.NORMAL);
                        AppHelper.getInstance().replaceFragment(getFragmentManager(), newComicsFragment, R.id.fragmentSubContainer);
                        break;
                    case R.id.rbNomal:
                        normalButton.setTextColor(getContext().getResources().getColor(android.R.color.white));
                        newButton.setTextColor(getContext().getResources().getColor(R.color.colorWhiteSoft));
                        hotButton.setTextColor(getContext().getResources().getColor(R.color.colorWhiteSoft));
                        normalButton.setTypeface(null, Typeface.BOLD);
                        hotButton.setTypeface(null, Typeface.NORMAL);
                        newButton.setTypeface(null, Typeface.NORMAL);
                        AppHelper.getInstance().replaceFragment(getFragmentManager(), normalComicsFragment, R.id.fragmentSubContainer);
                        break;
                }
            }
        });
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                // Saves whichever fragment is in the sub-container before replacing it, so closing
                // search restores the tab that was active.
                currentFragment = getFragmentManager().findFragmentById(R.id.fragmentSubContainer);
                AppHelper.getInstance()
                        .replaceFragment(getFragmentManager(), searchFragment, R.id.fragmentSubContainer);

            }

            @Override
            public void onSearchViewClosed() {
                // Relies on onSearchViewShown having stored currentFragment earlier.
                AppHelper.getInstance().replaceFragment(getFragmentManager(), currentFragment, R.id.fragmentSubContainer);
            }
        });

    }

    @Override
    public void onViewReady() {
        super.onViewReady();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);
    }
}
