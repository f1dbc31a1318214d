/*
 * Stand-in for Xiaomi's Mimo ad SDK, which is not available here: see MimoSdk.
 */
package com.miui.zeus.mimo.sdk.api;

public interface IMimoSdkListener {
    void onSdkInitSuccess();

    void onSdkInitFailed();
}
