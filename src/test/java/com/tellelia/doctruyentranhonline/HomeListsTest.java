/*
 * Exercises the home tab of MainActivity: the new, hot and completed lists, their five page
 * buttons, the toolbar search, a ComicLoader callback for a one-page listing, and row reuse in
 * ComicListAdapter. launch builds MainActivity and waits for the new-comics list in
 * fragmentSubContainer to have items; GenresTest reuses it. waitTitles compares a list's titles
 * with the expected ones. labels and highlighted read buttons btn1 to btn5, where btn5 holds the
 * lowest page.
 */
package com.tellelia.doctruyentranhonline;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.tellelia.doctruyentranhonline.adapter3.ComicListAdapter;
import com.tellelia.doctruyentranhonline.comicloader.ComicLoader;
import com.tellelia.doctruyentranhonline.detail.DetailFragment;
import com.tellelia.doctruyentranhonline.home.ui.HotComicsFragment;
import com.tellelia.doctruyentranhonline.home.ui.NewComicsFragment;
import com.tellelia.doctruyentranhonline.home.ui.NormalComicsFragment;
import com.tellelia.doctruyentranhonline.home.ui.SearchFragment;
import com.tellelia.doctruyentranhonline.info.ComicItem;
import com.tellelia.doctruyentranhonline.listener.ComicListListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import comicsite.ComicSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: hot, new and completed lists with their page buttons, and the toolbar search. */
public class HomeListsTest extends SiteTest {
    /**
     * These are the titles on page 1 of the new comics, in site order.
     */
    static final String[] PAGE1 = {ComicSite.LONG_COMIC, "Co Nang Ban Tra", "Lop Hoc Vui Nhon"};

    /**
     * fragmentSubContainer holds whichever home list is selected: new, hot, completed or search.
     */
    Fragment sub() { return main.getSupportFragmentManager().findFragmentById(R.id.fragmentSubContainer); }

