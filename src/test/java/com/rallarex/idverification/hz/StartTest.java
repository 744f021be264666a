/*
 * Checks where startup leads based on the "isFirst" preference. AppStart.launch returns the first
 * activity: the guide when the flag is unset, the login screen when it is false. On the guide, the
 * ball button acts only on the last page (index 2). There it stores false and starts
 * LoginActivity; on page 1 the flag stays unset.
 */
package com.rallarex.idverification.hz;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.rallarex.idverification.R;
import com.rallarex.idverification.hz.activity.GuideActivity;
import com.rallarex.idverification.hz.activity.LoginActivity;
import com.rallarex.idverification.hz.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A first start shows the guide; its last page's button stores isFirst=false and opens the login screen. */
    @Test
    public void firstStartShowsTheGuideThenLogin() throws Exception {
        Activity guide = AppStart.launch();
        assertTrue(guide instanceof GuideActivity);

        ((ViewPager) guide.findViewById(R.id.guide_viewpaper)).setCurrentItem(1);
        guide.findViewById(R.id.guide_view_ball).performClick();
        // Read with default true, this passes while the key is missing or true, so the click on
        // page 1 stored nothing.
        assertTrue(PreferenceStore.getBoolean(guide, "isFirst", true));

        ((ViewPager) guide.findViewById(R.id.guide_viewpaper)).setCurrentItem(2);
        // Lets the page change settle on the main looper before the click, so the button sees the
        // last page.
        ShadowLooper.idleMainLooper();
        guide.findViewById(R.id.guide_view_ball).performClick();
        assertFalse(PreferenceStore.getBoolean(guide, "isFirst", true));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A later start skips the guide and, with no stored account, reaches the login screen. */
    @Test
    public void laterStartSkipsTheGuide() throws Exception {
        // Stored before launch so startup reads it and skips the guide.
        PreferenceStore.putBoolean(RuntimeEnvironment.getApplication(), "isFirst", false);
        assertTrue(AppStart.launch() instanceof LoginActivity);
    }
}
