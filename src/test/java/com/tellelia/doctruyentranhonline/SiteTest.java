/*
 * Sets up every Robolectric test's network and timing. Each test points the JVM's HTTP proxy at
 * one ComicSite shared across tests. waitFor polls by idling the main looper between short sleeps,
 * because background tasks finish on other threads and post their results back. leaveWhileLoading
 * and openDetail build on waitFor; openDetail also fills the main and mainController fields for
 * subclasses.
 */
package com.tellelia.doctruyentranhonline;

import android.os.AsyncTask;
import android.os.Looper;

import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.detail.DetailFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import comicsite.ComicSite;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: the comic-site stand-in as the JVM's HTTP proxy, and a wait that runs the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTest {
    protected static ComicSite site;
    protected MainActivity main;
    protected ActivityController<MainActivity> mainController;

    @Before
    public void startSite() throws Exception {
        // site is static, so it is started only while still unset; useAsProxy runs before every
        // test because a test may have pointed the proxy elsewhere.
        if (site == null) site = ComicSite.start();
        site.useAsProxy();
    }

    /** Runs the main looper until the condition holds, failing after about ten seconds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // 400 rounds with a 25 ms sleep give 10,000 ms. The condition is checked right after each
        // idle, so results posted back are seen at once.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    /** Opens a screen while the site hangs, leaves it, then fails its requests and runs what its tasks post back. */
    protected static void leaveWhileLoading(Runnable open, Callable<Boolean> opened, Runnable leave) throws Exception {
        // Port 0 picks a free port. The socket listens but never accepts, so requests through this
        // proxy hang until it is closed at the end of the try block, which makes them fail.
        try (ServerSocket hung = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(hung.getLocalPort()));
            open.run();
            waitFor("screen open", opened);
            leave.run();
        }
        site.useAsProxy();
        // The pool's active count reaches 0 once the failed tasks end; the following idle runs
        // what they posted to the main thread.
        waitFor("tasks done", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a comic's detail screen in MainActivity the way a home list row tap does. */
    protected DetailFragment openDetail(String url, String title) throws Exception {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        DetailFragment detail = new DetailFragment(url, title, "");
        AppHelper.getInstance().replaceFragmentAnimated(main.getSupportFragmentManager(), detail, R.id.fragmentContainer);
        // comic becomes non-null once the detail load has finished.
        waitFor("detail loaded", () -> detail.comic != null);
        return detail;
    }
}
