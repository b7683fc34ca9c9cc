package com.melretra.honda.ui;

import android.os.Bundle;

import com.amap.api.navi.AMapNavi;
import com.melretra.honda.db.R;
import com.melretra.honda.utils.TTSController;

/**
 * 导航界面: shows the navi view and drives the route AMapNavi last calculated (the map screen opens it only
 * after a route was calculated), TTSController speaking the prompts.
 * The map screen asks for GPS guidance (extra "isemulator" false), the only kind it asks for. Leaving the screen stops
 * the guidance and its voice.
 */
public class SimpleNaviActivity extends DfnBaseFragmentActivity {
	private AMapNavi mAMapNavi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_navi);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		mAMapNavi = AMapNavi.getInstance(this);
	}

	@Override
	protected void initEvents() {
		mAMapNavi.setAMapNaviListener(TTSController.getInstance(this));
		mAMapNavi.startNavi(AMapNavi.GPSNaviMode);
	}

	@Override
	protected void onDestroy() {
		mAMapNavi.stopNavi();
		TTSController.getInstance(this).stopSpeaking();
		super.onDestroy();
	}
}
