/*
 * Taps the download icons in the detail screen's chapter rows and checks the results in several
 * places: the icon drawable, the KEY_COUNT_DOWNLOAD and KEY_DAY_TODAY preferences, the
 * COMIC_DOWNLOAD JSON record, page files under external storage, and the "sendBroadcastComplete"
 * broadcasts. Before each test the preferences are cleared and a receiver is registered to collect
 * those broadcasts. The served daily limit lives in the site config, so it is restored afterwards.
 * One test runs the splash screen to check the daily reset, and one drives DownloadScheduler
 * directly with an empty chapter.
 */
package com.tellelia.doctruyentranhonline;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.tellelia.doctruyentranhonline.G_sflash_screen.SflashScreenActivity;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.common.threadpool.DownloadScheduler;
import com.tellelia.doctruyentranhonline.download.model.ChapterInfo;
import com.tellelia.doctruyentranhonline.download.model.ComicInfo;
import com.tellelia.doctruyentranhonline.info.ComicItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import comicsite.ComicSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Download icon of a chapter row in the detail screen: the download itself and the daily limit rules. */
public class ChapterDownloadTest extends SiteTest {
    /**
     * COMIC is a title from ComicSite.TITLES, looked up among home rows by openChapterList.
     * COMIC_URL is the key it is saved under in COMIC_DOWNLOAD.
     */
    static final String COMIC = ComicSite.TITLES.get(1), COMIC_URL = ComicSite.SITE + "/truyen-tranh/co-nang-ban-tra";
    /**
     * %tF gives yyyy-MM-dd, the form the splash writes into KEY_DAY_TODAY.
     */
    static final String TODAY = String.format("%tF", Calendar.getInstance());
    SharedPreferences prefs;
    /** The completion broadcasts, as a receiver on the main thread gets them. */
    final List<Intent> completions = new ArrayList<>();

