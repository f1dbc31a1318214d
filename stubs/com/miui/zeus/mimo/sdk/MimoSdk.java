/*
 * Stand-in for Xiaomi's Mimo ad SDK, which is not available here. It serves no real ads: init
 * answers on the main thread, and the workers of AdWorkerFactory show a plain placeholder.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

public class MimoSdk {

    /** Set only by tests: when not null, init fails and every ad load fails with this reason. */
    public static String sFailReason;

    public static void init(Context context, String appId, String appKey, String appToken,
                            final IMimoSdkListener listener) {
        final boolean failed = sFailReason != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failed) {
                    listener.onSdkInitFailed();
                } else {
                    listener.onSdkInitSuccess();
                }
            }
        });
    }
}
