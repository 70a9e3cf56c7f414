/*
 * Drives MainActivity through Robolectric and checks, after each action, which fragment fills
 * R.id.fragmentContainer, or which dialog, snackbar or outgoing intent results. launchMain builds
 * the activity and then drains the main looper. tap does the same after a click and then returns
 * the next started activity, so assertions always see posted work already run. reset puts
 * AppConstants.startedOnline back to true and records the shadowed ConnectivityManager's current
 * network, because the offline tests clear that network and the reconnect test must restore it.
 * Screens that load over the network are awaited with the inherited waitFor.
 */
package com.tellelia.doctruyentranhonline;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tellelia.doctruyentranhonline.G_sflash_screen.SflashScreenActivity;
import com.tellelia.doctruyentranhonline.apps.AppsFragment;
import com.tellelia.doctruyentranhonline.common.AppConstants;
import com.tellelia.doctruyentranhonline.comictype.ComicTypeFragment;
import com.tellelia.doctruyentranhonline.download.DownloadFragment;
import com.tellelia.doctruyentranhonline.home.HomeFragment;
import com.tellelia.doctruyentranhonline.ui.BookmarkFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's bottom tabs, offline start, reconnect, download-complete snackbar, and the apps tab. */
public class MainTabsTest extends SiteTest {
    private ConnectivityManager cm;
    /**
     * The active network as it was before this test changed anything; the reconnect test sets it
     * back so MainActivity sees a connection again.
     */
    private NetworkInfo online;

    @Before
    public void reset() {
        // startedOnline is static, so a value left by an earlier test would carry over; the
        // reconnect test sets it to false itself.
        AppConstants.startedOnline = true;
        cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        online = cm.getActiveNetworkInfo();
    }

    private static Fragment shown(MainActivity main) {
        // Returns the fragment that currently fills the main container, or null if none has been
        // added yet.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static MainActivity launchMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup only runs the lifecycle; work that MainActivity posts to the main looper, such as
        // committed fragment transactions, runs only at this idle.
        shadowOf(getMainLooper()).idle();
        return main;
    }

