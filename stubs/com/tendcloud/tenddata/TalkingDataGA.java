/*
 * Small working replacement for TalkingData's game analytics SDK, which is not available here.
 * There is no analytics server: each event is recorded in the log under the tag "TalkingDataGA",
 * with the app id, channel, account and parameters.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class TalkingDataGA {

    private static final String TAG = "TalkingDataGA";

    private static String sAppId;
    private static String sChannelId;

    public static void init(Context context, String appId, String channelId) {
        sAppId = appId;
        sChannelId = channelId;
    }

    /** Made once per install and kept, so every later call returns the same id. */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String deviceId = prefs.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }

    public static void onEvent(String eventId) {
        onEvent(eventId, null);
    }

    public static void onEvent(String eventId, Map<String, Object> params) {
        Log.i(TAG, "app=" + sAppId + " channel=" + sChannelId + " account=" + TDGAAccount.sCurrent
                + " event=" + eventId + (params == null ? "" : " params=" + params));
    }
}
