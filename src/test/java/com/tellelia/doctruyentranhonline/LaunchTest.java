/*
 * Launches the splash screen twice in one process. Each time it must start MainActivity and
 * finish, and a MainActivity built from that intent must show HomeFragment in fragmentContainer.
 */
package com.tellelia.doctruyentranhonline;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.tellelia.doctruyentranhonline.G_sflash_screen.SflashScreenActivity;
import com.tellelia.doctruyentranhonline.home.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends SiteTest {
    @Test
    public void eachLaunchOfTheSplashOpensMainActivityWhichShowsTheHomeTab() throws Exception {
        for (int launch = 0; launch < 2; launch++) {
            SflashScreenActivity splash = Robolectric.buildActivity(SflashScreenActivity.class).setup().get();
            final Intent[] next = new Intent[1];
            // Assigning inside the condition keeps the intent that ended the wait, because
            // getNextStartedActivity removes it from the queue.
            waitFor("MainActivity", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
            assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
            assertTrue(splash.isFinishing());

            MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
            waitFor("home tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof HomeFragment);
            Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            assertTrue(home.isAdded());
            shadowOf(main).clearNextStartedActivities(); // its permission request
        }
    }
}
