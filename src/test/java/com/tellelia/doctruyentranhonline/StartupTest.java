/*
 * Checks app start and SflashScreenActivity under Robolectric. Each test seeds SharedPreferences,
 * the shadowed ConnectivityManager and the site's served config map, then reads back preferences,
 * AppConstants statics and the started intent. served holds a copy of the config map made by the
 * first test, and restoreServedConfig puts it back after every test, so entries a test adds do not
 * leak into the next. launchSplash waits until the splash either starts an activity or shows an
 * alert dialog, and assertOpensMain consumes that started intent.
 */
package com.tellelia.doctruyentranhonline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.tellelia.doctruyentranhonline.G_sflash_screen.SflashScreenActivity;
import com.tellelia.doctruyentranhonline.common.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App start (launch count, cache clearing) and the splash: daily counter, offline path, remote-config branches. */
public class StartupTest extends SiteTest {
    /**
     * Static, so the copy made before any test changed site.config is kept for all later tests.
     */
    private static Map<String, String> served;
    private SharedPreferences prefs;

    @Before
    public void reset() {
        if (served == null) served = new LinkedHashMap<>(site.config);
        // Both are static state that the splash writes; resetting them keeps a previous test's
        // outcome out of this one.
        AppConstants.startedOnline = true;
        AppConstants.linkGirl = "";
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("shared_save_data", Context.MODE_PRIVATE);
    }

    @After
    public void restoreServedConfig() {
        site.config.clear();
        site.config.putAll(served);
    }

