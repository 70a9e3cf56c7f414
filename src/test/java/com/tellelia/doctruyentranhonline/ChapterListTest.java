/*
 * Opens a comic's detail screen, selects its chapters tab and checks how the chapter list is
 * paged, newest first, in pages of 50. For the 55-chapter comic two page buttons appear. Tapping
 * one reloads the adapter with that page and switches the button backgrounds between bg_button and
 * bg_unselect_button, which is how the selected page is told apart. Tapping a row starts the
 * reader with that chapter as "ChapContent". A four-chapter comic fits in one page and shows no
 * page buttons.
 */
package com.tellelia.doctruyentranhonline;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tellelia.doctruyentranhonline.C_content_comic_image.ContentComicImageActivity;
import com.tellelia.doctruyentranhonline.detail.DetailFragment;
import com.tellelia.doctruyentranhonline.detail.fragment.ChapterListFragment;
import com.tellelia.doctruyentranhonline.info.ComicInfo;

import org.junit.Test;

import comicsite.ComicSite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChapterListTest extends SiteTest {
    /**
     * Base URL of the long comic. Chapter links under it end in /chap-n/(1000+n).
     */
    static final String LONG_URL = ComicSite.SITE + "/truyen-tranh/kiem-si-bong-dem";
    /** Opens the comic as a home row tap does, then taps the chapters tab; returns its list. */
    ListView openChapters(String slug, String title) throws Exception {
        DetailFragment detail = openDetail(ComicSite.SITE + "/truyen-tranh/" + slug, title);
        ((TabLayout) detail.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) detail.getView().findViewById(R.id.viewpager);
        final View[] page = new View[1];
        // Waits until the chapters fragment has a view and the pager has actually moved to tab 1.
        waitFor("chapters page", () -> {
            for (Fragment f : detail.getChildFragmentManager().getFragments())
                if (f instanceof ChapterListFragment && f.getView() != null) page[0] = f.getView();
            return page[0] != null && pager.getCurrentItem() == 1;
        });
        return (ListView) page[0].findViewById(R.id.lvChaps);
    }

    static String row(ListView list, int position) {
        // Builds a fresh row from the adapter, so positions that are not laid out, such as 49, can
        // still be read.
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(R.id.tvChapName)).getText().toString();
    }

    static Button button(ListView list, int id) {
        // The page buttons are siblings of the list inside its parent.
        return (Button) ((View) list.getParent()).findViewById(id);
    }

    static int background(Button b) {
        return shadowOf(b.getBackground()).getCreatedFromResId();
    }

    @Test
    public void chaptersTabPagesFiftyNewestFirstAndTapOpensTheChapter() throws Exception {
        ListView list = openChapters("kiem-si-bong-dem", ComicSite.LONG_COMIC);
        // 55 chapters in pages of 50. Page 1 holds chapters 55 down to 6.
        assertEquals(50, list.getAdapter().getCount());
        assertEquals("Chapter 55", row(list, 0));
        assertEquals("Chapter 6", row(list, 49));
        // Two pages: only "2" (btn4) and "1" (btn5) show.
        assertEquals(View.GONE, button(list, R.id.btn1).getVisibility());
        assertEquals(View.GONE, button(list, R.id.btn3).getVisibility());
        Button two = button(list, R.id.btn4), one = button(list, R.id.btn5);
        assertEquals("2", two.getText().toString());
        assertEquals("1", one.getText().toString());

        two.performClick();
        // Page 2 holds the remaining five, chapters 5 down to 1.
        waitFor("page 2", () -> list.getAdapter().getCount() == 5);
        assertEquals("Chapter 5", row(list, 0));
        assertEquals("Chapter 1", row(list, 4));
        assertEquals(R.drawable.bg_button, background(two));
        assertEquals(R.drawable.bg_unselect_button, background(one));

        // Position 3 on page 2 is Chapter 2, whose link ends /chap-2/1002.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ContentComicImageActivity.class.getName(), next.getComponent().getClassName());
        ComicInfo chapter = (ComicInfo) next.getExtras().getSerializable("ChapContent");
        assertEquals("Chapter 2", chapter.name);
        assertEquals(LONG_URL + "/chap-2/1002", chapter.link);

        one.performClick();
        waitFor("page 1", () -> list.getAdapter().getCount() == 50);
        assertEquals("Chapter 55", row(list, 0));
        assertEquals(R.drawable.bg_button, background(one));
    }

    @Test
    public void shortComicListsAllChaptersWithoutPageButtons() throws Exception {
        ListView list = openChapters("co-nang-ban-tra", "Co Nang Ban Tra");
        // Four chapters fit in one page, so all five page buttons stay hidden.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Chapter 4", row(list, 0));
        for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5})
            assertEquals(View.GONE, button(list, id).getVisibility());
    }
}
