/*
 * Shared setup for the reader tests. It builds the launch extras the reader activity reads: the
 * chapter goes in as "ChapContent", together with either a "comicNomalDetail" ComicDetail or the
 * "ChapNewest" flag. It then starts ContentComicImageActivity through Robolectric. Helpers wait
 * for a chapter title, move the main looper's clock forward and read back persisted state. The
 * usual order is read(n), which is open plus showing for the four-chapter detail.
 */
package com.tellelia.doctruyentranhonline.C_content_comic_image;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellelia.doctruyentranhonline.SiteTest;
import com.tellelia.doctruyentranhonline.common.AppConstants;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.info.ComicDetail;
import com.tellelia.doctruyentranhonline.info.ComicInfo;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Map;

import comicsite.ComicSite;

import static org.robolectric.Shadows.shadowOf;

/** Opens the reader the way the app does, on a 4-chapter comic of the site stand-in. */
abstract class ReaderBase extends SiteTest {
    /**
     * Every chapter link and the READ_CONTINUE map key are built from this URL.
     */
    static final String COMIC = ComicSite.SITE + "/truyen-tranh/co-nang-ban-tra";

    /**
     * Appends /chap-n/ and 2000+n, so chap(3) ends in /chap-3/2003. The tests compare against
     * these exact strings.
     */
    static String chap(int n) {
        return COMIC + "/chap-" + n + "/" + (2000 + n);
    }

    /**
     * The AppConstants fields are static and outlive one activity, so a music URL or speed left by
     * one test would leak into the next. 8 is the value the speed dialog is expected to show
     * first.
     */
    @Before
    public void resetReader() {
        AppConstants.musicComicUrl = "";
        AppConstants.scrollSpeed = 8;
        // Robolectric's MediaPlayer needs to be told the raw tracks are playable.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Mode 0 is private. This is the preferences file whose keys the tests seed and check.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("shared_save_data", 0);
    }

    /** As the detail screen passes it: chapter links newest first. */
    static ComicDetail detail() {
        ComicDetail d = new ComicDetail();
        d.url = COMIC;
        // Counts down from 4, so index 0 is the newest chapter. Next and previous walk this order.
        for (int n = 4; n >= 1; n--) d.chapterLinks.add(chap(n));
        return d;
    }

    /** With no detail, as the lists' "read newest" buttons start it (ChapNewest). */
    static ContentComicImageActivity open(String link, ComicDetail detail) {
        ComicInfo chapter = new ComicInfo();
        chapter.link = link;
        Bundle b = new Bundle();
        b.putSerializable("ChapContent", chapter);
        // Exactly one of the two extras is set: the flag when detail is null, the serialized
        // detail otherwise.
        if (detail == null) b.putBoolean("ChapNewest", true);
        else b.putSerializable("comicNomalDetail", detail);
        return start(new Intent(RuntimeEnvironment.getApplication(), ContentComicImageActivity.class).putExtras(b));
    }

    static ContentComicImageActivity start(Intent intent) {
        // setup() runs the activity through create, start, resume and visible before returning it.
        return Robolectric.buildActivity(ContentComicImageActivity.class, intent).setup().get();
    }

    static ContentComicImageActivity read(int n) throws Exception {
        ContentComicImageActivity a = open(chap(n), detail());
        showing(a, n);
        return a;
    }

    static void showing(ContentComicImageActivity a, int n) throws Exception {
        // Titles look like "Co Nang Ban Tra- Chapter 2", so endsWith on "Chapter n" picks out the
        // chapter.
        waitFor("chapter " + n, () -> a.chapterTitle.getText().toString().endsWith("Chapter " + n));
    }

    static void later(long ms) {
        // Moves the paused main looper forward by ms and runs every task due within that time. For
        // example, later(2000) covers the header's auto-hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The chapter link saved for the comic in READ_CONTINUE. */
    static String continuePoint() {
        // With nothing saved the default "{}" gives an empty map, so the result is null.
        Map<String, String> m = new Gson().fromJson(AppHelper.getInstance().getConfigValue("READ_CONTINUE", "{}"),
                new TypeToken<Map<String, String>>() {}.getType());
        return m.get(COMIC);
    }
}
