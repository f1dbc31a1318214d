/*
 * Splash screen that initialises the Mimo SDK, shows a splash ad in splash_ad_container and then
 * moves on to UnityPlayerActivity. Every exit route (SDK init failure, ad failure, ad dismissal,
 * or an exception while creating the ad) goes through toNextActivity, which starts the game
 * activity and finishes this one. While the container is visible the back key is swallowed, and
 * onDestroy recycles the ad worker.
 */
package com.vallevia.rushtrack.mi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

public class VerticalSplashAdActivity extends Activity {

	//小米应用ID
	private static final String APP_ID = "YOUR_MI_APP_ID";
	private static final String APP_KEY = "YOUR_MI_APP_KEY";
	private static final String APP_TOKEN = "fake_app_token";

	private static final String POSITION_ID = "YOUR_SPLASH_POSITION_ID";

	private static final String TAG = "VerticalSplash";

	private ViewGroup mContainer;
	private IAdWorker mWorker;//开屏广告

	/**
	 * Read and set only by next(): the first call flips it to true, and the second moves on to the
	 * next activity.
	 */
	public boolean canJump = false;//是否关闭开屏广告

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashad);

		mContainer = findViewById(R.id.splash_ad_container);

		MimoSdk.init(this, APP_ID, APP_KEY , APP_TOKEN, new IMimoSdkListener() {
			@Override
			public void onSdkInitSuccess() {
				PrintText("广告SDK初始化成功");
			    CreateSplashAd();
			}

			@Override
			public void onSdkInitFailed() {
				// On init failure no ad is created, so the splash goes straight on.
				PrintText("广告SDK初始化失败");
				toNextActivity();
			}
		});
	}

	/**
	 * 创建开屏广告
	 */
	public void  CreateSplashAd() {
		try {
			mWorker = AdWorkerFactory.getAdWorker(this, mContainer, new MimoAdListener() {
				@Override
				public void onStimulateSuccess() {

				}

				@Override
				public void onAdPresent() {
					Log.d(TAG, "onAdPresent");
				}

				@Override
				public void onAdClick() {
					Log.d(TAG, "onAdClick");
				}

				@Override
				public void onAdDismissed() {
					PrintText("onAdDismissed");//关闭开屏广告时回调
					Log.d(TAG, "onAdDismissed");
					toNextActivity();//跳转去别的Activity
				}

				@Override
				public void onAdFailed(String s) {
					PrintText("onAdFailed:" + s);
					Log.e(TAG, "ad fail message : " + s);
					toNextActivity();//跳转去别的Activity
				}

				@Override
				public void onAdLoaded(int i) {
				}
			}, AdType.AD_SPLASH);
			// Loads and shows in one call; the listener's dismissal or failure callback then
			// leaves this screen.
			mWorker.loadAndShow(POSITION_ID);
		} catch (Exception e) {
			e.printStackTrace();
			//开屏没有展示的情况需要将广告容器隐藏
			mContainer.setVisibility(View.GONE);
			toNextActivity();
		}
	}

	public void PrintText(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	private void next() {
		if (canJump) {
			//已经关闭开屏广告 跳主页面
			toNextActivity();
		} else {
			//未关闭开屏广告 设置可关闭
			canJump = true;
		}
	}

	private void toNextActivity() {
		Toast.makeText(this, "去往UnityPlayerActivity", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, UnityPlayerActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so backing out of the game does not
		// return here.
		finish();
	}

	/**
	 * 广告容器可见时拦截返回键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes back while the container is visible; the container is hidden
		// only in CreateSplashAd's catch path.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (mContainer.getVisibility() == View.VISIBLE)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			// Any exception, including one when no worker was created, is ignored.
			mWorker.recycle();
		} catch (Exception ex) {
		}
	}

}
