/*
 * Stand-in for Xiaomi's game center SDK, which is not available here. It logs the app info and
 * shows a plain exit dialog; there is no account or payment service behind it.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

public class MiCommplatform {

    private static MiCommplatform sInstance;

    public static void Init(Context context, MiAppInfo appInfo) {
        sInstance = new MiCommplatform();
        Log.i("MiCommplatform", "Init " + appInfo);
    }

    public static MiCommplatform getInstance() {
        return sInstance;
    }

    /** Asks whether to quit: confirming answers onExit(10001), cancelling only closes the dialog. */
    public void miAppExit(Activity activity, final OnExitListner listener) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit(10001);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
