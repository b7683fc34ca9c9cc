/*
 * Shows the loading screen at launch, starts a location request and, when the network is up,
 * queues background tasks that preload dealer, city, sign-in gift, file and system data. A
 * broadcast receiver sets completion flags as those tasks report in. 2.5 seconds after onCreate
 * the handler checks the flags and either routes at once or after 2 more seconds. Routing goes to
 * the guide screen on first launch, otherwise to the points screen or the main screen by a stored
 * auto-login value, and the splash then finishes. Location fixes are copied into application-wide
 * fields.
 */
package com.melretra.honda.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.async.GetSignGiftTask;
import com.melretra.honda.async.InitCityTask;
import com.melretra.honda.async.InitDlrTask;
import com.melretra.honda.async.InitFileInfoTask;
import com.melretra.honda.async.InitSystemValueTask;
import com.melretra.honda.db.R;
import com.melretra.honda.fragment.customtask.Log;
import com.melretra.honda.ui.point.PointPersonActivity;
import com.melretra.honda.utils.SharedPreferencesUtils;

/**
 * Implements Runnable so the activity itself can be posted to the handler as the 12-second
 * location timeout that ends in run().
 */
public class SplashActivity extends DfnSherlockActivity implements
        AMapLocationListener, Runnable {
    @SuppressWarnings("unused")
    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Broadcast actions the receiver listens for; an intent must carry exactly one of these
     * strings, since the receiver compares with equals.
     */
    public static String InitDlrTask_ACTION = "com.melretra.honda.InitDlrTask_ACTION";
    public static String InitCityTask_ACTION = "com.melretra.honda.InitCityTask_ACTION";
    public static String InitFileInfoTask_ACTION = "com.melretra.honda.InitFileInfoTask_ACTION";
    public static String InitSystemValueTask_ACTION = "com.melretra.honda.InitSystemValueTask_ACTION";

    private View view;
    private MyBroadcastReceiver mBroadcastReceiver;
    /**
     * Written by the receiver and read by the SWITCH message, both on the main thread. The city
     * and dealer flags start true, so only the file-info and system-value broadcasts can hold up
     * the immediate route.
     */
    private boolean InitCityTask_FINISHED = true;
    private boolean InitDlrTask_FINISHED = true;
    private boolean InitFileInfoTask_ACTION_FINISHED = false;
    private boolean InitSystemValueTask_FINISHED = false;

    /**
     * SWITCH triggers the readiness check; the other two codes carry the chosen destination and
     * end the splash.
     */
    private static final int SWITCH = 999;
    private static final int SWITCH_ACTIVITY = 1000;
    private static final int SWITCH_GUIDEACTIVITY = 1001;

    private AMapLocation aMapLocation;
    private LocationManagerProxy aMapLocManager = null;

    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            startMesg();

            switch (msg.what) {
            case SWITCH: {
                // With all four flags set the route is taken at once, 2.5 s after launch;
                // otherwise a 2 s timer routes anyway, so the splash routes after at most about
                // 4.5 s whether or not the tasks report back.
                if (InitCityTask_FINISHED && InitDlrTask_FINISHED
                        && InitFileInfoTask_ACTION_FINISHED
                        && InitSystemValueTask_FINISHED) {
                    if (isFirst()) {
                        handler.sendEmptyMessage(SWITCH_GUIDEACTIVITY);
                    } else {
                        handler.sendEmptyMessage(SWITCH_ACTIVITY);
                    }
                } else {
                    // Only onFinish does anything; the 1 s ticks are ignored, and isFirst is read
                    // again when the timer ends.
                    CountDownTimer myCountDownTimer = new CountDownTimer(2000,
                            1000) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            if (isFirst()) {
                                handler.sendEmptyMessage(SWITCH_GUIDEACTIVITY);
                            } else {
                                handler.sendEmptyMessage(SWITCH_ACTIVITY);
                            }
                        }
                    };
                    myCountDownTimer.start();
                }
                break;
            }
            case SWITCH_ACTIVITY: {
                // Any value other than the exact string "true", including the default returned
                // when the key is missing, leads to the main screen.
                String autologin = SharedPreferencesUtils.getString(
                        SplashActivity.this, "AUTO_LOGIN",
                        "AUTO_LOGIN",
                        "flase", 0);
                Intent intent;
                if ("true".equals(autologin)) {
                    intent = new Intent(SplashActivity.this,
                            PointPersonActivity.class);
                } else {
                    intent = new Intent(SplashActivity.this,
                            MainFragmentActivity.class);
                }

                startActivity(intent);
                // Applied right after startActivity so the slide animation affects this switch;
                // finish then drops the splash so back cannot return to it.
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                finish();
                break;
            }
            case SWITCH_GUIDEACTIVITY:
                Intent intent = new Intent(SplashActivity.this,
                        GuideActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                finish();
                break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = LayoutInflater.from(this).inflate(R.layout.activity_loading,
                null);
        setContentView(view);
        // Location is started before the network check, so it runs even when offline.
        initLocaate();

        IntentFilter filter = new IntentFilter();
        filter.addAction(InitDlrTask_ACTION);
        filter.addAction(InitCityTask_ACTION);
        filter.addAction(InitFileInfoTask_ACTION);
        filter.addAction(InitSystemValueTask_ACTION);

        mBroadcastReceiver = new MyBroadcastReceiver();
        // Registered before any task is queued so an early completion broadcast is not missed;
        // unregistered in onDestroy.
        this.registerReceiver(mBroadcastReceiver, filter);

        // When offline no task is queued and the file-info and system-value flags stay false, so
        // routing always goes through the 2 s fallback timer.
        if (DfnApplication.getInstance().isNetworkConnected()) {
            InitDlrTask initDlrTask = new InitDlrTask(
                    DfnApplication.getInstance().getBaseContext(),
                    DfnApplication.getInstance());
            this.putAsyncTask(initDlrTask);

            InitCityTask initCityTask = new InitCityTask(
                    DfnApplication.getInstance().getBaseContext(),
                    DfnApplication.getInstance());
            this.putAsyncTask(initCityTask);

            // 获取签到礼品列表
            GetSignGiftTask signGiftTask = new GetSignGiftTask(
                    DfnApplication.getInstance().getBaseContext(),
                    DfnApplication.getInstance());
            this.putAsyncTask(signGiftTask);

            InitFileInfoTask infoTask = new InitFileInfoTask(
                    DfnApplication.getInstance().getBaseContext(),
                    DfnApplication.getInstance());
            this.putAsyncTask(infoTask);

            InitSystemValueTask initSystemValueTask = new InitSystemValueTask(
                    DfnApplication.getInstance().getBaseContext(),
                    DfnApplication.getInstance());
            this.putAsyncTask(initSystemValueTask);

        }

        // Scheduled whether or not the network is up, so the splash always moves on.
        handler.sendEmptyMessageDelayed(SWITCH, 2500);// 设置等待时间，单位为毫秒
    }

    /**
     * Asks the "lbs" provider for updates every 20 s with a 10000 m minimum distance, then posts
     * this activity so run() can stop location after 12 s if no fix has come.
     */
    private void initLocaate() {
        aMapLocManager = LocationManagerProxy.getInstance(SplashActivity.this);
        aMapLocManager.requestLocationUpdates(
                "lbs", 20 * 1000, 10000.0F, this);
        handler.postDelayed(this, 12000);
    }

    /**
     * 是否首次启动
     * 
     * @return boolean
     */
    private boolean isFirst() {
        // A missing key returns the default "0", so a fresh install counts as a first launch; this
        // method never writes the key, so the answer stays true until another value is stored
        // under "isFirst".
        boolean isFirst = false;
        String value = SharedPreferencesUtils.getString(this,
                "isFirst", "isFirst",
                "0", 0);
        if ("0".equals(value)) {
            isFirst = true;
        }
        return isFirst;

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

    /**
     * Left empty so back cannot leave the splash before routing.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        this.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Returning true consumes every key event while the splash is showing.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    private void startMesg() {
    }

    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("myy", "onReceive :");

            if (intent != null) {
                String action = intent.getAction();

                Log.i("myy", "onReceive :" + action);
                if (action != null) {
                    // The dealer action sets InitCityTask_FINISHED and the city action sets
                    // InitDlrTask_FINISHED; both start true, so neither broadcast changes the
                    // readiness check.
                    if (InitDlrTask_ACTION.equals(action)) {
                        InitCityTask_FINISHED = true;
                    } else if (InitCityTask_ACTION.equals(action)) {
                        InitDlrTask_FINISHED = true;
                    } else if (InitFileInfoTask_ACTION.equals(action)) {
                        InitFileInfoTask_ACTION_FINISHED = true;
                    } else if (InitSystemValueTask_ACTION.equals(action)) {
                        InitSystemValueTask_FINISHED = true;
                    }
                }
            }
        }

    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // The null check and nulling the field let onPause and the timeout in run() both call
        // this; whichever comes second does nothing.
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destory();
        }
        aMapLocManager = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A null fix is ignored; otherwise it is kept here so run() can see a fix arrived, and
        // copied with city, latitude and longitude to application fields.
        if (location != null) {
            aMapLocation = location;
            DfnApplication.getInstance().aMapLocation = location;
            String city = location.getCity();
            DfnApplication.getInstance().city = city;
            DfnApplication.getInstance().latitude = location.getLatitude();
            DfnApplication.getInstance().longitude = location.getLongitude();
        }
    }

    @Override
    public void run() {
        // Runs 12 s after initLocaate; without a fix it stops updates, otherwise updates go on
        // until onPause.
        if (aMapLocation == null) {
            stopLocation();
        }
    }
}
