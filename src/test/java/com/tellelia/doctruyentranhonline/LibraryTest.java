/*
 * Covers the library tab, which lists comics saved in the COMIC_DOWNLOAD config value, along with
 * their saved chapters, the local reader, title search and removal. Before each test, seed stores
 * two comics as JSON and creates page files for one chapter. openLibrary then builds MainActivity,
 * switches to the library tab and waits for the expected row count. comic, chapter and pages build
 * the stored records and find the folder of a chapter's pages.
 */
package com.tellelia.doctruyentranhonline;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.tellelia.doctruyentranhonline.C_content_comic_image.ContentComicImageLocalActivity;
import com.tellelia.doctruyentranhonline.C_content_comic_image.adapter.ComicImageListAdapter;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.download.chapter.ChapterFragment;
import com.tellelia.doctruyentranhonline.download.model.ChapterInfo;
import com.tellelia.doctruyentranhonline.download.model.ComicInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import comicsite.ComicSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library tab: comics stored under COMIC_DOWNLOAD, their chapters and the local reader. */
public class LibraryTest extends SiteTest {
    static final String CAT = "Chu Meo Tham Tu", KNIGHT = "Hiep Khach Giang Ho";
    /**
     * seed rebuilds cat and knight before each test.
     */
    ComicInfo cat, knight;

    /** What downloads leave behind: cat saved first, then knight; pages of cat's Chapter 10 (and a marker file) on storage. */
    @Before
    public void seed() throws Exception {
        cat = comic(CAT, "Chapter 2", "Ngoai Truyen", "Chapter 10", "Chapter 1");
        knight = comic(KNIGHT, "Chapter 4");
        // LinkedHashTreeMap keeps insertion order, so the stored JSON has cat before knight, while
        // the library lists knight first.
        LinkedHashTreeMap<String, ComicInfo> map = new LinkedHashTreeMap<>();
        map.put(cat.slug, cat);
        map.put(knight.slug, knight);
        AppHelper.getInstance().setConfigValue("COMIC_DOWNLOAD",
                new Gson().toJson(map, new TypeToken<LinkedHashTreeMap<String, ComicInfo>>() {}.getType()));
        File dir = pages(chapter(cat, "Chapter 10"));
        dir.mkdirs();
        // The files are created out of order, alongside a .nomedia file, so the reader must skip
        // the non-page file and sort numerically: 0, 1, 2, 10.
        for (String name : new String[]{"10.jpg", "2.jpg", ".nomedia", "0.jpg", "1.jpg"}) new File(dir, name).createNewFile();
    }

