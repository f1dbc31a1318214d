/*
 * Hosts the Unity player as the whole content view and forwards lifecycle, key, touch and motion
 * events to it, while wiring in the MiCommplatform game center, TalkingData analytics and Mimo
 * ads. onCreate starts the player and analytics, then initialises the Mimo SDK either at once or
 * after runtime permissions are granted; a successful init creates the reward-video worker. Public
 * methods such as ShowAd and ShowBannerAd request ads, and interstitial and banner creation are
 * posted to a Handler so they run on the thread that built the activity. When an interstitial or
 * reward video is dismissed, a result is sent to the Unity object SdkMgr through UnitySendMessage.
 * The three ad workers live in fields and are recycled in onDestroy.
 */
package com.vallevia.rushtrack.mi;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.common.pojo.AdType;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppType;

import java.util.Map;

public class UnityPlayerActivity extends Activity {

    /**
     * 小米联运应用ID
     */
    private static final String APP_ID = "YOUR_MI_APP_ID";
    /**
     * 小米联运应用Key
     */
    private static final String APP_KEY = "YOUR_MI_APP_KEY";
    /**
     * Mimo SDK应用Token
     */
    private static final String APP_TOKEN = "fake_app_token";
    /**
     * 竖版插屏广告位ID
     */
    private static final String INTERSTITIAL_POSITION_ID = "YOUR_INTERSTITIAL_POSITION_ID";
    /**
     * 竖版视频广告位ID
     */
    private static final String VIDEO_PORTRAIT_POS_ID = "YOUR_VIDEO_POSITION_ID";
    /**
     * Banner广告位ID
     */
    private static final String BANNER_POS_ID = "YOUR_BANNER_POSITION_ID";
    /**
     * 权限申请请求码
     */
    private static final int REQUEST_PERMISSION_CODE_COMMON = 0;
    //IAdWorker
    private IAdWorker mIntersitialAdWorker;
    /**
     * Created once in CreateRewardVideoAd after the SDK init succeeds, and null until then, which
     * is why PlayRewardVideo checks for null before using it.
     */
    private IRewardVideoAdWorker mPortraitVideoAdWorker;//视频广告
    /**
     * Set by CreateBannerAd and recycled in onDestroy.
     */
    private IAdWorker mBannerAd;

    /**
     * Log tag shared by every interstitial callback.
     */
    public static final String INTERSTITIAL_TAG = "VerticalInterstitial";

    protected UnityPlayer mUnityPlayer; // don't change the name of this variable; referenced from native code

    //TalkingData
    //渠道参数表
    private String mChannelID[] = new String[]{"360Assistant", "360Guard", "TapTap", "MasterLu", "Vivo", "Mi", "Oppo"};
    private String mTalkingDara_appID = "YOUR_TALKINGDATA_APP_ID";
    /**
     * Index 5 of mChannelID selects "Mi", the channel passed to TalkingDataGA.init in onCreate.
     */
    private String mTalkingDara_channelID = mChannelID[5];
    private int intersitialAndVideoCount = 0;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //在super.onCreate之前请求无标题栏窗口
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The player must exist before setContentView and before any lifecycle or input
        // forwarding, since every override below dereferences it.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);//放到安卓屏上
        // Focus goes to the player view so that key input reaches it.
        mUnityPlayer.requestFocus();
        //初始化小米游戏中心SDK
        MiAppInfo appInfo = new MiAppInfo();
        // The same APP_ID and APP_KEY constants are passed again to MimoSdk.init.
        appInfo.setAppId(APP_ID);
        appInfo.setAppKey(APP_KEY);
        appInfo.setAppType(MiAppType.offline);
        MiCommplatform.Init(this, appInfo);

