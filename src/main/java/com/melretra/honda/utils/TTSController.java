package com.melretra.honda.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;

/**
 * Speaks the navigator's prompts: registered as an AMapNavi listener, it says the guidance texts and the route
 * events AMapNavi reports through the device's speech engine (TextToSpeech). The map screen calls init() and
 * startSpeaking() before it registers it and destroy() when it closes; the guidance screen stops the voice when it
 * closes.
 */
public class TTSController implements AMapNaviListener {
	private static TTSController ttsManager;
	private final Context context;
	private TextToSpeech tts;

	private TTSController(Context context) {
		this.context = context;
	}

	public static synchronized TTSController getInstance(Context context) {
		if (ttsManager == null) {
			ttsManager = new TTSController(context.getApplicationContext());
		}
		return ttsManager;
	}

	// 初始化语音
	public void init() {
		tts = new TextToSpeech(context, null);
	}

	public void startSpeaking() {
	}

	public void stopSpeaking() {
		tts.stop();
	}

	public void destroy() {
		tts.shutdown();
	}

	private void playText(String text) {
		tts.speak(text, TextToSpeech.QUEUE_ADD, null, text);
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