    @Test
    public void libraryListsDownloadsNewestFirstAndOpensASavedChapterInTheLocalReader() throws Exception {
        // Rows are counted as drawn children, so this waits until both comics are laid out.
        ListView list = openLibrary(2);
        assertEquals(Arrays.asList(KNIGHT, CAT), texts(list, R.id.tvTitle));
        assertEquals(View.GONE, main.findViewById(R.id.tvEmptyData).getVisibility());

        list.getChildAt(1).performClick();
        ListView[] chaps = new ListView[1];
        waitFor("saved chapters", () -> (chaps[0] = main.findViewById(R.id.lvChaps)) != null && chaps[0].getChildCount() == 4);
        assertEquals(CAT, ((TextView) main.findViewById(R.id.tvTitleTypeComic)).getText().toString());
        // Numbered chapters come in descending number, with Ngoai Truyen last, not in the stored
        // order 2, Ngoai Truyen, 10, 1.
        assertEquals(Arrays.asList("Chapter 10", "Chapter 2", "Chapter 1", "Ngoai Truyen"), texts(chaps[0], R.id.tvChapName));

        // The system re-creates the screen; the chapter list, now under the home tab, comes back.
        mainController.recreate();
        main = mainController.get();
        // popBackStackImmediate with flag 0 pops the entries above the ChapterFragment one,
        // leaving the chapter list on top.
        main.getSupportFragmentManager().popBackStackImmediate(ChapterFragment.class.getName(), 0);
        waitFor("saved chapters again", () -> (chaps[0] = main.findViewById(R.id.lvChaps)) != null && chaps[0].getChildCount() == 4);
        assertEquals(CAT, ((TextView) main.findViewById(R.id.tvTitleTypeComic)).getText().toString());

        // Row 0 is Chapter 10, the only chapter that has files on storage.
        chaps[0].getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ContentComicImageLocalActivity.class.getName(), intent.getComponent().getClassName());
        ContentComicImageLocalActivity reader = Robolectric.buildActivity(ContentComicImageLocalActivity.class, intent).setup().get();
        assertEquals("Chapter 10", ((TextView) reader.findViewById(R.id.tvChapTitle)).getText().toString());
        String dir = "file://" + pages(chapter(cat, "Chapter 10")).getPath() + "/";
        assertEquals(Arrays.asList(dir + "0.jpg", dir + "1.jpg", dir + "2.jpg", dir + "10.jpg"),
                ((ComicImageListAdapter) ((ListView) reader.findViewById(R.id.recycler_view)).getAdapter()).imageUrls);
    }

    @Test
    public void localReaderReportsAChapterWhosePagesAreNotSaved() {
        // Chapter 2 has no page folder, so the reader gets an empty list along with the error
        // dialog.
        Intent intent = new Intent().putExtra("chap", chapter(cat, "Chapter 2"));
        ContentComicImageLocalActivity reader = Robolectric.buildActivity(ContentComicImageLocalActivity.class, intent).setup().get();
        assertEquals("Chap chưa tải xong hoặc lỗi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, ((ListView) reader.findViewById(R.id.recycler_view)).getAdapter().getCount());
    }

    @Test
    public void searchFiltersTheLibraryByTitleIgnoringCaseAndEmptyTextShowsAllAgain() throws Exception {
        ListView list = openLibrary(2);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        // The EditText sits inside nested groups of the search view, so find walks it depth first.
        EditText field = find(main.findViewById(R.id.search_view));
        assertEquals(View.VISIBLE, field.getVisibility());
        field.setText("MEO");
        // Idling the main looper lets the filtered result reach the list before its rows are read.
        shadowOf(main.getMainLooper()).idle();
        assertEquals(Arrays.asList(CAT), texts(list, R.id.tvTitle));
        field.setText("");
        shadowOf(main.getMainLooper()).idle();
        assertEquals(Arrays.asList(KNIGHT, CAT), texts(list, R.id.tvTitle));
    }

    @Test
    public void removeAsksFirstThenDropsTheComicFromTheListAndTheStore() throws Exception {
        ListView list = openLibrary(2);
        list.getChildAt(0).findViewById(R.id.imgRemove).performClick();
        click(AlertDialog.BUTTON_NEGATIVE);
        // The negative button cancels, so both rows and the stored entry remain.
        assertEquals(2, list.getCount());
        assertTrue(AppHelper.getInstance().getConfigValue("COMIC_DOWNLOAD", "").contains(knight.slug));

        list.getChildAt(0).findViewById(R.id.imgRemove).performClick();
        assertEquals("Xóa truyện " + KNIGHT, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Confirming removes knight from both the visible list and the stored JSON, leaving cat.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(CAT), texts(list, R.id.tvTitle));
        String stored = AppHelper.getInstance().getConfigValue("COMIC_DOWNLOAD", "");
        assertTrue(stored.contains(cat.slug) && !stored.contains(knight.slug));

        main.findViewById(R.id.tab_home).performClick();
        main.findViewById(R.id.tab_library).performClick();
        // Leaving and returning builds a new ListView that loads a single row from storage, which
        // shows the removal was saved.
        waitFor("library again", () -> main.findViewById(R.id.lvDownload) != list
                && ((ListView) main.findViewById(R.id.lvDownload)).getChildCount() == 1);
    }

    private ListView openLibrary(int rows) throws Exception {
        // mainController is replaced so that a later recreate acts on this activity.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        main.findViewById(R.id.tab_library).performClick();
        ListView[] list = new ListView[1];
        waitFor("library", () -> (list[0] = main.findViewById(R.id.lvDownload)) != null && list[0].getChildCount() == rows);
        return list[0];
    }

    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs the work the click posted, so the list and the store are updated before the
        // asserts.
        shadowOf(main.getMainLooper()).idle();
    }

    static List<String> texts(ListView list, int id) {
        // Idling first lets pending adapter changes be laid out. Only rows currently drawn as
        // children are read.
        shadowOf(list.getContext().getMainLooper()).idle();
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            result.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return result;
    }

    static EditText find(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = find(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    static ComicInfo comic(String title, String... chapters) {
        ComicInfo comic = new ComicInfo();
        comic.title = comic.description = title;
        // The title is lowercased with spaces turned to dashes, so "Chu Meo Tham Tu" becomes
        // SITE/truyen-tranh/chu-meo-tham-tu. Chapter links add a suffix made the same way, such as
        // /chapter-10.
        comic.slug = ComicSite.SITE + "/truyen-tranh/" + title.toLowerCase().replace(' ', '-');
        for (String name : chapters) {
            ChapterInfo chap = new ChapterInfo();
            chap.title = name;
            chap.link = comic.slug + "/" + name.toLowerCase().replace(' ', '-');
            // Chapters are keyed by link, so two chapters with the same name would keep only the
            // last one.
            comic.chapters.put(chap.link, chap);
        }
        return comic;
    }

    static ChapterInfo chapter(ComicInfo comic, String title) {
        // Throws NoSuchElementException when no chapter has that title.
        return comic.chapters.values().stream().filter(c -> c.title.equals(title)).findFirst().get();
    }

    static File pages(ChapterInfo chap) {
        // Pages sit under h2Comic on external storage, in a folder named after the chapter's id.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/h2Comic/" + chap.id);
    }
}
