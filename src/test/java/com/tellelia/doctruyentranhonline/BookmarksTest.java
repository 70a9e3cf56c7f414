/*
 * Drives the bookmarks tab of MainActivity against ComicSite, using the main activity field and
 * waitFor from SiteTest. Bookmarks are kept under the COMIC_MARK config key as Gson JSON of a
 * LinkedHashTreeMap from URL to ComicItem; store writes that value and stored reads it back, so
 * tests can seed state before opening the tab and check what the app saved. bookmarksTab reopens
 * the tab on every call, and follow adds a bookmark the way a user does, through the detail
 * screen. dialog finds a shown AlertDialog by its title so its buttons can be pressed.
 */
package com.tellelia.doctruyentranhonline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.tellelia.doctruyentranhonline.comic.model.ComicItem;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.detail.DetailFragment;
import com.tellelia.doctruyentranhonline.home.HomeFragment;
import com.tellelia.doctruyentranhonline.ui.BookmarkFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import comicsite.ComicSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The bookmarks tab: listing what the detail screen saved, filtering, removing, opening and repairing. */
public class BookmarksTest extends SiteTest {
    /**
     * LinkedHashTreeMap keeps insertion order, so the JSON order is the stored order that the
     * tests assert on.
     */
    static final Type MARKS = new TypeToken<LinkedHashTreeMap<String, ComicItem>>() {}.getType();

