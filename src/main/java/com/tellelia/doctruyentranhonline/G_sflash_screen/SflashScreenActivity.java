/*
 * Runs the launch screen: plays the logo animations, resets the daily download counter when the
 * date changes, then picks an online or offline path. Offline, MainActivity opens after two
 * seconds. Online, a remote config fetch and a 30-second timer race, and the launched flag lets
 * only the first one open MainActivity. The fetch can instead send the user to a store page or a
 * maintenance dialog, and it stores ad and download settings in preferences.
 */
package com.tellelia.doctruyentranhonline.G_sflash_screen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.tellelia.doctruyentranhonline.MainActivity;
import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.common.AppConstants;
import com.tellelia.doctruyentranhonline.common.AppHelper;

import java.util.Calendar;

public class SflashScreenActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate and passed to checkRemoteConfig and the preference helpers.
     */
    SflashScreenActivity activity;
    ProgressBar progressBar;

    /**
     * Belongs to this splash and stops its fetch callback and its fallback timer from both opening
     * MainActivity.
     */
    private boolean launched;

    /**
     * Used by the fetch callback; the online timer repeats the same guarded steps inline. finish
     * removes the splash, so Back from MainActivity does not return here.
     */
    private void openMainActivity() {
        if (!launched) {
            launched = true;
            Intent intent = new Intent(SflashScreenActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        }
    }



    /**
     * Fetches remote settings and decides whether to open MainActivity, send the user to a store
     * page, or show a maintenance dialog. Values for keys that were not fetched come from
     * R.xml.config_default, set here.
     */
    private void checkRemoteConfig(Activity currentActivity){
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setDeveloperModeEnabled(false)
                        .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.config_default);

        int cacheExpiration = 0; //0 để không lưu cache
        // Failures are only logged here. The complete listener below still runs and takes its
        // unsuccessful branch.
        remoteConfig.fetch(cacheExpiration)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                    }
                })
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    // Registered with this activity, so the listener is dropped if the activity
                    // stops before the fetch ends. The 30-second timer then remains the only path
                    // forward.
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Makes the fetched values visible to the getString calls below;
                            // without it they would return older or default values.
                            remoteConfig.activateFetched();

                            // Only the exact string false enables the checks below; any other
                            // value stores true and opens MainActivity.
                            if(remoteConfig.getString("check_firebase").equals("false")){
                                AppHelper.getInstance().saveBooleanPreference(currentActivity,"KEY_CHECK_FIREBASE",false);

                                String appVersion = remoteConfig.getString("version");
                                String limitDisplayAds = remoteConfig.getString("limit_display_ads");
                                String haveDisplayAds = remoteConfig.getString("display_ads");
                                String linkAppThayThe = remoteConfig.getString("link_app_thay_the");
                                String soLanDownloadChap = remoteConfig.getString("so_lan_download_chap");
                                String linkGirl = remoteConfig.getString("link_girl");

                                try {
                                    // Any difference from the installed versionName, not only a
                                    // newer one, redirects to the store. For example, remote 1.2
                                    // against installed 1.3 still redirects.
                                    if(!appVersion.equals(currentActivity.getPackageManager().getPackageInfo(AppConstants.packageName, 0).versionName)){
                                        try {
                                            // The market: scheme opens the store app. If no app
                                            // handles it, the https page is opened instead.
                                            currentActivity.startActivity(
                                                    new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("market://details?id=" + AppConstants.packageName))
                                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                        } catch (ActivityNotFoundException anfe) {
                                            currentActivity.startActivity(
                                                    new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("https://play.google.com/store/apps/details?id=" + AppConstants.packageName))
                                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                        }
                                        // Returning skips the preference saves and
                                        // openMainActivity, so launched stays false and the
                                        // 30-second timer still opens MainActivity later.
                                        return;
                                    }
                                }catch (PackageManager.NameNotFoundException e){
                                    e.printStackTrace();
                                }

                                // Saved only on the check_firebase false path; the other paths
                                // keep whatever earlier launches stored.
                                AppHelper.getInstance().saveStringPreference(currentActivity,"KEY_LIMIT_DISPLAY_ADS", limitDisplayAds);
                                AppHelper.getInstance().saveStringPreference(currentActivity,"KEY_HAVE_DISPLAY_ADS", haveDisplayAds);
                                AppHelper.getInstance().saveStringPreference(currentActivity,"KEY_NO_DOWN_CHAP", soLanDownloadChap);
                                // Held in a static field, so it lasts only for this process.
                                AppConstants.linkGirl = linkGirl;

                                // A non-empty package name shows the maintenance dialog; an empty
                                // value lets startup continue.
                                if(linkAppThayThe.length() != 0){
                                    AppHelper.getInstance().showConfirmDialog(currentActivity, "Hệ thống đang được bảo trì", "Xin lỗi về sự bất tiện này ! \nNhấn Ok để tiếp tục đọc truyện tại một ứng dụng khác (truyện đã đọc, download và theo dõi vẫn được lưu lại). \nTrân trọng!", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // Opens the store for the package named by
                                                // linkAppThayThe, with the same https fallback as
                                                // the version redirect.
                                                SflashScreenActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + linkAppThayThe)));
                                            } catch (ActivityNotFoundException anfe) {
                                                SflashScreenActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + linkAppThayThe)));
                                            }
                                        }
                                    });
                                    // As with the version redirect, only the fallback timer opens
                                    // MainActivity after this return.
                                    return;
                                }
                            }else{
                                AppHelper.getInstance().saveBooleanPreference(currentActivity,"KEY_CHECK_FIREBASE",true);
                            }
                        }else{
                            AppHelper.getInstance().saveBooleanPreference(currentActivity,"KEY_CHECK_FIREBASE",true);
                        }
                        // Reached on a failed fetch, on any check_firebase value other than false,
                        // and when both checks pass.
                        SflashScreenActivity.this.openMainActivity();
                    }
                });
    }

    /**
     * Fades in the root layout and plays the translate animation on the logo. Clearing first
     * restarts any animation still attached.
     */
    private void playAnimations() {
        Animation fade_in = AnimationUtils.loadAnimation(this, R.anim.alpha);
        fade_in.reset();
        ConstraintLayout layoutLogoMain = findViewById(R.id.llRoot);
        layoutLogoMain.clearAnimation();
        layoutLogoMain.startAnimation(fade_in);

        Animation translation = AnimationUtils.loadAnimation(this, R.anim.translate);
        translation.reset();
        ImageView logo = findViewById(R.id.logo);
        logo.clearAnimation();
        logo.startAnimation(translation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sflash_screen);

        // Set before checkRemoteConfig reads it to compare versions and build store links.
        AppConstants.packageName = "com.tellelia.doctruyentranhonline";

        progressBar = findViewById(R.id.progress);
        activity = this;
        playAnimations();

        Calendar calendar = Calendar.getInstance();
        // The full date is stored, such as "2019-05-12", so the counter resets whenever the day
        // changes, also from March 5 to April 5.
        String date = String.format("%tF", calendar);
        String dayToday = AppHelper.getInstance().getStringPreference(activity, "KEY_DAY_TODAY", "");
        // Compared before today's date is saved below, so the counter resets at most once per day.
        if (!dayToday.equals("" + date)){
            AppHelper.getInstance().saveStringPreference(activity, "KEY_COUNT_DOWNLOAD", "0");
        }
        AppHelper.getInstance().saveStringPreference(this, "KEY_DAY_TODAY", "" + date);

        //kiem tra co internet hay khong truoc khi gui truy van len firebase -> giup load nhanh hon khi khong co internet
        if (!AppHelper.getInstance().isNetworkAvailable(this)){
            // Records in a static field that this start had no network.
            AppConstants.startedOnline = false;
            // Offline, remote config is never fetched and MainActivity opens after a fixed
            // 2-second delay. This path skips launched because neither openMainActivity nor the
            // online timer runs here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SflashScreenActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                }
            },2000);
        }else{
            AppConstants.startedOnline = true;

            // Fallback for a fetch that never completes or whose listener was dropped. After 30
            // seconds MainActivity opens, unless launched shows it already did.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!launched) {
                        launched = true;
                        Intent intent = new Intent(SflashScreenActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                    }
                }
            },30000);

            // Called after the timer is posted; whichever of the two finishes first opens
            // MainActivity.
            checkRemoteConfig(activity);
        }
    }
}
