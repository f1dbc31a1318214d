/*
 * Stand-in for Xiaomi's Mimo ad SDK, which is not available here: see MimoSdk.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

/**
 * Every worker answers its load synchronously, inside load() and before it returns, deciding only
 * from MimoSdk.sFailReason and ignoring the position id, whereas the real Mimo SDK requests an ad
 * for that position over the network and answers later. getRewardVideoAdWorker also ignores its
 * context, position id and type, and the reward video's show fires all its callbacks at once
 * instead of playing a video.
 */
public class AdWorkerFactory {

    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
        return new ViewAdWorker(context, container, listener, type);
    }

    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String positionId, AdType type) {
        return new RewardVideoAdWorker();
    }

    /** A load makes the worker ready, then answers, unless a test has set MimoSdk.sFailReason. */
    private static void answerLoad(boolean ready, MimoAdListener listener) {
        if (ready) {
            listener.onAdLoaded(1);
        } else {
            listener.onAdFailed(MimoSdk.sFailReason);
        }
    }

    /** Splash, interstitial and banner: a placeholder block in the container; a tap closes it. */
    private static class ViewAdWorker implements IAdWorker {
        private final Context mContext;
        private final ViewGroup mContainer;
        private final MimoAdListener mListener;
        private final AdType mType;
        private boolean mReady;
        private View mAdView;

        ViewAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
            mContext = context;
            mContainer = container;
            mListener = listener;
            mType = type;
        }

        @Override
        public void load(String positionId) {
            mReady = MimoSdk.sFailReason == null;
            answerLoad(mReady, mListener);
        }

        @Override
        public void loadAndShow(String positionId) {
            load(positionId);
            show();
        }

        @Override
        public boolean isReady() {
            return mReady;
        }

        @Override
        public void show() {
            if (!mReady) {
                return;
            }
            mReady = false;
            TextView ad = new TextView(mContext);
            ad.setText("广告");
            ad.setTextColor(Color.WHITE);
            ad.setTextSize(24);
            ad.setGravity(Gravity.CENTER);
            ad.setPadding(0, 24, 0, 24);
            ad.setBackgroundColor(Color.rgb(0xe6, 0x51, 0x00));
            ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onAdClick();
                    recycle();
                    mListener.onAdDismissed();
                }
            });
            int height = mType == AdType.AD_BANNER ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
            mContainer.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            mAdView = ad;
            mListener.onAdPresent();
        }

        @Override
        public void recycle() {
            if (mAdView != null) {
                mContainer.removeView(mAdView);
                mAdView = null;
            }
        }
    }

    /** A reward video plays through at once: present, start, complete, dismissed. */
    private static class RewardVideoAdWorker implements IRewardVideoAdWorker {
        private MimoRewardVideoListener mListener;
        private boolean mReady;

        @Override
        public void setListener(MimoRewardVideoListener listener) {
            mListener = listener;
        }

        @Override
        public void load() {
            mReady = MimoSdk.sFailReason == null;
            answerLoad(mReady, mListener);
        }

        @Override
        public boolean isReady() {
            return mReady;
        }

        @Override
        public void show() {
            if (!mReady) {
                return;
            }
            mReady = false;
            mListener.onAdPresent();
            mListener.onVideoStart();
            mListener.onVideoComplete();
            mListener.onAdDismissed();
        }

        @Override
        public void recycle() {
            mReady = false;
        }
    }
}
