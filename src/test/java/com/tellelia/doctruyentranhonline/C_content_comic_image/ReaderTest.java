/*
 * Opens chapters of the four-chapter comic and checks what the reader builds from them. This
 * covers the page URLs in the list and pager adapters, which view is visible, the chapter title,
 * next and previous navigation along the newest-first detail list, and the READ_CONTINUE entry
 * written on each move. It also covers the web-view path, which is used both when reload is
 * pressed and when a chapter's images cannot be loaded. One test drives ChapterImageLoader
 * directly to check that overlapping loads keep their results apart.
 */
package com.tellelia.doctruyentranhonline.C_content_comic_image;

import android.view.View;

import com.tellelia.doctruyentranhonline.C_content_comic_image.c.ChapterImageLoader;
import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.common.AppConstants;
import com.tellelia.doctruyentranhonline.common.zoom_able.zoomable.ZoomableDraweeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader's pages, view styles, chapter moves, continue point and web-page fallback. */
public class ReaderTest extends ReaderBase {
    @Test
    public void chapterImagesFillListAndPagerWithTheEndPageLast() throws Exception {
        ContentComicImageActivity a = read(2);
        List<String> pages = new ArrayList<>();
        // Expected URLs for pages 1 to 3 of chapter 2. The end-of-chapter drawable follows as an
        // android.resource URI built from the package name and resource id.
        for (int p = 1; p <= 3; p++) pages.add("http://st.nettruyen.com/data/chapters/co-nang-ban-tra/2/" + p + ".jpg");
        pages.add("android.resource://" + AppConstants.packageName + "/" + R.drawable.end_chapter);
        assertEquals(pages, a.verticalAdapter.imageUrls);
        // The list and the pager receive the same URLs in the same order.
        assertEquals(pages, a.horizontalAdapter.imageUrls);
        assertEquals("Co Nang Ban Tra- Chapter 2", a.chapterTitle.getText().toString());
        assertEquals(View.VISIBLE, a.pageList.getVisibility());
        assertEquals(View.GONE, a.viewPager.getVisibility());
        assertEquals(View.GONE, a.webView.getVisibility());
        // 100 ms lets the list lay out its first row.
        later(100);
        ZoomableDraweeView first = a.pageList.getChildAt(0).findViewById(R.id.photo_drawee_view);
        // Having a controller means loading of the first image was started.
        assertTrue(first.hasController());
    }

    @Test
    public void viewStyleSwitchesBetweenListAndPagerAndIsRemembered() throws Exception {
        ContentComicImageActivity a = read(2);
        a.viewStyleButton.performClick();
        assertEquals(View.VISIBLE, a.viewPager.getVisibility());
        assertEquals(View.GONE, a.pageList.getVisibility());
        // Gives the pager time to create its page views.
        later(100);
        assertTrue(a.viewPager.getChildCount() > 0);

        // The chosen style is remembered, so a new reader opens straight in pager mode and the
        // style label shows the asserted text.
        ContentComicImageActivity b = read(3);
        assertEquals(View.VISIBLE, b.viewPager.getVisibility());
        assertEquals(View.GONE, b.pageList.getVisibility());
        assertEquals("Đ.Dọc", b.viewStyleText.getText().toString());
        b.viewStyleButton.performClick();
        assertEquals(View.VISIBLE, b.pageList.getVisibility());
        assertEquals(View.GONE, b.viewPager.getVisibility());
        // Switching back to the list stores false under KEY_COMIC_VIEW_STYLE.
        assertFalse(prefs().getBoolean("KEY_COMIC_VIEW_STYLE", true));
    }

    @Test
    public void overlappingChapterLoadsEachDeliverTheirOwnChapter() throws Exception {
        ContentComicImageActivity a = read(2);
        List<String> got = new ArrayList<>();
        // The callback records the url, name and first image of each finished load.
        ChapterImageLoader loader = new ChapterImageLoader(a,
                (url, name, images) -> got.add(url + " " + name + " " + (images.isEmpty() ? "" : images.get(0))));
        // Two loads are started back to back on one loader. Each result must carry its own
        // chapter's url, name and first page, so crossed results fail the contains check.
        loader.startLoad(chap(3));
        loader.startLoad(chap(4));
        waitFor("both chapters", () -> got.size() == 2);
        for (int n = 3; n <= 4; n++) {
            assertTrue(got.toString(), got.contains(chap(n) + " Co Nang Ban Tra- Chapter " + n
                    + " http://st.nettruyen.com/data/chapters/co-nang-ban-tra/" + n + "/1.jpg"));
        }
    }

