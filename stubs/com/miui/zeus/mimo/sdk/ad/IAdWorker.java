/*
 * Stand-in for Xiaomi's Mimo ad SDK, which is not available here: see MimoSdk.
 */
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {
    void load(String positionId);

    void loadAndShow(String positionId);

    boolean isReady();

    void show();

    void recycle();
}
