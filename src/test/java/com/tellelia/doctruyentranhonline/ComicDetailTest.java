/*
 * Drives the comic detail screen against the ComicSite pages and checks the info tab, the read
 * buttons, rotation, leaving during a load, bookmarks, reading progress and the error dialog. Each
 * test opens a DetailFragment with openDetail, then reaches its info page through infoPage, which
 * finds the ComicInfoFragment child once it has a view. tapRead checks read buttons by inspecting
 * the activity that the tap started. Progress and bookmarks are JSON held in the READ_CONTINUE and
 * COMIC_MARK config values, which tests set or read through AppHelper.
 */
package com.tellelia.doctruyentranhonline;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellelia.doctruyentranhonline.C_content_comic_image.ContentComicImageActivity;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.detail.DetailFragment;
import com.tellelia.doctruyentranhonline.detail.fragment.ComicInfoFragment;
import com.tellelia.doctruyentranhonline.info.ComicDetail;
import com.tellelia.doctruyentranhonline.info.ComicInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


import comicsite.ComicSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ComicDetailTest extends SiteTest {
    /**
     * LONG_URL is the comic most tests open. OTHER_URL is a second comic, used for progress
     * entries that must not count here and for the screen that is left while it loads.
     */
    static final String LONG_URL = ComicSite.SITE + "/truyen-tranh/kiem-si-bong-dem";
    static final String OTHER_URL = ComicSite.SITE + "/truyen-tranh/co-nang-ban-tra";
    ComicInfoFragment infoPage() throws Exception {
        // A one-slot array lets the waitFor lambda hand back the fragment it found, because a
        // lambda cannot assign a local variable.
        final ComicInfoFragment[] info = new ComicInfoFragment[1];
        waitFor("info page", () -> {
            // The info page is a child of the detail fragment, so the search goes through that
            // fragment's child manager. A page with no view yet is skipped, so the caller can read
            // the returned page at once.
            for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getChildFragmentManager().getFragments())
                if (f instanceof ComicInfoFragment && f.getView() != null) info[0] = (ComicInfoFragment) f;
            return info[0] != null;
        });
        return info[0];
    }

    /**
     * The id must name a TextView under root. A missing view fails with NullPointerException and
     * another view type with ClassCastException.
     */
    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a button and returns the chapter the reader was started with. */
    ComicInfo tapRead(View root, int id) {
        root.findViewById(id).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call sees
        // only activities started after this one.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ContentComicImageActivity.class.getName(), next.getComponent().getClassName());
        // The reader gets the whole comic under the comicNomalDetail extra and the chosen chapter
        // under ChapContent.
        assertEquals(LONG_URL, ((ComicDetail) next.getExtras().getSerializable("comicNomalDetail")).url);
        return (ComicInfo) next.getExtras().getSerializable("ChapContent");
    }

    @Test
    public void infoTabShowsTheComicAndReadButtonsOpenFirstAndNewestChapter() throws Exception {
        DetailFragment detail = openDetail(LONG_URL, ComicSite.LONG_COMIC);
        assertEquals(ComicSite.LONG_COMIC, text(detail.getView(), R.id.tvTitleComic));
        View info = infoPage().getView();
        assertEquals(ComicSite.LONG_COMIC, text(info, R.id.tvTitle));
        String desc = text(info, R.id.tvDesc);
        assertTrue(desc, desc.contains("Tình trạng: Đang tiến hành") && desc.contains("Lượt xem: 98213"));
        assertEquals("Truyện Kiem Si Bong Dem gồm 55 chương.", text(info, R.id.tvIntroduce).trim());
        // With no stored progress the continue button stays hidden. After chapter 1 is opened
        // below it becomes visible, which shows that the read was recorded as progress.
        assertEquals(View.GONE, info.findViewById(R.id.btnReadContinue).getVisibility());

        ComicInfo first = tapRead(info, R.id.btnReadFirst);
        assertEquals("Chapter 1", first.name);
        // A chapter link is the comic URL, the chapter slug and an id: chapter 1 has 1001 and
        // chapter 55 has 1055.
        assertEquals(LONG_URL + "/chap-1/1001", first.link);
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnReadContinue).getVisibility());
        ComicInfo newest = tapRead(info, R.id.btnReadNewest);
        assertEquals("Chapter 55", newest.name);
        assertEquals(LONG_URL + "/chap-55/1055", newest.link);
    }

    @Test
    public void rotatingTheDetailScreenKeepsTheComicShown() throws Exception {
        DetailFragment detail = openDetail(LONG_URL, ComicSite.LONG_COMIC);
        // After switching to landscape qualifiers, configurationChange keeps the same activity and
        // the same detail fragment, as the assertSame checks show.
        RuntimeEnvironment.setQualifiers("+land");
        mainController.configurationChange();
        assertSame(main, mainController.get());
        assertSame(detail, main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
        assertEquals(ComicSite.LONG_COMIC, text(infoPage().getView(), R.id.tvTitle));
    }

    @Test
    public void leavingTheDetailScreenTakesItsPagesAlongAndALoadFinishingLaterIsDropped() throws Exception {
        ViewGroup pager = openDetail(LONG_URL, ComicSite.LONG_COMIC).getView().findViewById(R.id.viewpager);
        // Waiting for both pager children ensures the pages are attached before back is pressed.
        waitFor("pages", () -> pager.getChildCount() == 2);
        main.onBackPressed();
        mainController.recreate();
        // recreate gives the controller a new activity, so main must be fetched again before use.
        main = mainController.get();

        DetailFragment detail = new DetailFragment(OTHER_URL, "Co Nang Ban Tra", "");
        // The other comic is opened, the test waits for its view, and then back is pressed. The
        // null comic afterwards shows that a load finishing after the screen is gone is not kept.
        leaveWhileLoading(() -> AppHelper.getInstance().replaceFragment(main.getSupportFragmentManager(), detail, R.id.fragmentContainer),
                () -> detail.getView() != null, main::onBackPressed);
        assertNull(detail.comic);
    }

    @Test
    public void aComicPageWithoutItsContentBlockStillListsItsChapters() throws Exception {
        // The ?bare variant lacks the content block, yet all 50 chapters are still parsed and the
        // introduction is shown as empty text.
        DetailFragment detail = openDetail(LONG_URL + "?bare", ComicSite.LONG_COMIC);
        assertEquals(50, detail.comic.chapters.size());
        assertEquals("", text(infoPage().getView(), R.id.tvIntroduce));
    }

    @Test
    public void continueButtonShowsOnlyForProgressOnThisComicAndOpensThatChapter() throws Exception {
        // READ_CONTINUE maps a comic URL to the chapter link to continue from. An entry for
        // another comic alone must leave this comic's button hidden.
        AppHelper.getInstance().setConfigValue("READ_CONTINUE", "{\"" + OTHER_URL + "\":\"" + OTHER_URL + "/chap-2/2002\"}");
        openDetail(LONG_URL, ComicSite.LONG_COMIC);
        View info = infoPage().getView();
        assertEquals(View.GONE, info.findViewById(R.id.btnReadContinue).getVisibility());

        AppHelper.getInstance().setConfigValue("READ_CONTINUE", "{\"" + OTHER_URL + "\":\"" + OTHER_URL + "/chap-2/2002\",\""
                + LONG_URL + "\":\"" + LONG_URL + "/chap-7/1007\"}");
        // The screen is opened again so that a new info page reads the updated value.
        openDetail(LONG_URL, ComicSite.LONG_COMIC);
        info = infoPage().getView();
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnReadContinue).getVisibility());
        assertEquals(LONG_URL + "/chap-7/1007", tapRead(info, R.id.btnReadContinue).link);

        // A stored value that is not a map counts as no progress.
        AppHelper.getInstance().setConfigValue("READ_CONTINUE", "not a map");
        main.onBackPressed();
        DetailFragment again = new DetailFragment(LONG_URL, ComicSite.LONG_COMIC, "");
        AppHelper.getInstance().replaceFragment(main.getSupportFragmentManager(), again, R.id.fragmentContainer);
        // Waiting for comic to be set ensures the button state already reflects the loaded comic
        // and the malformed value.
        waitFor("detail loaded", () -> again.comic != null);
        assertEquals(View.GONE, infoPage().getView().findViewById(R.id.btnReadContinue).getVisibility());
    }

    @Test
    public void followButtonTogglesTheBookmarkAndItsLabel() throws Exception {
        DetailFragment detail = openDetail(LONG_URL, ComicSite.LONG_COMIC);
        TextView follow = (TextView) detail.getView().findViewById(R.id.btnBookMark);
        assertEquals("Theo dõi", follow.getText().toString());

        follow.performClick();
        assertEquals("Bỏ theo dõi", follow.getText().toString());
        // The background follows the state: bg_button_white while followed, bg_button_accent while
        // not.
        assertEquals(R.drawable.bg_button_white, shadowOf(follow.getBackground()).getCreatedFromResId());
        String marks = AppHelper.getInstance().getConfigValue("COMIC_MARK", "");
        // COMIC_MARK is a JSON object keyed by comic URL, and each value holds at least the title.
        // Unfollowing removes the URL entirely.
        assertTrue(marks, marks.contains("\"" + LONG_URL + "\":{") && marks.contains("\"title\":\"" + ComicSite.LONG_COMIC + "\""));

        // Reopened, the stored bookmark gives the unfollow label at once.
        detail = openDetail(LONG_URL, ComicSite.LONG_COMIC);
        follow = (TextView) detail.getView().findViewById(R.id.btnBookMark);
        assertEquals("Bỏ theo dõi", follow.getText().toString());
        follow.performClick();
        assertEquals("Theo dõi", follow.getText().toString());
        assertEquals(R.drawable.bg_button_accent, shadowOf(follow.getBackground()).getCreatedFromResId());
        assertFalse(AppHelper.getInstance().getConfigValue("COMIC_MARK", "").contains(LONG_URL));
    }

    @Test
    public void unknownComicShowsTheErrorDialogAndNoPages() throws Exception {
        // The khong-co slug names a comic the site does not have, so the load fails.
        DetailFragment detail = openDetail(ComicSite.SITE + "/truyen-tranh/khong-co", "Khong Co");
        assertEquals("Nội dung truyện xảy ra lỗi",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failure the pager has no adapter, so no pages are built.
        assertNull(((android.support.v4.view.ViewPager) detail.getView().findViewById(R.id.viewpager)).getAdapter());
    }
}