    private static void goOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Launches the splash online and runs the main looper until it starts an activity or shows a dialog. */
    private static SflashScreenActivity launchSplash() throws Exception {
        SflashScreenActivity splash = Robolectric.buildActivity(SflashScreenActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent in place, so assertOpensMain can still take
        // it.
        waitFor("the remote-config result", () -> shadowOf(splash).peekNextStartedActivity() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        return splash;
    }

    private static void assertOpensMain(SflashScreenActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void appStartCountsLaunchesAndClearsTheCacheEveryTwentiethLaunch() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // The launch count is stored as a string; the application's own start before the test has
        // already made it "1".
        assertEquals("1", prefs.getString(AppConstants.clearCacheKey, null));
        // Seeding "18" means the next two onCreate calls give "19" and then "20". Only the call
        // that reaches 20 clears the cache directory.
        prefs.edit().putString(AppConstants.clearCacheKey, "18").commit();
        File cached = new File(app.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());

        app.onCreate();
        assertEquals("19", prefs.getString(AppConstants.clearCacheKey, null));
        assertTrue(cached.exists());

        app.onCreate();
        assertEquals("20", prefs.getString(AppConstants.clearCacheKey, null));
        assertFalse(cached.exists());
    }

    @Test
    public void splashResetsTheDailyDownloadCounterOnlyOnANewDay() {
        goOffline();
        // %tF formats the date as year-month-day, the form in which KEY_DAY_TODAY is stored.
        String today = String.format("%tF", Calendar.getInstance());
        // A stored day of "0" never matches today, so the first splash resets the counter and
        // saves today's date. The second launch on the same day leaves the reseeded 7 alone.
        prefs.edit().putString("KEY_DAY_TODAY", "0").putString("KEY_COUNT_DOWNLOAD", "7").commit();
        Robolectric.buildActivity(SflashScreenActivity.class).setup();
        assertEquals("0", prefs.getString("KEY_COUNT_DOWNLOAD", null));
        assertEquals(today, prefs.getString("KEY_DAY_TODAY", null));

        prefs.edit().putString("KEY_COUNT_DOWNLOAD", "7").commit();
        Robolectric.buildActivity(SflashScreenActivity.class).setup();
        assertEquals("7", prefs.getString("KEY_COUNT_DOWNLOAD", null));
    }

    @Test
    public void offlineSplashOpensMainAfterTwoSecondsWithoutRemoteConfig() {
        // Offline, the splash sets startedOnline to false and skips remote config, so
        // KEY_CHECK_FIREBASE is never written.
        goOffline();
        long start = SystemClock.uptimeMillis();
        SflashScreenActivity splash = Robolectric.buildActivity(SflashScreenActivity.class).setup().get();
        assertFalse(AppConstants.startedOnline);
        // The shown splash's animations move the clock on; step to just before and just after 2000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(start + 1950 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertOpensMain(splash);
        assertFalse(prefs.contains("KEY_CHECK_FIREBASE"));
    }

    @Test
    public void remoteConfigSuccessSavesAdSettingsAndGenreThenOpensMain() throws Exception {
        // The config keys are saved under other preference names: display_ads as
        // KEY_HAVE_DISPLAY_ADS, limit_display_ads as KEY_LIMIT_DISPLAY_ADS, and
        // so_lan_download_chap as KEY_NO_DOWN_CHAP.
        site.config.put("display_ads", "true");
        site.config.put("limit_display_ads", "4");
        site.config.put("so_lan_download_chap", "9");
        SflashScreenActivity splash = launchSplash();
        assertOpensMain(splash);
        assertTrue(AppConstants.startedOnline);
        // A successful fetch with check_firebase off stores false; the default of true makes a
        // missing key fail the assertion.
        assertFalse(prefs.getBoolean("KEY_CHECK_FIREBASE", true));
        assertEquals("4", prefs.getString("KEY_LIMIT_DISPLAY_ADS", null));
        assertEquals("true", prefs.getString("KEY_HAVE_DISPLAY_ADS", null));
        assertEquals("9", prefs.getString("KEY_NO_DOWN_CHAP", null));
        // linkGirl was reset before the test, so equality shows that the splash copied link_girl
        // from the config.
        assertEquals(site.config.get("link_girl"), AppConstants.linkGirl);
    }

    @Test
    public void checkFirebaseOnOrAFailedFetchMarksCheckFirebaseAndOpensMain() throws Exception {
        // With check_firebase true, the flag is stored as true and no ad settings are saved.
        site.config.put("check_firebase", "true");
        assertOpensMain(launchSplash());
        assertTrue(prefs.getBoolean("KEY_CHECK_FIREBASE", false));
        assertFalse(prefs.contains("KEY_HAVE_DISPLAY_ADS"));

        // Clearing the preferences and the config URL repeats the check for a failed fetch, which
        // must also set the flag and open main.
        prefs.edit().clear().commit();
        System.clearProperty("remote.config.url");
        assertOpensMain(launchSplash());
        assertTrue(prefs.getBoolean("KEY_CHECK_FIREBASE", false));
    }

    @Test
    public void versionMismatchOpensTheStoreWithoutSavingAdSettings() throws Exception {
        // A version that differs from the app's sends the splash to the store page instead of
        // main, and the splash stays open.
        site.config.put("version", "2.0");
        SflashScreenActivity splash = launchSplash();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.tellelia.doctruyentranhonline", store.getDataString());
        // The store intent is the only one started; nothing follows it.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        assertFalse(prefs.contains("KEY_HAVE_DISPLAY_ADS"));
    }

    @Test
    public void replacementAppShowsTheMaintenanceDialogInsteadOfMain() throws Exception {
        // A replacement package in the config shows the maintenance dialog, saves ads off as
        // "false" and starts nothing until the positive button is pressed.
        site.config.put("link_app_thay_the", "com.example.newapp");
        SflashScreenActivity splash = launchSplash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hệ thống đang được bảo trì", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("false", prefs.getString("KEY_HAVE_DISPLAY_ADS", null));

        // The positive button opens the store listing of the package named in link_app_thay_the.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("market://details?id=com.example.newapp", shadowOf(splash).getNextStartedActivity().getDataString());
        assertFalse(splash.isFinishing());
    }
}
