/*
 * Stand-in for Xiaomi's Mimo ad SDK, which is not available here: see MimoSdk.
 */
package com.miui.zeus.mimo.sdk.listener;

public interface MimoAdListener {
    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdLoaded(int count);

    void onStimulateSuccess();
}
