package com.melretra.honda.utils;

import android.content.Context;
import android.util.Log;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;

/**
 * Speaks the navigator's prompts: registered as an AMapNavi listener, it says the guidance texts and the route
 * events AMapNavi reports. There is no speech engine; the voice is a stand-in that writes each sentence it would say
 * to the log under the tag "TTSController". The map screen calls init() and startSpeaking() before it registers it,
 * so there is nothing to prepare or switch on.
 */
public class TTSController implements AMapNaviListener {
	private static final String TAG = "TTSController";
	private static TTSController ttsManager;

	private TTSController() {
	}

	public static synchronized TTSController getInstance(Context context) {
		if (ttsManager == null) {
			ttsManager = new TTSController();
		}
		return ttsManager;
	}

	// 初始化语音
	public void init() {
	}

	public void startSpeaking() {
	}

	private void playText(String text) {
		Log.i(TAG, text);
	}

	@Override
	public void onArriveDestination() {
		playText("到达目的地");
	}

	@Override
	public void onArrivedWayPoint(int arg0) {
	}

	@Override
	public void onCalculateRouteFailure(int arg0) {
	}

	@Override
	public void onCalculateRouteSuccess() {
		playText("路线规划完成");
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onGetNavigationText(int arg0, String arg1) {
		playText(arg1);
	}

	@Override
	public void onGpsOpenStatus(boolean arg0) {
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation arg0) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onStartNavi(int arg0) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}
}
