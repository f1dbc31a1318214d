/*
 * Stand-in for Xiaomi's Mimo ad SDK, which is not available here: see MimoSdk.
 */
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_SPLASH, AD_INTERSTITIAL, AD_BANNER, AD_REWARDED_VIDEO
}