    /** MainActivity on its home tab with the new-comics list loaded. */
    static MainActivity launch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup brings the activity to resumed. The first wait covers the list fragment appearing
        // and the second covers its first load delivering items.
        waitFor("new comics list", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentSubContainer) instanceof NewComicsFragment);
        waitFor("new comics", () -> newList(main).getAdapter() != null && newList(main).getAdapter().getCount() > 0);
        return main;
    }

    static ListView newList(MainActivity main) {
        // Fails with NullPointerException if the sub container has no fragment or the fragment has
        // no view yet.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentSubContainer).getView().findViewById(R.id.lvNews);
    }

    ListView home() throws Exception {
        main = launch();
        waitTitles(newList(main), PAGE1);
        return newList(main);
    }

    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        // A list with no adapter yet gives an empty result instead of failing, so waits can keep
        // checking until loading ends.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            out.add(((ComicItem) list.getAdapter().getItem(i)).title);
        return out;
    }

    static void waitTitles(ListView list, String... want) throws Exception {
        try {
            waitFor("titles " + Arrays.toString(want), () -> titles(list).equals(Arrays.asList(want)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(want), titles(list));
        }
    }

    /** Taps row pos and checks that the detail screen opens and loads that comic's page. */
    void tapOpensDetail(ListView list, int pos, String slug) throws Exception {
        // The item id is taken from the list, so listeners that read the id get the real one.
        list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
        waitFor("detail", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof DetailFragment);
        DetailFragment detail = (DetailFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        waitFor("detail loaded", () -> detail.comic != null);
        // The loaded url must be the site URL plus the slug, which ties the tapped row to the
        // right comic.
        assertEquals(ComicSite.SITE + "/truyen-tranh/" + slug, detail.comic.url);
    }

    static List<String> labels(View root) {
        List<String> out = new ArrayList<>();
        for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5})
            out.add(((Button) root.findViewById(id)).getText().toString());
        return out;
    }

    /** Which page buttons have the selected background. */
    static List<Boolean> highlighted(View root) {
        List<Boolean> out = new ArrayList<>();
        for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5})
            out.add(shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.bg_button);
        return out;
    }

    static void assertChecked(RadioButton on, RadioButton... off) {
        // A checked button has opaque white text in bold. An unchecked one must be normal style,
        // and a null typeface counts as 0, which is normal.
        assertEquals(0xFFFFFFFF, on.getCurrentTextColor());
        assertEquals(Typeface.BOLD, on.getTypeface().getStyle());
        for (RadioButton b : off) assertEquals(Typeface.NORMAL, b.getTypeface() == null ? 0 : b.getTypeface().getStyle());
    }

    @Test
    public void hotTabListsTheHotComicsWithoutTheAdultOne() throws Exception {
        home();
        RadioButton hot = main.findViewById(R.id.rbHot);
        hot.performClick();
        waitFor("hot list", () -> sub() instanceof HotComicsFragment);
        ListView list = sub().getView().findViewById(R.id.lvHots);
        // The site's hot page 1 is ordered by views: the long comic, the adult one, Hiep Khach.
        waitTitles(list, ComicSite.LONG_COMIC, "Hiep Khach Giang Ho");
        assertChecked(hot, main.findViewById(R.id.rbNew), main.findViewById(R.id.rbNomal));
        // Row 1 is Hiep Khach Giang Ho because the adult comic between the two is dropped.
        tapOpensDetail(list, 1, "hiep-khach-giang-ho");
    }

    @Test
    public void newListPageButtonsLoadPagesAndRelabel() throws Exception {
        ListView list = home();
        View root = sub().getView();
        // On page 1 the buttons read Cuối, 4, 3, 2, 1 from btn1 to btn5. btn4 is page 2, so its
        // comics load, the labels stay the same and the highlight moves to btn4.
        root.findViewById(R.id.btn4).performClick();
        waitTitles(list, "Rong Lua Phuong Dong", "Mua Hoa Anh Dao");
        assertEquals(Arrays.asList("Cuối", "4", "3", "2", "1"), labels(root));
        assertEquals(Arrays.asList(false, false, false, true, false), highlighted(root));

        // btn1 carries Cuối and opens the last page, which is 5 here. The labels shift to 5, 4, 3,
        // 2, Đầu and btn1 is highlighted.
        root.findViewById(R.id.btn1).performClick();
        waitTitles(list, "Ky Si Rong Bac", "Thu Gui Ban Nho", "Quan Ca Phe Goc Pho");
        assertEquals(Arrays.asList("5", "4", "3", "2", "Đầu"), labels(root));
        assertEquals(Arrays.asList(true, false, false, false, false), highlighted(root));

        // btn5 now carries Đầu and returns to page 1, which restores the first labels with btn5
        // highlighted.
        root.findViewById(R.id.btn5).performClick();
        waitTitles(list, PAGE1);
        assertEquals(Arrays.asList("Cuối", "4", "3", "2", "1"), labels(root));
        assertEquals(Arrays.asList(false, false, false, false, true), highlighted(root));
        tapOpensDetail(list, 2, "lop-hoc-vui-nhon");
    }

    @Test
    public void completedTabShowsOnlyItsPagesButtons() throws Exception {
        home();
        RadioButton done = main.findViewById(R.id.rbNomal);
        done.performClick();
        waitFor("completed list", () -> sub() instanceof NormalComicsFragment);
        View root = sub().getView();
        ListView list = root.findViewById(R.id.lvNomals);
        waitTitles(list, "Co Nang Ban Tra", "Lop Hoc Vui Nhon", "Mua Hoa Anh Dao");
        assertChecked(done, main.findViewById(R.id.rbNew), main.findViewById(R.id.rbHot));
        // Two pages: only the buttons labelled 2 and 1 stay.
        for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3})
            assertEquals(View.GONE, root.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn4).getVisibility());

        // btn4 is page 2 of the two here.
        root.findViewById(R.id.btn4).performClick();
        waitTitles(list, "Hiep Khach Giang Ho");
        assertEquals(Arrays.asList(false, false, false, true, false), highlighted(root));
        // A listing whose first item reports one page leaves no page button.
        ComicItem only = (ComicItem) list.getAdapter().getItem(0);
        only.lastPage = "1";
        ((NormalComicsFragment) sub()).onNormalComicsLoaded(new ArrayList<>(Arrays.asList(only)));
        for (int id : new int[]{R.id.btn4, R.id.btn5})
            assertEquals(View.GONE, root.findViewById(id).getVisibility());
        tapOpensDetail(list, 0, "hiep-khach-giang-ho");
    }

    @Test
    public void toolbarSearchListsMatchesAndClosingRestoresTheList() throws Exception {
        home();
        Fragment newList = sub();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The search item may not exist right after launch, so the test waits for it before
        // invoking it.
        waitFor("search action", () -> toolbar.getMenu().findItem(R.id.action_search) != null);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        waitFor("search fragment", () -> sub() instanceof SearchFragment);
        ListView results = sub().getView().findViewById(R.id.lvSearch);
        ViewGroup search = main.findViewById(R.id.search_view);
        // The text field is the first child of the search view's first child, and the close button
        // is that group's second child (tapped below). A change to that layout breaks these casts.
        EditText field = (EditText) ((ViewGroup) search.getChildAt(0)).getChildAt(0);

        field.setText("meo");
        waitTitles(results, "Chu Meo Tham Tu");
        // The progress indicator is hidden once results are shown.
        assertEquals(View.GONE, sub().getView().findViewById(R.id.progress).getVisibility());
        // A hit with no chapter out yet is listed, and so are the hits after it.
        field.setText("tham tu");
        waitTitles(results, "Tham Tu Nhi", "Chu Meo Tham Tu");
        field.setText("hoa anh");
        waitTitles(results, "Mua Hoa Anh Dao");

        ((ViewGroup) search.getChildAt(0)).getChildAt(1).performClick();
        // Closing the search brings back the same new-comics fragment, still showing page 1.
        waitFor("list restored", () -> sub() == newList);
        assertTrue(newList.isAdded());
        assertEquals(Arrays.asList(PAGE1), titles(newList.getView().findViewById(R.id.lvNews)));

        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        waitFor("search again", () -> sub() instanceof SearchFragment);
        // Reopening the search reuses the earlier SearchFragment view, so the same ListView comes
        // back.
        assertSame(results, sub().getView().findViewById(R.id.lvSearch));
        tapOpensDetail(results, 0, "mua-hoa-anh-dao");
    }

    @Test
    public void pageTapWhileTheFirstPageLoadsShowsBothPagesInTurn() throws Exception {
        PausedExecutorService loads = new PausedExecutorService();
        // Holding AsyncTask work lets the test decide when each page load finishes.
        ShadowPausedAsyncTask.overrideExecutor(loads);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("new comics list", () -> sub() instanceof NewComicsFragment);
        loads.runAll();
        View root = sub().getView();
        // Page 2 is asked for before page 1 has been shown.
        root.findViewById(R.id.btn4).performClick();
        // Page 1's result is still shown after page 2 was requested. Page 2 replaces it only once
        // the next runAll completes the load it queued.
        waitTitles(newList(main), PAGE1);
        loads.runAll();
        waitTitles(newList(main), "Rong Lua Phuong Dong", "Mua Hoa Anh Dao");
    }

    @Test
    public void newListLoaderKeepsTheItemsOfAOnePageListing() throws Exception {
        List<List<ComicItem>> added = new ArrayList<>();
        // Only new-comics results are recorded; the other callbacks ignore their lists.
        new ComicLoader(RuntimeEnvironment.getApplication(), new ComicListListener() {
            public void onHotComicsLoaded(List<ComicItem> comics) {}
            public void onNewComicsLoaded(List<ComicItem> comics) { added.add(comics); }
            public void onNormalComicsLoaded(List<ComicItem> comics) {}
            public void onSearchComicsLoaded(List<ComicItem> comics) {}
        }).loadNewComics(ComicSite.SITE + "/tim-truyen/hai-huoc", "0");
        waitFor("one-page list", () -> added.size() == 1);
        assertEquals(3, added.get(0).size());
        assertEquals("Lop Hoc Vui Nhon", added.get(0).get(0).title);
    }

    @Test
    public void appRowReusedBelowTheFifthLosesItsRankBadge() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<com.tellelia.doctruyentranhonline.model.ComicItem> apps = new ArrayList<>();
        // Six items of the model ComicItem (a type distinct from info.ComicItem) make position 5,
        // the sixth row, exist.
        for (int i = 0; i < 6; i++) apps.add(new com.tellelia.doctruyentranhonline.model.ComicItem());
        ComicListAdapter adapter = new ComicListAdapter(activity, apps);
        ListView parent = new ListView(activity);
        View row = adapter.getView(0, null, parent);
        ImageView badge = row.findViewById(R.id.imgNo);
        // The image loader hands its results over after a short batching delay.
        for (int i = 0; i < 100 && badge.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(badge.getDrawable() != null);
        // Position 5 must reuse the row from position 0 and clear its badge, since only the first
        // five rows carry a rank.
        assertSame(row, adapter.getView(5, row, parent));
        assertNull(badge.getDrawable());
    }
}
