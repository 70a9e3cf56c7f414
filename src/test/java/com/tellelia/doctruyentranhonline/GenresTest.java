/*
 * Checks the genres tab of MainActivity: the genre list, opening a genre's comics, genres that
 * finish loading after the tab was left, the KEY_CHECK_FIREBASE preference, and the fan page and
 * rate links. genresTab launches the home screen through HomeListsTest.launch, switches tab and
 * waits until the list has an adapter. shown reads whichever fragment currently fills
 * fragmentContainer.
 */
package com.tellelia.doctruyentranhonline;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tellelia.doctruyentranhonline.comictype.ComicTypeFragment;
import com.tellelia.doctruyentranhonline.comictype.model.ComicType;
import com.tellelia.doctruyentranhonline.home.ui.NormalComicsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The genres tab: the genre list from /tim-truyen, a genre's comics, the fan page and rate buttons. */
public class GenresTest extends SiteTest {

    /**
     * This is looked up on every call because tab switches and back presses replace the fragment
     * in fragmentContainer.
     */
    Fragment shown() { return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer); }

    /** MainActivity switched to the genres tab, once its list is loaded. */
    ListView genresTab() throws Exception {
        main = HomeListsTest.launch();
        main.findViewById(R.id.tab_more).performClick();
        waitFor("genres tab", () -> shown() instanceof ComicTypeFragment);
        ListView list = shown().getView().findViewById(R.id.lvTypeComic);
        // The fragment can be shown before its genres arrive, so the second wait is on the
        // adapter.
        waitFor("genres", () -> list.getAdapter() != null);
        return list;
    }

    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Every adapter item must be a ComicType. Names come out in adapter order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((ComicType) list.getAdapter().getItem(i)).name);
        return out;
    }

    @Test
    public void genreListHidesAdultAndAGenreOpensItsComics() throws Exception {
        ListView list = genresTab();
        Fragment genres = shown();
        assertEquals(Arrays.asList("Action", "Hài Hước", "Ngôn Tình"), names(list));
        int red = main.getResources().getColor(android.R.color.holo_red_dark);
        // Colours are read from freshly built row views: row 2 uses holo_red_dark and row 1 uses
        // darker_gray.
        assertEquals(red, ((TextView) list.getAdapter().getView(2, null, list)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(android.R.color.darker_gray),
                ((TextView) list.getAdapter().getView(1, null, list)).getCurrentTextColor());

        // Tapping row 1 opens that genre in a NormalComicsFragment, with the header showing its
        // name.
        list.performItemClick(list.getChildAt(1), 1, 0);
        waitFor("genre comics", () -> shown() instanceof NormalComicsFragment);
        View root = shown().getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.rlHeader).getVisibility());
        assertEquals("Hài Hước", ((TextView) root.findViewById(R.id.tvTitleTypeComic)).getText().toString());
        ListView comics = root.findViewById(R.id.lvNomals);
        HomeListsTest.waitTitles(comics, "Lop Hoc Vui Nhon", "Chu Meo Tham Tu", "Hiep Khach Giang Ho");
        // One page: no page buttons.
        for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5})
            assertEquals(View.GONE, root.findViewById(id).getVisibility());

        root.findViewById(R.id.btnBack).performClick();
        // Back must return to the very same genres fragment instance, not a new one.
        waitFor("back to genres", () -> shown() == genres);
    }

    @Test
    public void genresThatArriveAfterTheTabWasLeftShowOnTheNextVisit() throws Exception {
        main = HomeListsTest.launch();
        Fragment home = shown();
        PausedExecutorService loads = new PausedExecutorService();
        // The paused executor holds AsyncTask work until runAll, so the genre load can be made to
        // finish only after the tab is left.
        ShadowPausedAsyncTask.overrideExecutor(loads);
        main.findViewById(R.id.tab_more).performClick();
        waitFor("genres tab", () -> shown() instanceof ComicTypeFragment);
        Fragment genres = shown();
        ShadowDialog.getLatestDialog().cancel();
        main.onBackPressed();
        waitFor("back home", () -> shown() == home);
        // The held load runs only now. Idling the main looper then delivers its result to a
        // fragment that is no longer shown.
        loads.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.tab_library).performClick();
        main.findViewById(R.id.tab_more).performClick();
        // Switching to the library and back must show the same fragment instance, now listing the
        // genres that were delivered while it was hidden.
        waitFor("genres again", () -> shown() == genres);
        assertEquals(Arrays.asList("Action", "Hài Hước", "Ngôn Tình"), names(genres.getView().findViewById(R.id.lvTypeComic)));
    }

    @Test
    public void withFirebaseCheckOnSomeGenresAreHiddenAndTapsDoNothing() throws Exception {
        // The flag is written to shared_save_data before launch so that the tab sees it. With the
        // flag set, only two genres remain and no item click listener is installed.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_save_data", 0).edit()
                .putBoolean("KEY_CHECK_FIREBASE", true).commit();
        ListView list = genresTab();
        assertEquals(Arrays.asList("Hài Hước", "Ngôn Tình"), names(list));
        assertNull(list.getOnItemClickListener());
    }

    @Test
    public void fanpageAndRateOpenTheAppsOrFallBackToTheWeb() throws Exception {
        genresTab();
        View root = shown().getView();
        root.findViewById(R.id.tvFanpage).performClick();
        // By default every intent resolves here, so the app-specific fb and market URIs are the
        // ones started.
        assertEquals(Uri.parse("fb://page/YOUR_PAGE_ID"), shadowOf(main).getNextStartedActivity().getData());
        root.findViewById(R.id.tvRate).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.tellelia.doctruyentranhonline"), rate.getData());

        // Without the Facebook or store apps only a browser handles the links.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String page = "https://www.facebook.com/examplecomicpage";
        String store = "https://play.google.com/store/apps/details?id=com.tellelia.doctruyentranhonline";
        for (String url : new String[]{page, store}) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        }
        root.findViewById(R.id.tvFanpage).performClick();
        assertEquals(Uri.parse(page), shadowOf(main).getNextStartedActivity().getData());
        root.findViewById(R.id.tvRate).performClick();
        assertEquals(Uri.parse(store), shadowOf(main).getNextStartedActivity().getData());
    }
}
