/*
 * Robolectric tests that drive UnityPlayerActivity through startup with and without its three
 * runtime permissions, ads chosen by type, the banner, analytics events, text logging, the
 * back-key exit dialog and lifecycle forwarding. Every test begins with start(), which builds the
 * activity through resume and then drains the main looper so that posted work has run before any
 * check. Results are read from ShadowLog messages grouped by tag and from child counts of the
 * window's decor view. The controller field holds the activity built by the latest start() call,
 * so the lifecycle test can keep driving that same instance.
 */
package com.vallevia.rushtrack.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    /**
     * The order matters: the request test compares the requested array with this list element by
     * element.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET};

    /**
     * Set by each start() call; only the lifecycle test drives it past setup, through pause,
     * resume, configuration and focus changes, stop and destroy.
     */
    private ActivityController<UnityPlayerActivity> controller;

    /**
     * With granted true, the permissions are granted before the activity exists, so the check made
     * during setup already sees them; with false they stay denied and the activity is expected to
     * ask for them.
     */
    private UnityPlayerActivity start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Posted runnables wait on the main looper until it is idled; the interstitial test shows
        // this, because no view appears before idle().
        idle();
        return controller.get();
    }

    /**
     * Runs every task on the main looper that is due now, such as SDK callbacks and ad views that
     * the activity posts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps only the message text, in logging order, so tests can compare whole call sequences
     * with List.equals.
     */
    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Used where other lines share the tag; after a reward video plays, for example, "onAdLoaded :
     * 1" appears twice, once from the first load and once from the reload.
     */
    private static int count(List<String> messages, String message) {
        return Collections.frequency(messages, message);
    }

    /**
     * Interstitial views are expected to be added straight to this root view, so tests compare its
     * child count before and after an ad.
     */
    private static ViewGroup decor(UnityPlayerActivity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    @Test
    public void startWithPermissionsInitialisesSdksAndLoadsRewardVideo() {
        UnityPlayerActivity activity = start(true);

        // Child 0 of the content view is expected to be the UnityPlayer itself, and it must hold
        // focus so that key events reach it.
        View unity = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(unity instanceof UnityPlayer);
        assertTrue(unity.hasFocus());
        assertEquals(List.of("Init appId=YOUR_MI_APP_ID appKey=YOUR_MI_APP_KEY type=offline"), log("MiCommplatform"));
        // A null here means no permission request was made, because start(true) had already
        // granted all three permissions.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(List.of("onAdLoaded : 1"), log("RewardVideo_AD"));

        activity.GameCustomEvents("start", new HashMap<String, Object>());
        // The expected account is built from the same getDeviceId call the activity uses, so the
        // test only holds while that id is the same for repeated calls on one context.
        String account = TalkingDataGA.getDeviceId(activity) + "(ANONYMOUS)";
        // With an empty map, no " params=" part is expected at all, unlike the one-entry map in
        // customEventReachesTalkingDataWithItsParameters.
        assertEquals(List.of("app=YOUR_TALKINGDATA_APP_ID channel=Mi account=" + account + " event=start"), log("TalkingDataGA"));
    }

    @Test
    public void startWithoutPermissionsRequestsThemAndAGrantStartsTheSdk() {
        UnityPlayerActivity activity = start(false);
        // Request code 0 is the code this test later passes back to onRequestPermissionsResult.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(List.of(PERMISSIONS), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertTrue(log("RewardVideo_AD").isEmpty());

        // The shadow grant keeps any later permission check in line with the results passed in on
        // the next line.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // 0 is PackageManager.PERMISSION_GRANTED for each of the three permissions.
        activity.onRequestPermissionsResult(0, PERMISSIONS, new int[]{0, 0, 0});
        idle();
        assertEquals(List.of("onAdLoaded : 1"), log("RewardVideo_AD"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void permissionDenialOpensAppSettingsAndFinishes() {
        UnityPlayerActivity activity = start(false);
        int denied = PackageManager.PERMISSION_DENIED;
        // No idle() follows, so the toast, the settings launch and finish() are expected to happen
        // during this call.
        activity.onRequestPermissionsResult(0, PERMISSIONS, new int[]{denied, denied, denied});

        assertEquals("请开启应用必须的【获取手机信息】、【读写手机存储】两个权限！", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is aimed at this app through a "package:" URI that holds the
        // application id.
        assertEquals("package:com.vallevia.rushtrack.mi", settings.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rewardVideoPlaysReportsToUnityAndReloads() {
        UnityPlayerActivity activity = start(true);
        int decorChildren = decor(activity).getChildCount();

        // Type "0" is the reward video, which start(true) has already loaded.
        activity.ShowAd("0");
        idle();
        // Counted rather than compared whole, because the start and resume lines share the Unity
        // tag.
        assertEquals(1, count(log("Unity"), "SdkMgr.HandleShowResult(0)"));
        // The second load line comes from the reload after the video; the unchanged decor count
        // shows that the video adds no view.
        assertEquals(2, count(log("RewardVideo_AD"), "onAdLoaded : 1"));
        assertEquals(decorChildren, decor(activity).getChildCount());
    }

    @Test
    public void rewardVideoNotReadyFallsBackToInterstitial() {
        // Without permissions no reward video was loaded, so ShowAd("0") is expected to fall back
        // to an interstitial, which adds one view to the decor.
        UnityPlayerActivity activity = start(false);
        int decorChildren = decor(activity).getChildCount();

        activity.ShowAd("0");
        idle();
        assertEquals(decorChildren + 1, decor(activity).getChildCount());
    }

    @Test
    public void interstitialShowsOverDecorViewAndTapReportsToUnity() {
        UnityPlayerActivity activity = start(true);
        ViewGroup decor = decor(activity);
        int decorChildren = decor.getChildCount();

        activity.ShowAd("1");
        // Nothing is added during the call itself; the interstitial view only appears after the
        // main looper runs.
        assertEquals(decorChildren, decor.getChildCount());
        idle();
        assertEquals(decorChildren + 1, decor.getChildCount());

        // The new view is appended, so it sits at index decorChildren; tapping it should remove it
        // and report the result to Unity.
        decor.getChildAt(decorChildren).performClick();
        assertEquals(decorChildren, decor.getChildCount());
        assertEquals(List.of("onAdLoaded", "onAdPresent", "onAdClick", "onAdDismissed!"), log(UnityPlayerActivity.INTERSTITIAL_TAG));
        assertEquals(1, count(log("Unity"), "SdkMgr.HandleShowResult(0)"));
    }

    @Test
    public void otherAdTypesShowNothing() {
        UnityPlayerActivity activity = start(true);
        int decorChildren = decor(activity).getChildCount();

        // Neither type 2 nor type 9 is expected to add a view or to log any interstitial callback.
        activity.ShowAd("2");
        activity.ShowAd("9");
        idle();
        assertEquals(decorChildren, decor(activity).getChildCount());
        assertTrue(log(UnityPlayerActivity.INTERSTITIAL_TAG).isEmpty());
    }

    @Test
    public void bannerShowsAtTheBottom() {
        UnityPlayerActivity activity = start(true);
        activity.ShowBannerAd();
        // The banner container does not exist until the posted work runs.
        assertNull(activity.findViewById(R.id.container));
        idle();

        ViewGroup container = activity.findViewById(R.id.container);
        // The cast assumes that the container's parent lays it out with FrameLayout params; any
        // other params type throws ClassCastException.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        assertEquals(1, container.getChildCount());
        // Only presentation is logged under this tag; no load line is expected for the banner.
        assertEquals(List.of("onAdPresent"), log("Banner_AD"));
    }

    @Test
    public void customEventReachesTalkingDataWithItsParameters() {
        UnityPlayerActivity activity = start(true);
        Map<String, Object> arg = new HashMap<>();
        arg.put("level", 3);

        activity.GameCustomEvents("level_done", arg);
        // Index 0 assumes that startup logs nothing under this tag, so the custom event gives the
        // first line.
        String line = log("TalkingDataGA").get(0);
        // endsWith is used because the account part holds a random device id; a HashMap holding
        // level=3 prints as {level=3}. The line is passed as the message so that a failure shows
        // the actual text.
        assertTrue(line, line.endsWith(" event=level_done params={level=3}"));
    }

    @Test
    public void printTextLogs() {
        UnityPlayerActivity activity = start(true);
        activity.PrintText("hello from Unity");
        // Startup is expected to log nothing under this tag, since the whole list must equal the
        // one message.
        assertEquals(List.of("hello from Unity"), log("UnityPlayerActivity"));
    }

    @Test
    public void backKeyOpensExitDialogAndReachesUnity() {
        UnityPlayerActivity activity = start(true);
        // Baseline of Unity lines after startup; the back key must add exactly one more, the
        // forwarded key event.
        int injected = log("Unity").size();

        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(injected + 1, log("Unity").size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // Cancelling should only close the dialog: the process stays alive and the activity keeps
        // running, so the same activity can be used again below.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // getLatestAlertDialog now returns the second dialog; confirming it is expected to kill
        // this process, as ShadowProcess records.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void lifecycleAndInputReachUnityAndDestroyRecyclesAds() {
        UnityPlayerActivity activity = start(true);
        activity.ShowBannerAd();
        idle();
        // Gives the pause and resume pair that follows start and resume in the expected sequence.
        controller.pause().resume();
        // Three memory calls give only two lowMemory lines: onLowMemory plus just one of the two
        // trim levels.
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        controller.windowFocusChanged(false);
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // This constructor makes an ACTION_MULTIPLE event that carries a character string and no
        // key code.
        activity.dispatchKeyEvent(new KeyEvent(now, "ab", 0, 0));
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // Arguments are downTime, eventTime, action, x, y and metaState; with the hover event that
        // follows, five events in all should reach injectEvent.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.onGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0));
        controller.pause().stop().destroy();

        List<String> unity = log("Unity");
        List<String> calls = new ArrayList<>();
        for (String call : unity) {
            // The text after "injectEvent" holds each event's details, such as times, so only the
            // prefix is compared.
            calls.add(call.startsWith("injectEvent") ? "injectEvent" : call);
        }
        // The expected order runs: setup's start and resume, then pause and resume, two lowMemory,
        // then configuration, focus, five injected events, and destroy's pause, stop and quit.
        assertEquals(List.of("start", "resume", "pause", "resume", "lowMemory", "lowMemory",
                "configurationChanged", "windowFocusChanged(false)", "injectEvent", "injectEvent", "injectEvent",
                "injectEvent", "injectEvent", "pause", "stop", "quit"), calls);
        // The container can still be found after destroy, but destroy is expected to have removed
        // its banner view.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
    }
}