        //TalkingData 通用统计，初始化时设置渠道标识
        TalkingDataGA.init(this, mTalkingDara_appID, mTalkingDara_channelID);
        // The anonymous account is keyed by the TalkingData device id, so events are grouped per
        // device.
        TDGAAccount account = TDGAAccount.setAccount(TalkingDataGA.getDeviceId(this));
        account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
        // Before Android 6.0 dangerous permissions are granted at install time, so the SDK is
        // initialised straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // All three permissions must already be granted to skip the request; a single missing
            // one triggers a request for all three together.
            boolean permissionsGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
            if (!permissionsGranted) {
                // The answer arrives in onRequestPermissionsResult under
                // REQUEST_PERMISSION_CODE_COMMON, which decides whether the Mimo SDK gets
                // initialised.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET}, REQUEST_PERMISSION_CODE_COMMON);
            } else {
                InitMimoSdk();
            }
        } else {
            InitMimoSdk();
        }

    }//OnCreate

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request codes other than REQUEST_PERMISSION_CODE_COMMON are ignored.
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE_COMMON:
                // Success is judged by hasNecessaryPMSGranted, which checks only phone state and
                // storage, so the INTERNET entry in grantResults does not decide the outcome.
                if (hasNecessaryPMSGranted()) {
                    InitMimoSdk();
                } else {
                    Toast.makeText(this, "请开启应用必须的【获取手机信息】、【读写手机存储】两个权限！", Toast.LENGTH_LONG).show();
                    // On refusal the user is sent to this app's system settings page and this
                    // activity finishes instead of starting the game.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }//onRequestPermissionsResult

    /**
     * 判断必需权限是否已授予。
     */
    private boolean hasNecessaryPMSGranted() {
        // Queries the current permission state instead of reading grantResults, so a permission
        // granted earlier also counts.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * SDK初始化方法
     */
    public void InitMimoSdk() {
        // The success callback creates the reward-video worker; the failure callback calls this
        // method again immediately, with no delay or attempt limit.
        MimoSdk.init(this, APP_ID, APP_KEY, APP_TOKEN, new IMimoSdkListener() {
            @Override
            public void onSdkInitSuccess() {
                CreateRewardVideoAd();//初始化成功去创建视频广告
            }

            @Override
            public void onSdkInitFailed() {
                InitMimoSdk();//初始化失败就重试
            }
        });
    }

    /**
     * 测试用Log方法
     * @param msg 字符串
     */
    public void PrintText(String msg) {
        Log.i("UnityPlayerActivity", msg);
    }

    /**
     * 自定义点--TalkingData用方法
     * @param eventId 数据上报点名称-ID
     * @param arg 数值
     */
    public void GameCustomEvents(String eventId,Map<String,Object> arg) {
        // A map with entries is sent as event parameters; an empty map sends only the bare event
        // id.
        if(arg.size() != 0){//map非空时带参数上报
            TalkingDataGA.onEvent(eventId,arg);
        }else {
            TalkingDataGA.onEvent(eventId);
        }

    }

    /**
     * 播放广告通过传进来的广告类型。执行不同广告方法的外部函数
     * @param _adType 0=视频 1=竖版插屏 2=横版插屏
     */
    public void ShowAd(String _adType) {
        // Public entry point that only delegates to ShowAdsByType.
        ShowAdsByType(_adType);
    }

    /**
     * 播放广告通过传进来的广告类型。执行不同广告方法
     * @param _adType 0=视频 1=竖版插屏 2=横版插屏
     */
    public void ShowAdsByType(String _adType) {
        // For example "0" plays the reward video (falling back to an interstitial if none is
        // ready), "1" shows an interstitial, while "2" and any other string do nothing.
        switch (_adType) {
            case "0": PlayRewardVideo();//奖励视频
                break;
            case "1": ShowInterstitialAd();//竖版插屏
                break;
            case "2": //横版插屏
                break;
            default: /*无效参数*/
        }
    }

    /**
     * Handler消息类型
     */
    private final static int SHOWINTERSTITIAL = 0;
    /**
     * Message codes read by handler.handleMessage: 0 routes to CreateInterstitialAd and 1 to
     * CreateBannerAd.
     */
    private final static int SHOWBANNER = 1;

    /**
     * 去创建或显示已有广告
     */
    public void ShowInterstitialAd(){
        // Posting a message instead of calling CreateInterstitialAd directly moves ad creation
        // onto the handler's thread, the one that constructed the activity.
        Message msg = new Message();
        msg.what = SHOWINTERSTITIAL;
        handler.sendMessage(msg);
    }

    /**
     * 创建(显示)竖版插屏广告
     */
    public void CreateInterstitialAd() {
        try {
            // Each call builds a new worker in mIntersitialAdWorker, after recycling the one
            // before it. The ad is drawn over the DecorView.
            if (mIntersitialAdWorker != null) {
                mIntersitialAdWorker.recycle();
            }
            mIntersitialAdWorker = AdWorkerFactory.getAdWorker(this,
                    (ViewGroup) getWindow().getDecorView(),//以DecorView作为广告容器
                    new MimoAdListener() {
                        @Override
                        public void onAdPresent() {
                            Log.e(INTERSTITIAL_TAG, "onAdPresent");
                        }

                        @Override
                        public void onAdClick() {
                            Log.e(INTERSTITIAL_TAG, "onAdClick");
                        }

                        @Override
                        public void onAdDismissed() {
                            Log.e(INTERSTITIAL_TAG, "onAdDismissed!");
                            // Interstitial and reward-video dismissals both send the same result
                            // string "0" to SdkMgr.HandleShowResult, so the receiver cannot tell
                            // them apart by this value.
                            UnityPlayer.UnitySendMessage("SdkMgr", "HandleShowResult", "0");//插屏成功回调 "奖励0"
                            // The next ShowInterstitialAd builds a fresh worker, so this recycled
                            // one is not shown again.
                            try {
                                //展示结束后回收广告
                                mIntersitialAdWorker.recycle();
                            } catch (Exception e) {
                                Log.e(INTERSTITIAL_TAG, "onClick e : ", e);
                            }
                        }

                        @Override
                        public void onAdFailed(String s) {//广告失败回调
                            Log.e(INTERSTITIAL_TAG, "onAdFailed");
                        }

                        @Override
                        public void onAdLoaded(int i) {//广告加载成功
                            Log.e(INTERSTITIAL_TAG, "onAdLoaded");
                            // Loading finishes here and showing is handed to PlayInterstitialAd,
                            // so each ShowInterstitialAd request ends in a show once the ad has
                            // loaded.
                            PlayInterstitialAd();
                        }

                        @Override
                        public void onStimulateSuccess() {
                        }
                    }, AdType.AD_INTERSTITIAL);
           // Only starts the load; the ad is displayed later from onAdLoaded.
           mIntersitialAdWorker.load(INTERSTITIAL_POSITION_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放(显示)竖版插屏广告(单独作为方法存在的)
     */
    public void PlayInterstitialAd() {
        try {
            // When the worker is not ready the ad is loaded again, and that load's onAdLoaded
            // calls back into this method; any exception here is dropped silently.
            if (!mIntersitialAdWorker.isReady()) {
                //没准备好,需要先加载
                mIntersitialAdWorker.load(INTERSTITIAL_POSITION_ID);
            } else {
                mIntersitialAdWorker.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 创建视频广告条
     */
    public void CreateRewardVideoAd() {
        try {
            // Built once, with the application context, right after the SDK init succeeds.
            mPortraitVideoAdWorker = AdWorkerFactory.getRewardVideoAdWorker(getApplicationContext(), VIDEO_PORTRAIT_POS_ID,
                    AdType.AD_REWARDED_VIDEO);
            mPortraitVideoAdWorker.setListener(new MimoRewardVideoListener() {
                @Override
                public void onStimulateSuccess() {

                }

                @Override
                public void onAdPresent() {
                }

                @Override
                public void onAdClick() {
                }

                @Override
                public void onVideoStart() {
                }

                @Override
                public void onVideoPause() {
                }

                @Override
                public void onVideoComplete() {
                }

                @Override
                public void onAdLoaded(int i) {//视频加载完成
                    Log.i("RewardVideo_AD", "onAdLoaded : " + i);
                }

                @Override
                public void onAdFailed(String s) {//视频加载失败
                    Log.e("RewardVideo_AD", "onAdFailed : " + s);
                    // A failed load starts another load at once through LoadRewardVideo.
                    LoadRewardVideo();
                }

                @Override
                public void onAdDismissed() {//视频播放广告成功
                    // Dismissal, not onVideoComplete, is what triggers the result message to
                    // SdkMgr.
                    UnityPlayer.UnitySendMessage("SdkMgr", "HandleShowResult", "0");
                    Log.e("RewardVideo_AD", "播放视频成功回调: ");
                    LoadRewardVideo();//Dismissed关闭后执行，把广告重新加载一下
                }
            });
            // The first load runs only after the listener is attached, so its load callbacks are
            // received.
            LoadRewardVideo();//主动加载
        } catch (Exception e) {
            Log.e("RewardVideo_AD", "Video Ad Worker e : ", e);
        }
    }

    /**
     * 加载载视频广告(主动刷新)
     */
    public void LoadRewardVideo() {
        try {
            // Skips the load when an ad is already ready; any exception from the worker is logged
            // and dropped.
            if (!mPortraitVideoAdWorker.isReady()) {
                mPortraitVideoAdWorker.load();
            }
        } catch (Exception ex) {
            Log.e("RewardVideo_AD", "onClick e : ", ex);
        }
    }

    /**
     * 播放视频广告
     */
    public void PlayRewardVideo() {
        try {
            // The null check covers calls made before the SDK init has created the worker.
            if (mPortraitVideoAdWorker != null && mPortraitVideoAdWorker.isReady()) {
                mPortraitVideoAdWorker.show();
            } else {
                ShowInterstitialAd();//无广告展示 插屏的
            }
        } catch (Exception ex) {
            Log.e("RewardVideo_AD", "onClick e : ", ex);
        }
    }

    /**
     * 创建banner广告
     */
    public void CreateBannerAd() {
        // Inflates the banner layout and overlays it along the bottom of the window, above the
        // Unity view.
        View bannerView = LayoutInflater.from(this).inflate(R.layout.layout__banner, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 0;
        params.gravity = Gravity.BOTTOM;
        // Each call adds another banner view to the window content.
        addContentView(bannerView, params);
        // Looked up only after addContentView, so views from the inflated banner layout are
        // reachable by id.
        ViewGroup container = findViewById(R.id.container);

        try {
            mBannerAd = AdWorkerFactory.getAdWorker(this, container, new MimoAdListener() {
                @Override
                public void onStimulateSuccess() {

                }

                @Override
                public void onAdPresent() {
                    Log.e("Banner_AD", "onAdPresent");
                }

                @Override
                public void onAdClick() {
                    Log.e("Banner_AD", "onAdClick");
                }

                @Override
                public void onAdDismissed() {
                }

                @Override
                public void onAdFailed(String s) {
                }

                @Override
                public void onAdLoaded(int i) {
                }
            }, AdType.AD_BANNER);
            // loadAndShow loads and displays in one call, which is why onAdLoaded here needs no
            // handling.
            mBannerAd.loadAndShow(BANNER_POS_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放(显示) Banner广告
     */
    public void ShowBannerAd(){
        Message msg = new Message();
        msg.what = SHOWBANNER;
        handler.sendMessage(msg);
    }

    /**
     * Created with the no-argument constructor during field initialisation, so it is bound to the
     * Looper of the thread constructing the activity; message codes other than SHOWINTERSTITIAL
     * and SHOWBANNER are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == SHOWINTERSTITIAL){
                CreateInterstitialAd();
            }
            else if(msg.what == SHOWBANNER){
                CreateBannerAd();
            }
        }
    };

    @Override protected void onNewIntent(Intent intent)
    {
        // Stores the new intent so later getIntent calls return it rather than the launch intent.
        setIntent(intent);
    }

    /**
     * 销毁安卓Player&小米广告
     */
    @Override protected void onDestroy ()
    {
        try {
            // The player quits before super.onDestroy and the ad workers are recycled afterwards;
            // any exception skips the remaining steps.
            mUnityPlayer.quit();
            super.onDestroy();
            // release ad resource.
            if (mIntersitialAdWorker != null) {
                mIntersitialAdWorker.recycle();
            }
            if (mPortraitVideoAdWorker != null) {
                mPortraitVideoAdWorker.recycle();
            }
            if (mBannerAd != null) {
                mBannerAd.recycle();
            }
        } catch (Exception ex) {

        }
    }

    @Override protected void onPause()
    {
        super.onPause();
        // Pausing and resuming the player alongside the activity stops it while the activity is
        // not in front.
        mUnityPlayer.pause();
    }

    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override protected void onStart()
    {
        super.onStart();
        mUnityPlayer.start();
    }

    @Override protected void onStop()
    {
        super.onStop();
        mUnityPlayer.stop();
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the running-critical trim level is passed on to the player; lower levels are
        // ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)	// 15
        {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events go straight to the player; all others take normal dispatch, which
        // reaches onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {

        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is handed to MiCommplatform.miAppExit, and the same back event is still injected
        // into the player afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            MiCommplatform.getInstance().miAppExit(UnityPlayerActivity.this, new OnExitListner() {
                @Override
                public void onExit(int i) {
                    // 确认退出
                    if (i == 10001) {
                        // Kills the whole process rather than only finishing the activity.
                        Process.killProcess(Process.myPid());
                    }
                }
            });

        }
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onTouchEvent(MotionEvent event)
    {

        // Touch events go to the player without any handling by the activity.
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }
}
