/*
 * Drives the reader's controls with clicks, synthetic touches and looper time, then checks what
 * the user would see: player state, scroll calls, window flags and header visibility. Several
 * tests seed counters in the shared preferences first and then check how they moved:
 * KEY_READ_COMIC, KEY_NO_CLICK and KEY_LIMIT_DISPLAY_ADS. Ad behaviour is observed through
 * reflection. The banner's private listener is fired directly, and the main looper's message queue
 * is scanned for a task that holds an interstitial.
 */
package com.tellelia.doctruyentranhonline.C_content_comic_image;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.common.AppConstants;

import net.frederico.showtipsview.ShowTipsView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader's music, auto-scroll, tap-to-toggle header, ads, click limit and first-run tip. */
public class ReaderControlsTest extends ReaderBase {
    @Test
    public void musicButtonPlaysARelaxTrackThatFollowsChapterMovesUntilTurnedOff() throws Exception {
        ContentComicImageActivity a = read(2);
        a.musicButton.performClick();
        assertEquals(COMIC, AppConstants.musicComicUrl);
        // The track must be one of the four relax resources. Which one is not fixed, so the test
        // only checks membership.
        assertTrue(a.player.isPlaying());
        assertTrue(Arrays.asList(R.raw.piano_relax, R.raw.baroque_relax, R.raw.eletrosamba_relax, R.raw.jazz_space_relax)
                .contains(shadowOf(a.player).getSourceResId()));
        // Moving chapters replaces the player. The old instance must stop and the new one keep
        // playing.
        MediaPlayer first = a.player;
        a.nextChapButton.performClick();
        assertNotSame(first, a.player);
        assertFalse(first.isPlaying());
        assertTrue(a.player.isPlaying());
        a.musicButton.performClick();
        assertFalse(a.player.isPlaying());
        // Turning the music off clears the static URL back to empty.
        assertEquals("", AppConstants.musicComicUrl);

        // A newest-chapter launch has no detail, but its music button must still work.
        ContentComicImageActivity newest = open(chap(4), null);
        showing(newest, 4);
        newest.musicButton.performClick();
        assertTrue(newest.player.isPlaying());
    }

    @Test
    public void autoScrollRunsTheListAtTheChosenSpeedAndKeepsTheScreenOn() throws Exception {
        ContentComicImageActivity a = read(2);
        // Set when Fresco delivers the first page, which it does not on this host.
        a.verticalAdapter.heights.add("1500");
        a.playButton.performClick();
        assertTrue(a.seekDialog.isShowing());
        assertEquals("8", ((TextView) a.seekDialog.findViewById(R.id.tvProcess)).getText().toString());
        ((SeekBar) a.seekDialog.findViewById(R.id.seekBar)).setProgress(2);
        a.seekDialog.findViewById(R.id.tvOk).performClick();
        // Gives the scroll posted after OK time to run.
        later(10);
        assertFalse(a.seekDialog.isShowing());
        // Distance is 4 × the one recorded page height, 4 × 1500 = 6000. Duration is 4 × speed 2 ×
        // 3000 = 24000 ms.
        assertEquals(4 * 1500, shadowOf(a.pageList).getLastSmoothScrollByDistance());
        assertEquals(4 * 2 * 3000, shadowOf(a.pageList).getLastSmoothScrollByDuration());
        // Auto-scroll must keep the screen on while it runs.
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        a.playButton.performClick();
        // Reopening the dialog shows the last chosen speed (2), not the starting 8.
        assertEquals("2", ((TextView) a.seekDialog.findViewById(R.id.tvProcess)).getText().toString());
        // OK without moving the bar keeps the speed shown.
        a.seekDialog.findViewById(R.id.tvOk).performClick();
        later(10);
        assertEquals(4 * 2 * 3000, shadowOf(a.pageList).getLastSmoothScrollByDuration());
    }

