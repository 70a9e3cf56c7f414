/*
 * Exercises app services under Robolectric. MyFirebaseMessagingService is started with a message
 * intent, and the shadowed NotificationManager is inspected. The library tab's banner is counted
 * through an AdListener. AppHelper's config values are written to and read back from a file on
 * external storage. bannerRequests relies on the AdView used here posting its failure to the main
 * looper, so the count is read only after idling.
 */
package com.tellelia.doctruyentranhonline;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.tellelia.doctruyentranhonline.I_firebase.MyFirebaseMessagingService;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.download.DownloadFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications, the banner-ads switch and the config file on external storage. */
public class ServicesTest extends SiteTest {

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void push(String title, String body) {
        // The sender, title and body travel as intent extras; startCommand(0, 1) delivers the
        // intent with no flags and start id 1.
        Intent message = new Intent(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class)
                .putExtra("from", "/topics/news").putExtra("title", title).putExtra("body", body);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void pushMessagePostsANotificationThatOpensMain() {
        // The notification has no channel, which Android 8 and later accept only below target SDK 26.
        assertEquals(25, RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion);
        push("Truyện mới", "Chapter 56 đã có");
        // Exactly one notification is posted; its content intent targets MainActivity.
        assertEquals(1, shadowOf(notifications()).size());
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Truyện mới", shadowOf(n).getContentTitle().toString());
        assertEquals("Chapter 56 đã có", shadowOf(n).getContentText().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushWithoutABodyPostsNothing() {
        // Both an empty body and a null title and body must post nothing; the count covers both
        // pushes.
        push("Truyện mới", "");
        push(null, null);
        assertEquals(0, shadowOf(notifications()).size());
    }

    /** Opens the library tab and counts the requests its banner makes (each is answered with no fill). */
    private static int bannerRequests() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_library).performClick();
        // The tab click commits the fragment change asynchronously; executePendingTransactions
        // runs it now, so the container holds DownloadFragment with its view.
        main.getSupportFragmentManager().executePendingTransactions();
        DownloadFragment library = (DownloadFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        AdView banner = library.getView().findViewById(R.id.av_banner_2);
        // A one-element array lets the anonymous listener increment a count that the method then
        // returns.
        final int[] requests = {0};
        // The listener is attached after the fragment may already have called loadAd; it is still
        // counted because the failure callback is posted and reads the listener only when it runs
        // at the idle below.
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                requests[0]++;
            }
        });
        shadowOf(getMainLooper()).idle();
        return requests[0];
    }

    @Test
    public void bannerLoadsOnlyWhenDisplayAdsIsTrue() {
        // With KEY_HAVE_DISPLAY_ADS not saved as the string "true", the banner makes no request.
        assertEquals(0, bannerRequests());
        // commit writes synchronously, so the next launch reads the new value.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_save_data", Context.MODE_PRIVATE)
                .edit().putString("KEY_HAVE_DISPLAY_ADS", "true").commit();
        assertEquals(1, bannerRequests());
    }

    @Test
    public void configValuesRoundTripThroughTheConfigFile() throws Exception {
        AppHelper helper = AppHelper.getInstance();
        File file = new File(Environment.getExternalStorageDirectory(), "h2Comic/config.txt");
        // Deleting the file first makes a read of a missing file return the given default.
        file.delete();
        assertEquals("none", helper.getConfigValue("COMIC_MARK", "none"));

        helper.setConfigValue("COMIC_MARK", "{\"a\":1}");
        helper.setConfigValue("READ_CONTINUE", "x");
        assertTrue(file.isFile());
        assertEquals("{\"a\":1}", helper.getConfigValue("COMIC_MARK", "none"));
        assertEquals("x", helper.getConfigValue("READ_CONTINUE", "none"));

        // Setting an empty value makes the key read back as the default, the same as a key never
        // set.
        helper.setConfigValue("READ_CONTINUE", "");
        assertEquals("none", helper.getConfigValue("READ_CONTINUE", "none"));
        assertEquals("none", helper.getConfigValue("MISSING", "none"));

        // Truncating the file to zero bytes makes every key fall back to the default.
        new FileWriter(file).close();
        assertEquals("none", helper.getConfigValue("COMIC_MARK", "none"));
    }
}