    /**
     * Whatever fragment currently fills fragmentContainer, or null before one is added.
     */
    Fragment shown() { return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer); }

    static String url(String slug) { return ComicSite.SITE + "/truyen-tranh/" + slug; }

    /** Stores bookmarks as url and title pairs, oldest first; a null title is a damaged entry. */
    static void store(String... urlTitle) {
        LinkedHashTreeMap<String, ComicItem> marks = new LinkedHashTreeMap<>();
        // Arguments come in pairs; an odd count throws ArrayIndexOutOfBoundsException when the
        // last url has no title.
        for (int i = 0; i < urlTitle.length; i += 2) {
            ComicItem item = new ComicItem();
            item.url = urlTitle[i];
            // title and name get the same value, so either field the app reads sees it.
            item.title = item.name = urlTitle[i + 1];
            marks.put(item.url, item);
        }
        // Replaces the whole stored value, so each call sets every bookmark at once and drops any
        // earlier ones.
        AppHelper.getInstance().setConfigValue("COMIC_MARK", new Gson().toJson(marks, MARKS));
    }

    static Map<String, ComicItem> stored() {
        return new Gson().fromJson(AppHelper.getInstance().getConfigValue("COMIC_MARK", ""), MARKS);
    }

    ListView bookmarksTab() throws Exception {
        // Launches the app only when this instance has no activity yet; JUnit creates a new
        // instance for each test method.
        if (main == null) main = HomeListsTest.launch();
        main.findViewById(R.id.tab_home).performClick(); // a tap on the selected tab does nothing
        main.findViewById(R.id.tab_mark).performClick();
        // Waiting for a resumed BookmarkFragment, not only its presence, keeps the test from
        // reading lvMark before the fragment is active.
        waitFor("bookmarks tab", () -> shown() instanceof BookmarkFragment && shown().isResumed());
        return shown().getView().findViewById(R.id.lvMark);
    }

    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        // Reads the adapter's items rather than row views, so rows scrolled off screen still
        // count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((ComicItem) list.getAdapter().getItem(i)).title);
        return out;
    }

    static AlertDialog dialog(String title) {
        // Already dismissed dialogs can still be listed, so isShowing filters them out; returns
        // null when none matches, which the repair test relies on.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(((ShadowAlertDialog) shadowOf(d)).getTitle())))
                return (AlertDialog) d;
        return null;
    }

    /** Opens the detail screen from row pos of the home tab's new list and follows the comic. */
    void follow(int pos) throws Exception {
        waitFor("home", () -> shown() instanceof HomeFragment);
        Fragment home = shown();
        // getChildAt(pos) is a row view, so pos must be a row currently on screen.
        ListView list = HomeListsTest.newList(main);
        list.performItemClick(list.getChildAt(pos), pos, 0);
        waitFor("detail", () -> shown() instanceof DetailFragment);
        TextView follow = shown().getView().findViewById(R.id.btnBookMark);
        // Waiting for the follow label means the detail has loaded and the comic is not followed
        // yet, so the click adds a bookmark rather than removing one.
        waitFor("detail loaded", () -> ((DetailFragment) shown()).comic != null && "Theo dõi".equals(follow.getText().toString()));
        follow.performClick();
        shown().getView().findViewById(R.id.btnBack).performClick();
        // Back must return to the same HomeFragment instance, not a new one.
        waitFor("home again", () -> shown() == home);
    }

    @Test
    public void followedComicsAreListedNewestFirstAndARowOpensItsDetail() throws Exception {
        ListView list = bookmarksTab();
        View root = shown().getView();
        // Nothing has been stored yet, so the empty-state text shows.
        assertEquals(View.VISIBLE, root.findViewById(R.id.tvEmptyData).getVisibility());

        main.findViewById(R.id.tab_home).performClick();
        follow(0);
        follow(2);
        list = bookmarksTab();
        root = shown().getView();
        // Newest first: the row followed last, row 2, leads, and the row followed first comes
        // second.
        assertEquals(Arrays.asList("Lop Hoc Vui Nhon", ComicSite.LONG_COMIC), titles(list));
        assertEquals("Truyện đang theo dõi (2)", ((TextView) root.findViewById(R.id.tvTitleMark)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.tvEmptyData).getVisibility());

        // Row 1 is the comic followed first, at kiem-si-bong-dem, as the url check below confirms.
        list.getChildAt(1).performClick();
        waitFor("detail", () -> shown() instanceof DetailFragment);
        DetailFragment detail = (DetailFragment) shown();
        waitFor("detail loaded", () -> detail.comic != null);
        assertEquals(url("kiem-si-bong-dem"), detail.comic.url);
        assertEquals("Bỏ theo dõi", ((TextView) detail.getView().findViewById(R.id.btnBookMark)).getText().toString());
    }

    @Test
    public void searchFiltersByTitleIgnoringCase() throws Exception {
        store(url("kiem-si-bong-dem"), ComicSite.LONG_COMIC, url("chu-meo-tham-tu"), "Chu Meo Tham Tu",
                url("mua-hoa-anh-dao"), "Mua Hoa Anh Dao", url("lop-hoc-vui-nhon"), null);
        ListView list = bookmarksTab();
        Toolbar toolbar = shown().getView().findViewById(R.id.toolbar);
        waitFor("search action", () -> toolbar.getMenu().findItem(R.id.action_search) != null);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        // The search field is reached by position, as the first child of the search view's first
        // child, so a change in that view's layout breaks this lookup.
        ViewGroup bar = (ViewGroup) ((ViewGroup) shown().getView().findViewById(R.id.search_view)).getChildAt(0);
        EditText field = (EditText) bar.getChildAt(0);
        assertEquals(View.VISIBLE, field.getVisibility());

        // A mixed-case query still matches Meo, which shows that case is ignored.
        field.setText("mEO");
        assertEquals(Arrays.asList("Chu Meo Tham Tu"), titles(list));
        // Every titled entry contains an o, so all three match, newest first; the untitled entry
        // is left out whenever the query is not empty.
        field.setText("o");
        assertEquals(Arrays.asList("Mua Hoa Anh Dao", "Chu Meo Tham Tu", ComicSite.LONG_COMIC), titles(list));
        // An empty query lists all four, and the untitled entry leads because it was stored last.
        field.setText("");
        assertEquals(Arrays.asList(null, "Mua Hoa Anh Dao", "Chu Meo Tham Tu", ComicSite.LONG_COMIC), titles(list));
    }

    @Test
    public void removeAsksFirstThenDeletesTheStoredBookmark() throws Exception {
        store(url("kiem-si-bong-dem"), ComicSite.LONG_COMIC, url("chu-meo-tham-tu"), "Chu Meo Tham Tu");
        ListView list = bookmarksTab();
        list.getChildAt(0).findViewById(R.id.imgRemove).performClick();
        // Pressing the negative button keeps both: neither storage nor the list changes.
        dialog("Xóa truyện Chu Meo Tham Tu").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the looper lets any work posted by the dialog run before the checks.
        shadowOf(main.getMainLooper()).idle();
        assertEquals(2, stored().size());
        assertEquals(2, list.getAdapter().getCount());

        // Row 0 is still Chu Meo Tham Tu, the last stored and so the first shown.
        list.getChildAt(0).findViewById(R.id.imgRemove).performClick();
        dialog("Xóa truyện Chu Meo Tham Tu").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(Arrays.asList(url("kiem-si-bong-dem")), new ArrayList<>(stored().keySet()));
        assertEquals(Arrays.asList(ComicSite.LONG_COMIC), titles(list));
        // Reopening the tab confirms that the removal persisted, not only that the adapter
        // changed.
        assertEquals(Arrays.asList(ComicSite.LONG_COMIC), titles(bookmarksTab()));
    }

    @Test
    public void bookmarksMissingTitlesAreRepairedFromTheSite() throws Exception {
        // One damaged entry among enough titled ones is left alone.
        store(url("kiem-si-bong-dem"), ComicSite.LONG_COMIC, url("chu-meo-tham-tu"), "Chu Meo Tham Tu", url("lop-hoc-vui-nhon"), null);
        bookmarksTab();
        assertNull(dialog("Sửa lỗi dự liệu"));

        // Here two of three entries lack a title, one null and one empty, and the repair dialog is
        // expected.
        store(url("lop-hoc-vui-nhon"), null, url("mua-hoa-anh-dao"), "", url("kiem-si-bong-dem"), ComicSite.LONG_COMIC);
        ListView list = bookmarksTab();
        AlertDialog ask = dialog("Sửa lỗi dự liệu");
        assertNotNull(ask);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The repair completes later, so the test waits for storage rather than asserting at once.
        waitFor("repair stored", () -> stored().get(url("lop-hoc-vui-nhon")).title != null);
        // The titled entry stays, and the stored order (so the order shown) is kept.
        waitFor("repaired titles", () -> titles(list).equals(Arrays.asList(ComicSite.LONG_COMIC, "Mua Hoa Anh Dao", "Lop Hoc Vui Nhon")));
        assertEquals(Arrays.asList(url("lop-hoc-vui-nhon"), url("mua-hoa-anh-dao"), url("kiem-si-bong-dem")), new ArrayList<>(stored().keySet()));
        ComicItem repaired = stored().get(url("lop-hoc-vui-nhon"));
        assertEquals("Lop Hoc Vui Nhon", repaired.title);
        // The repair also fills the thumbnail from the site, not only the title.
        assertEquals("http://st.nettruyen.com/data/comics/3/lop-hoc-vui-nhon.jpg", repaired.thumbnail);
    }
}