    private static void touch(ContentComicImageActivity a, boolean lift) {
        // A down at (100, 300). The x and y only need to land on the page list.
        MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0);
        a.dispatchTouchEvent(e);
        // The system reuses the event object for the finger's lift.
        if (lift) {
            e.setAction(MotionEvent.ACTION_UP);
            a.dispatchTouchEvent(e);
        }
        // 110 ms lets any work the activity posts after the tap run.
        later(110);
    }

    @Test
    public void tapTogglesTheHeaderWhichHidesItselfAfterOpening() throws Exception {
        ContentComicImageActivity a = read(2);
        assertEquals(View.VISIBLE, a.header.getVisibility());
        // The header shows when the reader opens and has hidden itself within 2000 ms.
        later(2000);
        assertEquals(View.INVISIBLE, a.header.getVisibility());
        touch(a, true);
        assertEquals(View.VISIBLE, a.header.getVisibility());
        touch(a, true);
        assertEquals(View.INVISIBLE, a.header.getVisibility());
        // The second tap also shows the hint toast, whose text is checked verbatim.
        assertEquals("Chạm vào màn hình để hiện/ẩn thanh công cụ", ShadowToast.getTextOfLatestToast());
        // A down with no lift is not a tap, so the header stays hidden.
        touch(a, false);
        assertEquals(View.INVISIBLE, a.header.getVisibility());
    }

    /** Whether a queued main-thread task holds an interstitial ad. */
    private static boolean interstitialQueued() {
        // Reads the main looper's private message list by reflection and follows each "next" link.
        Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
            // Plain handler messages carry no Runnable and cannot hold the ad, so they are
            // skipped.
            if (m.getCallback() == null) continue;
            // A posted lambda or anonymous class that captured an InterstitialAd shows up as a
            // declared field of that type.
            for (Field f : m.getCallback().getClass().getDeclaredFields()) if (f.getType() == InterstitialAd.class) return true;
        }
        return false;
    }

    @Test
    public void everyEighthChapterOpenedShowsAnInterstitial() throws Exception {
        // Seeded at 6, each chapter opened adds one: read(2) gives 7 with no ad, read(3) gives 8
        // and queues an interstitial.
        prefs().edit().putString("KEY_READ_COMIC", "6").commit();
        read(2);
        assertFalse(interstitialQueued());
        read(3);
        assertEquals("8", prefs().getString("KEY_READ_COMIC", ""));
        assertTrue(interstitialQueued());
    }

    private static AdListener banner(ContentComicImageActivity a) {
        // Pulls the banner's private listener so the tests can fire its callbacks without a real
        // ad.
        return ReflectionHelpers.getField(a.bannerAd, "listener");
    }

    @Test
    public void openedBannerReopensTheSameNewestChapterScreen() throws Exception {
        ContentComicImageActivity a = open(chap(4), null);
        showing(a, 4);
        // After the banner opens, the activity finishes within 2000 ms and starts an intent for
        // itself.
        banner(a).onAdOpened();
        later(2000);
        assertTrue(a.isFinishing());
        Intent again = shadowOf(a).getNextStartedActivity();
        // Starting that intent again shows chapter 4 with next hidden. This proves the
        // newest-chapter extras were carried over.
        ContentComicImageActivity b = start(again);
        showing(b, 4);
        assertEquals(View.GONE, b.nextChapButton.getVisibility());
    }

    @Test
    public void navButtonsLockAtTheClickLimitOnlyOnceTheBannerHasLoaded() throws Exception {
        // The click count starts at 11. The first move makes it 12, and the buttons stay live
        // because no banner has loaded yet.
        prefs().edit().putString("KEY_LIMIT_DISPLAY_ADS", "3").putString("KEY_NO_CLICK", "11").commit();
        ContentComicImageActivity a = read(2);
        a.nextChapButton.performClick();
        showing(a, 3);
        assertTrue(a.prevChapButton.hasOnClickListeners());
        banner(a).onAdLoaded();
        // With the banner loaded, this move makes the count 13 and the nav listeners are removed.
        a.nextChapButton.performClick();
        showing(a, 4);
        assertFalse(a.prevChapButton.hasOnClickListeners());
        // performClick returns false when no listener is attached.
        assertFalse(a.prevChapButton.performClick());
        assertEquals("13", prefs().getString("KEY_NO_CLICK", ""));
        // A fresh reader starts with its listeners back.
        assertTrue(read(2).prevChapButton.hasOnClickListeners());
    }

    private static boolean tipShown(ContentComicImageActivity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // Only the decor view's direct children are checked, because that is where the overlay is
        // added.
        for (int i = 0; i < decor.getChildCount(); i++) if (decor.getChildAt(i) instanceof ShowTipsView) return true;
        return false;
    }

    @Test
    public void reloadTipOverlayAppearsOnlyOnTheFirstOpen() throws Exception {
        ContentComicImageActivity a = read(2);
        // 500 ms lets the delayed overlay appear.
        later(500);
        assertTrue(tipShown(a));
        // The second reader opened in the same test does not show the tip.
        ContentComicImageActivity b = read(3);
        later(500);
        assertFalse(tipShown(b));
    }
}
