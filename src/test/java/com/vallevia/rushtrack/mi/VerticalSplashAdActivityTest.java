/*
 * Robolectric tests for the splash screen that the launcher intent opens. On success, one ad view
 * fills the splash container, and tapping it should finish the splash and start
 * UnityPlayerActivity. An init failure, an ad load failure or an exception while adding the ad
 * view must all still lead to the game, and back is consumed while the ad container shows.
 * Failures are set through the static MimoSdk.sFailReason, which is cleared after each test.
 */
package com.vallevia.rushtrack.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerticalSplashAdActivityTest {

    @After
    public void tearDown() {
        // A static field keeps its value into later tests in the same run, so a failure reason
        // left here would change them.
        MimoSdk.sFailReason = null;
    }

    /** The app's start: the launcher shows the splash ad, and a tap on it leads into the game screen. */
    @Test
    public void launchShowsSplashAdAndTapGoesToGame() {
        Context context = RuntimeEnvironment.getApplication();
        // This resolves the activity that the manifest marks as the launcher entry; the check
        // below expects the splash there.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(VerticalSplashAdActivity.class.getName(), launch.getComponent().getClassName());

        VerticalSplashAdActivity splash = Robolectric.buildActivity(VerticalSplashAdActivity.class, launch).setup().get();
        // Idling lets the posted init answer run, which should toast success and put exactly one
        // ad view into the container.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("广告SDK初始化成功", ShadowToast.getTextOfLatestToast());
        ViewGroup container = splash.findViewById(R.id.splash_ad_container);
        assertEquals(1, container.getChildCount());

        container.getChildAt(0).performClick();
        // The toast, finish() and the next intent are all expected to happen during the click
        // itself, with no idle.
        assertEquals("去往UnityPlayerActivity", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());

        // The captured intent is fed into a new build to check that the game screen opens with
        // UnityPlayer as its first content child.
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();
        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
    }

    @Test
    public void adFailureStillGoesToGame() {
        ActivityController<VerticalSplashAdActivity> controller = Robolectric.buildActivity(VerticalSplashAdActivity.class).create();
        // The reason is set after create but before idle; this separates the case from
        // initFailureStillGoesToGame, which sets it first and expects the init-failure toast
        // instead.
        MimoSdk.sFailReason = "no fill";
        shadowOf(Looper.getMainLooper()).idle();

        VerticalSplashAdActivity splash = controller.get();
        // showedToast looks at every toast shown, not only the latest, since other toasts may
        // follow this one.
        assertTrue(ShadowToast.showedToast("onAdFailed:no fill"));
        assertTrue(splash.isFinishing());
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void initFailureStillGoesToGame() {
        MimoSdk.sFailReason = "offline";
        VerticalSplashAdActivity splash = Robolectric.buildActivity(VerticalSplashAdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowToast.showedToast("广告SDK初始化失败"));
        assertTrue(splash.isFinishing());
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adWorkerErrorStillGoesToGame() {
        VerticalSplashAdActivity splash = Robolectric.buildActivity(VerticalSplashAdActivity.class).create().get();
        ViewGroup container = splash.findViewById(R.id.splash_ad_container);
        // Throwing when a child is added makes showing the ad fail; the listener is set before
        // idle, so the throw happens while the posted ad work runs.
        container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                throw new IllegalStateException("the ad view can't be added");
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // The activity is expected to catch the failure, hide the container and go on to the game.
        assertEquals(View.GONE, container.getVisibility());
        assertTrue(splash.isFinishing());
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backKeyIsSwallowedWhileAdContainerIsVisible() {
        VerticalSplashAdActivity splash = Robolectric.buildActivity(VerticalSplashAdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // A true return together with a splash that is not finishing shows that back is consumed
        // while the ad is on screen.
        assertTrue(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());
    }
}
