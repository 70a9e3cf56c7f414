/*
 * Hosts the app's bottom-bar tabs, swapping each tab's fragment into one container, and tracks
 * connectivity in the connected field. When the app starts offline, the library tab is selected by
 * default. While connected is false, every tab except the library shows a no-internet dialog
 * instead of loading. onCreate registers two receivers that onDestroy unregisters. One shows
 * download-completion snackbars. The other updates connected on each connectivity change and
 * restarts from the splash screen when a connection appears after an offline start.
 */
package com.tellelia.doctruyentranhonline;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tellelia.doctruyentranhonline.G_sflash_screen.SflashScreenActivity;
import com.tellelia.doctruyentranhonline.home.HomeFragment;
import com.tellelia.doctruyentranhonline.apps.AppsFragment;
import com.tellelia.doctruyentranhonline.comictype.ComicTypeFragment;
import com.tellelia.doctruyentranhonline.common.AppConstants;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.common.threadpool.ThreadPoolReceiver;
import com.tellelia.doctruyentranhonline.download.DownloadFragment;
import com.tellelia.doctruyentranhonline.receiver.UpdateReceiver;
import com.tellelia.doctruyentranhonline.ui.BookmarkFragment;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

public class MainActivity extends AppCompatActivity {
    BottomBar bottomBar;
    RelativeLayout rootContainer;
    ThreadPoolReceiver threadPoolReceiver;
    UpdateReceiver updateReceiver;
    MainActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_main);
        rootContainer = findViewById(R.id.rlContainer);

        FirebaseInstanceId.getInstance().getToken();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 200 identifies this permission request; no permission-result callback
            // is overridden in this class.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                    Manifest.permission.MEDIA_CONTENT_CONTROL}, 200);
        }
        bottomBar = findViewById(R.id.bottomBar);
        // kiểm tra kết nối
        if (!AppHelper.getInstance().isNetworkAvailable(this)) {
            bottomBar.setDefaultTab(R.id.tab_library);
            connected = false;
        }
        // These three fragments are created once and reused on every selection of their tabs,
        // while the bookmark and library tabs create a new instance each time.
        final HomeFragment homeFragment = new HomeFragment();
        final ComicTypeFragment comicTypeFragment = new ComicTypeFragment();
        final AppsFragment appsFragment = new AppsFragment();

        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                switch (tabId) {
                    case R.id.tab_home:
                        if (connected)
                            AppHelper.getInstance().replaceFragment(getSupportFragmentManager(), homeFragment, R.id.fragmentContainer);
                        else
                            AppHelper.getInstance().createNoInternetDialog(activity).show();
                        break;
                    case R.id.tab_apps:
                        if (connected)
                            AppHelper.getInstance().replaceFragment(getSupportFragmentManager(), appsFragment, R.id.fragmentContainer);
                        else
                            AppHelper.getInstance().createNoInternetDialog(activity).show();
                        break;
                    case R.id.tab_mark:
                        if (connected)
                            AppHelper.getInstance().replaceFragment(getSupportFragmentManager(), BookmarkFragment.newInstance(), R.id.fragmentContainer);
                        else
                            AppHelper.getInstance().createNoInternetDialog(activity).show();
                        break;
                    case R.id.tab_more:
                        if (connected)
                            AppHelper.getInstance().replaceFragment(getSupportFragmentManager(), comicTypeFragment, R.id.fragmentContainer);
                        else
                            AppHelper.getInstance().createNoInternetDialog(activity).show();
                        break;
                    // The library tab is not gated on connected, so it stays reachable offline.
                    case R.id.tab_library:
                        AppHelper.getInstance().replaceFragment(getSupportFragmentManager(), DownloadFragment.newInstance(), R.id.fragmentContainer);
                        break;
                }
            }
        });


        //registerBroadcastComplete
        IntentFilter intentFilter = new IntentFilter("sendBroadcastComplete");
        threadPoolReceiver = new ThreadPoolReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                Snackbar snackbar;
                // Same handling as in the local reader activity: an indefinite snackbar with OK
                // for "isTotal", otherwise a long snackbar naming "ChapName".
                if (bundle.getBoolean("isTotal")) {
                    snackbar = Snackbar
                            .make(rootContainer, "Tải hoàn thành tất cả các chap", Snackbar.LENGTH_INDEFINITE);
                    final Snackbar totalSnackbar = snackbar;
                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            totalSnackbar.dismiss();
                        }
                    });
                } else
                    snackbar = Snackbar
                            .make(rootContainer, "Tải thành công chap : " + bundle.getString("ChapName"), Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
                textView.setTextColor(Color.GREEN);
                snackbar.show();
            }
        };
        registerReceiver(threadPoolReceiver, intentFilter);

        // register internet receiver
        IntentFilter internetFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        updateReceiver = new UpdateReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // A null active network counts as not connected.
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnected();
                connected = isConnected;
                // After an offline start, regaining a connection restarts the app from the splash
                // screen without animation and finishes this activity.
                if (!AppConstants.startedOnline && connected) {
                    Intent i = new Intent(activity, SflashScreenActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    activity.finish();
                    Log.i("ConnNET", "connected" + isConnected);
                } else {
                    Log.i("ConnNET", "not connected");
                }
            }
        };
        registerReceiver(updateReceiver, internetFilter);
    }

    /**
     * Starts true, and is changed only by the startup network check and by the connectivity
     * receiver.
     */
    boolean connected = true;

    @Override
    protected void onDestroy() {
        // Both receivers registered in onCreate are released here.
        unregisterReceiver(updateReceiver);
        unregisterReceiver(threadPoolReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Adds nothing beyond the superclass call.
        super.onPause();
    }
}