    private static Intent tap(MainActivity main, View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so it returns null when the click started
        // nothing and each started intent can be read only once.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachBottomTabShowsItsFragment() throws Exception {
        MainActivity main = launchMain();
        assertTrue(shown(main) instanceof HomeFragment);
        // The two arrays are paired by index. Ending on tab_home leaves Home selected for the
        // repeat-tap check below.
        int[] tabs = {R.id.tab_apps, R.id.tab_mark, R.id.tab_more, R.id.tab_library, R.id.tab_home};
        Class<?>[] fragments = {AppsFragment.class, BookmarkFragment.class, ComicTypeFragment.class, DownloadFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            Class<?> fragment = fragments[i];
            tap(main, main.findViewById(tabs[i]));
            // A fragment can already be the container's current one before it resumes or has a
            // view, so the wait checks all three; the label names the fragment if it times out.
            waitFor(fragment.getSimpleName(), () -> fragment.isInstance(shown(main)) && shown(main).isResumed()
                    && shown(main).getView() != null);
        }
        // A tap on the tab already selected is no new selection.
        int entries = main.getSupportFragmentManager().getBackStackEntryCount();
        tap(main, main.findViewById(R.id.tab_home));
        // Equal counts show that the repeat tap on Home pushed no back-stack entry.
        assertEquals(entries, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void offlineStartsOnTheLibraryAndOtherTabsAskForInternet() {
        // With no active network, MainActivity is expected to open on DownloadFragment instead of
        // HomeFragment.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = launchMain();
        assertTrue(shown(main) instanceof DownloadFragment);
        for (int tab : new int[]{R.id.tab_home, R.id.tab_apps, R.id.tab_mark, R.id.tab_more}) {
            tap(main, main.findViewById(tab));
            // If a tap showed no dialog, getLatestDialog would return the one dismissed in the
            // previous round and isShowing would fail, so every tab is checked on its own.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Bạn có muốn kết nối tới wifi hoặc 3G không?",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.dismiss();
            // Dismissing the prompt leaves the library in place; while offline, a tap never swaps
            // the fragment.
            assertTrue(shown(main) instanceof DownloadFragment);
        }
    }

    @Test
    public void reconnectRestartsTheSplashOnlyWhenFeaturesWereOff() {
        MainActivity onlineMain = launchMain();
        // While online with startedOnline true, a connectivity broadcast must leave MainActivity
        // running.
        onlineMain.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertFalse(onlineMain.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(null);
        // Marks this launch as started offline; a broadcast while still offline changes nothing.
        AppConstants.startedOnline = false;
        MainActivity main = launchMain();
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertFalse(main.isFinishing());

        // Restoring the recorded network and broadcasting again makes MainActivity start
        // SflashScreenActivity and finish itself.
        shadowOf(cm).setActiveNetworkInfo(online);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertEquals(SflashScreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void downloadCompleteBroadcastShowsASnackbar() {
        MainActivity main = launchMain();
        // The receiver reads the action and the ChapName extra; the expected text is a fixed
        // prefix followed by the chapter name.
        main.sendBroadcast(new Intent("sendBroadcastComplete").putExtra("ChapName", "Chapter 3"));
        shadowOf(getMainLooper()).idle();
        TextView text = main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Tải thành công chap : Chapter 3", text.getText().toString());
        // A single-chapter message has no action button, so the action view stays GONE.
        assertEquals(View.GONE, main.findViewById(android.support.design.R.id.snackbar_action).getVisibility());
        // Four seconds is past the time this snackbar stays up; once it hides, its views are
        // removed and findViewById gives null.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(main.findViewById(android.support.design.R.id.snackbar_text));

        // isTotal true picks the all-chapters message. It is still shown after ten seconds and
        // carries an OK action, so it lasts until dismissed.
        main.sendBroadcast(new Intent("sendBroadcastComplete").putExtra("isTotal", true));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        text = main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Tải hoàn thành tất cả các chap", text.getText().toString());
        TextView ok = main.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        // Clicking OK dismisses the snackbar; one second lets it finish hiding and be removed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(main.findViewById(android.support.design.R.id.snackbar_text));
    }

    @Test
    public void appsTabListsTheRemoteConfigAppsAndOpensTheirStorePages() throws Exception {
        MainActivity main = launchMain();
        tap(main, main.findViewById(R.id.tab_apps));
        // The rows come from the remote config fetched through the site, so the wait ends only
        // when the adapter reports exactly two apps.
        waitFor("the apps", () -> shown(main) instanceof AppsFragment && shown(main).getView() != null
                && ((ListView) shown(main).getView().findViewById(R.id.lvApps)).getCount() == 2);
        View page = shown(main).getView();
        ListView list = page.findViewById(R.id.lvApps);
        assertEquals(View.GONE, page.findViewById(R.id.progress).getVisibility());
        String[] titles = {"Đọc Truyện Chữ", "Ghép Hình"};
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvTitle)).getText().toString());

        // performItemClick calls the list's item listener directly. Because intents are not
        // checked against installed activities here, the store intent for row 1 is simply recorded
        // as started.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertEquals("market://details?id=com.example.puzzle", shadowOf(main).getNextStartedActivity().getDataString());
        // tap returns the intent that the fanpage link and the rate link each start.
        assertEquals("fb://page/YOUR_PAGE_ID", tap(main, page.findViewById(R.id.tvFanpage)).getDataString());
        assertEquals("market://details?id=com.tellelia.doctruyentranhonline", tap(main, page.findViewById(R.id.tvRate)).getDataString());

        // Without a store app the row falls back to the web listing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes startActivity throw when nothing resolves an intent, so row
        // 0's store intent fails; only this web intent, registered with a browser, can start.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.reader"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Uri objects are compared, so the fallback must carry exactly the web listing for row 0's
        // package.
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void appsTabStopsLoadingWhenTheFetchFails() throws Exception {
        // The base class's @Before runs first, so clearing the config URL here is not undone
        // before launch, and the fetch fails.
        System.clearProperty("remote.config.url");
        MainActivity main = launchMain();
        tap(main, main.findViewById(R.id.tab_apps));
        waitFor("the apps", () -> shown(main) instanceof AppsFragment && shown(main).getView() != null
                && ((ListView) shown(main).getView().findViewById(R.id.lvApps)).getAdapter() != null);
        // Even when the fetch fails, the adapter is set and the progress indicator ends up hidden.
        assertEquals(View.GONE, shown(main).getView().findViewById(R.id.progress).getVisibility());
    }
}
