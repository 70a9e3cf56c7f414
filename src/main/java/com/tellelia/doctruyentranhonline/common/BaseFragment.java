/*
 * Base fragment that inflates its layout once and then calls subclass hooks in a fixed order:
 * onBeforeCreateView, inflate getLayoutId(), initViews, loadData, onViewReady. The view is kept in
 * rootView and returned again when the fragment's view is recreated, so the hooks run once per
 * instance. Without a network, every fragment except DownloadFragment and ChapterFragment shows
 * the no-internet dialog instead of building its view.
 */
package com.tellelia.doctruyentranhonline.common;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellelia.doctruyentranhonline.download.DownloadFragment;
import com.tellelia.doctruyentranhonline.download.chapter.ChapterFragment;

public abstract class BaseFragment extends Fragment {
    private View rootView = null;

    public abstract int getLayoutId();
    public abstract void initViews(View rootView);
    public void onBeforeCreateView(){}
    public void onViewReady(){}
    public abstract void loadData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Class names are compared exactly, so subclasses of the two offline fragments still need
        // a network.
        if(!AppHelper.getInstance().isNetworkAvailable(getContext())
                && !this.getClass().getName().equals(DownloadFragment.class.getName())
                && !this.getClass().getName().equals(ChapterFragment.class.getName())){
            AlertDialog.Builder builder = AppHelper.getInstance().createNoInternetDialog(getContext());
            builder.show();
        }else {
            // When offline on the first call, rootView stays null, so null is returned and the
            // view is built on a later call that has a network.
            if (rootView == null) {
                onBeforeCreateView();

                rootView = inflater.inflate(getLayoutId(), container, false);
                initViews(rootView);
                loadData();
                onViewReady();
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