    @Before
    public void reset() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("shared_save_data", 0);
        // Clearing makes every counter start absent, so one test's downloads and rating state
        // cannot leak into the next.
        prefs.edit().clear().commit();
        // Registered per test. Each test collects its own completions in arrival order.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completions.add(intent);
            }
        }, new IntentFilter("sendBroadcastComplete"));
    }

    @After
    public void restoreConfig() {
        // One test lowers the served limit to 3, and the site config is shared, so it is put back
        // to 5.
        site.config.put("so_lan_download_chap", "5");
    }

    @Test
    public void downloadIconsSaveChaptersOneAfterAnotherRecordThemAndReportCompletion() throws Exception {
        ListView list = openChapterList(new Intent());
        ImageView icon = list.getChildAt(0).findViewById(R.id.imgDownload);
        icon.performClick();
        // The icon switches to the saved-card drawable as soon as it is tapped.
        assertEquals(R.drawable.ic_sd_card, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The toast appears once the first chapter's pages have been found.
        waitFor("first chapter's pages", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Đang tải chuyện..."));
        list.getChildAt(1).findViewById(R.id.imgDownload).performClick(); // waits while the first is downloading
        // Every tap counts, including one that only queues, so two taps give "2".
        assertEquals("2", prefs.getString("KEY_COUNT_DOWNLOAD", null));

        ComicInfo comic = downloads().get(COMIC_URL);
        assertEquals(COMIC, comic.title);
        // Chapters are recorded in tap order, newest row first.
        assertEquals(Arrays.asList("Chapter 4", "Chapter 3"), comic.chapters.values().stream().map(c -> c.title).collect(Collectors.toList()));

        // The first completion is not the total. The second comes once the queue is empty, carries
        // isTotal true and goes with the all-done snackbar.
        waitFor("first chapter done", () -> completions.size() == 1);
        assertFalse(completions.get(0).getBooleanExtra("isTotal", false));
        waitFor("completion snackbar", () -> hasText(main.getWindow().getDecorView(), "Tải hoàn thành tất cả các chap"));
        assertTrue(completions.get(1).getBooleanExtra("isTotal", false));
        for (ChapterInfo chap : comic.chapters.values()) {
            assertTrue(completions.stream().anyMatch(i -> i.getStringExtra("ChapName").endsWith(chap.title)));
            // The local reader looks for the pages in /h2Comic/<chapter id>/
            String[] pages = new File(Environment.getExternalStorageDirectory(), "h2Comic/" + chap.id).list();
            // File.list() has no defined order, so the names are sorted before comparing.
            Arrays.sort(pages);
            assertEquals(Arrays.asList("0.jpg", "1.jpg", "2.jpg"), Arrays.asList(pages));
        }

        list = openChapterList(new Intent());
        // After reopening, rows 0 and 1 show the saved icon and row 2 still shows the download
        // icon.
        for (int row = 0; row < 3; row++)
            assertEquals(row < 2 ? R.drawable.ic_sd_card : R.drawable.ic_download,
                    shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.imgDownload)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sixthTapTodayAsksForARatingInsteadAndOkOpensTheStore() throws Exception {
        // Five downloads already counted today, so the sixth tap asks for a rating instead of
        // downloading.
        prefs.edit().putString("KEY_DAY_TODAY", TODAY).putString("KEY_COUNT_DOWNLOAD", "5").commit();
        ImageView icon = openChapterList(new Intent()).getChildAt(0).findViewById(R.id.imgDownload);
        icon.performClick();
        // Runs the posted work that shows the dialog.
        shadowOf(main.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("ĐÁNH GIÁ"));
        assertEquals(R.drawable.ic_download, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Nothing is recorded and the icon is unchanged, because the download was refused.
        assertEquals("", AppHelper.getInstance().getConfigValue("COMIC_DOWNLOAD", ""));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("KEY_RATED", false));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.tellelia.doctruyentranhonline", store.getDataString());
    }

    @Test
    public void splashResetsTheDailyCountAndStoresTheServedLimitWhichThenRefusesRatedUsers() throws Exception {
        site.config.put("so_lan_download_chap", "3");
        // A stale day with a high count.
        prefs.edit().putString("KEY_DAY_TODAY", "yesterday").putString("KEY_COUNT_DOWNLOAD", "9").commit();
        SflashScreenActivity splash = Robolectric.buildActivity(SflashScreenActivity.class).setup().get();
        // A one-slot array lets the waitFor lambda hand the started intent back out.
        Intent[] next = new Intent[1];
        waitFor("MainActivity", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // The splash resets the count to "0", stamps today and stores the served limit "3" in
        // KEY_NO_DOWN_CHAP.
        assertEquals("0", prefs.getString("KEY_COUNT_DOWNLOAD", null));
        assertEquals(TODAY, prefs.getString("KEY_DAY_TODAY", null));
        assertEquals("3", prefs.getString("KEY_NO_DOWN_CHAP", null));

        prefs.edit().putBoolean("KEY_RATED", true).commit();
        // MainActivity is started with the very intent the splash produced.
        ListView list = openChapterList(next[0]);
        for (int row = 0; row < 3; row++) {
            list.getChildAt(row).findViewById(R.id.imgDownload).performClick();
            int done = row + 1;
            // Each download finishes before the next tap, so the three never queue behind one
            // another.
            waitFor("chapter " + done + " saved", () -> completions.size() == done);
        }
        assertEquals(3, downloads().get(COMIC_URL).chapters.size());

        ImageView icon = list.getChildAt(3).findViewById(R.id.imgDownload);
        // The fourth tap by a rated user goes over the stored limit of 3.
        icon.performClick();
        shadowOf(main.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The user gets the limit message rather than a rating prompt. The count still rises to
        // "4", but nothing new is saved.
        assertEquals("Bạn đã vượt quá số lượt tải 1 ngày.", shadowOf(dialog).getMessage().toString());
        assertEquals("4", prefs.getString("KEY_COUNT_DOWNLOAD", null));
        assertEquals(R.drawable.ic_download, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(3, downloads().get(COMIC_URL).chapters.size());
    }

    @Test
    public void aChapterWithoutPagesIsReportedAndTheNextOneStillDownloads() throws Exception {
        // A chapter page that fails to load hands the scheduler an empty image list.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> page = Arrays.asList("http://st.nettruyen.com/data/chapters/x/1/0.jpg");
        // Three separate schedulers, with the empty list in the middle.
        new DownloadScheduler().enqueue("a", page, main, "A");
        new DownloadScheduler().enqueue("empty", new ArrayList<>(), main, "Empty");
        new DownloadScheduler().enqueue("b", page, main, "B");
        waitFor("A and the empty chapter", () -> completions.size() >= 2);
        waitFor("B", () -> completions.size() == 3);
        // A's report is sent after the empty chapter has started, so those two may come in either order.
        List<String> names = completions.stream().map(i -> i.getStringExtra("ChapName")).collect(Collectors.toList());
        // Only the pair is compared as a set, because their order may vary.
        assertEquals(new HashSet<>(Arrays.asList("A", "Empty")), new HashSet<>(names.subList(0, 2)));
        assertEquals("B", names.get(2));
        // The last report carries isTotal true.
        assertTrue(completions.get(2).getBooleanExtra("isTotal", false));
    }

    /** Home → the comic in the new-comics list → its chapters tab; returns the laid-out chapter list. */
    private ListView openChapterList(Intent intent) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // A one-slot holder lets the waitFor lambdas assign the list they find.
        ListView[] list = new ListView[1];
        waitFor("new comics", () -> (list[0] = main.findViewById(R.id.lvNews)) != null && list[0].getCount() > 0);
        int pos = 0;
        while (!COMIC.equals(((ComicItem) list[0].getItemAtPosition(pos)).title)) pos++;
        list[0].performItemClick(null, pos, 0);
        waitFor("detail", () -> main.findViewById(R.id.tabs) != null && ((TabLayout) main.findViewById(R.id.tabs)).getTabCount() == 2
                && main.findViewById(R.id.lvChaps) != null);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        waitFor("chapter rows", () -> (list[0] = main.findViewById(R.id.lvChaps)).getChildCount() > 0);
        // Chapter rows are newest first, so row 0 is Chapter 4.
        assertEquals("Chapter 4", ((TextView) list[0].getChildAt(0).findViewById(R.id.tvChapName)).getText().toString());
        return list[0];
    }

    static Map<String, ComicInfo> downloads() {
        // The outer map type keeps the insertion order of comics as written.
        return new Gson().fromJson(AppHelper.getInstance().getConfigValue("COMIC_DOWNLOAD", ""),
                new TypeToken<LinkedHashTreeMap<String, ComicInfo>>() {}.getType());
    }

    static boolean hasText(View v, String text) {
        // Text must match exactly and the view must be shown, so a hidden copy does not count.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
