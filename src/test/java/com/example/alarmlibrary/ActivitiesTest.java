/*
 * Checks two activities through Robolectric. The game screen must make itself
 * UnityPlayer.currentActivity and set window flags that show it above the lock screen. OpenGame,
 * with no game package to open, must start nothing and only show the expected toast.
 */
package com.example.alarmlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.unity3d.player.UnityPlayer;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    @Test
    public void theGameScreenShowsOverTheLockScreen() {
        UnityFirstActivity activity = Robolectric.buildActivity(UnityFirstActivity.class).setup().get();

        assertSame(activity, UnityPlayer.currentActivity);
        int flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        // Masking with the same bits checks that both flags are set, whatever other window flags
        // are on.
        assertEquals(flags, activity.getWindow().getAttributes().flags & flags);
    }

    @Test
    public void openGameWithoutItsGameToasts() {
        OpenGame activity = Robolectric.buildActivity(OpenGame.class).setup().get();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("対象のアプリがありません", ShadowToast.getTextOfLatestToast());
    }
}