    @Test
    public void nextAndPreviousFollowTheNewestFirstChapterList() throws Exception {
        ContentComicImageActivity a = read(3);
        assertEquals(View.VISIBLE, a.nextChapButton.getVisibility());
        assertEquals(View.VISIBLE, a.prevChapButton.getVisibility());
        // Next goes to the newer chapter, one step toward index 0 of the newest-first list.
        a.nextChapButton.performClick();
        showing(a, 4);
        assertEquals("http://st.nettruyen.com/data/chapters/co-nang-ban-tra/4/1.jpg", a.verticalAdapter.imageUrls.get(0));
        // Four pager pages: three chapter pages plus the end page.
        assertEquals(4, a.viewPager.getAdapter().getCount());
        // Chapter 4 is the newest, so next hides.
        assertEquals(View.GONE, a.nextChapButton.getVisibility());
        // Every chapter move rewrites the continue point.
        assertEquals(chap(4), continuePoint());
        for (int n = 3; n >= 1; n--) {
            a.prevChapButton.performClick();
            showing(a, n);
        }
        // At chapter 1 there is nothing older, so previous hides and next shows.
        assertEquals(View.GONE, a.prevChapButton.getVisibility());
        assertEquals(View.VISIBLE, a.nextChapButton.getVisibility());
        assertEquals(chap(1), continuePoint());
    }

    @Test
    public void openingAChapterSavesTheContinuePointButANewestChapterLaunchDoesNot() throws Exception {
        read(2);
        assertEquals(chap(2), continuePoint());
        // Launched with ChapNewest and no detail, the reader leaves chapter 2 as the continue
        // point. It also hides both nav buttons, since it has no chapter list.
        ContentComicImageActivity newest = open(chap(4), null);
        showing(newest, 4);
        assertEquals(chap(2), continuePoint());
        assertEquals(View.GONE, newest.nextChapButton.getVisibility());
        assertEquals(View.GONE, newest.prevChapButton.getVisibility());
    }

    @Test
    public void reloadShowsTheChapterWebPageOnceItStarts() throws Exception {
        ContentComicImageActivity a = read(2);
        // Reload loads the chapter's own URL into the web view. The page list and style button are
        // hidden, and the web view stays invisible behind the progress dialog.
        a.reloadButton.performClick();
        ShadowWebView web = shadowOf(a.webView);
        assertEquals(chap(2), web.getLastLoadedUrl());
        assertEquals(View.INVISIBLE, a.pageList.getVisibility());
        assertEquals(View.GONE, a.viewStyleButton.getVisibility());
        assertEquals(View.INVISIBLE, a.webView.getVisibility());
        assertTrue(a.progressDialog.isShowing());
        // Once the page has started, 5000 ms later the web view is shown and the progress dialog
        // is gone.
        web.getWebViewClient().onPageStarted(a.webView, chap(2), null);
        later(5000);
        assertEquals(View.VISIBLE, a.webView.getVisibility());
        assertFalse(a.progressDialog.isShowing());
        web.getWebViewClient().onPageFinished(a.webView, chap(2));
        // Finishing the page then loads a javascript: URL that runs a jQuery ready handler.
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:$(document).ready("));
    }

    @Test
    public void chapterThatFailsToLoadFallsBackToItsWebPage() throws Exception {
        // Chapter 9 does not exist, so its images never load.
        String missing = COMIC + "/chap-9/2009";
        ContentComicImageActivity a = open(missing, detail());
        waitFor("web page", () -> missing.equals(shadowOf(a.webView).getLastLoadedUrl()));
        // The adapter is never created. The reader falls back to the chapter's web page instead.
        assertNull(a.verticalAdapter);
        assertEquals(View.INVISIBLE, a.pageList.getVisibility());
        assertEquals(View.GONE, a.viewStyleButton.getVisibility());
    }
}
