package com.melretra.honda.ui;

import android.os.Bundle;

import com.amap.api.navi.AMapNavi;
import com.melretra.honda.db.R;
import com.melretra.honda.utils.TTSController;
import com.melretra.honda.utils.UIHelper;

/**
 * 导航界面: shows the navi view and drives the route AMapNavi last calculated, TTSController speaking the prompts.
 * Extra "isemulator": true runs emulated guidance, false GPS guidance. Leaving the screen stops the guidance.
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
		boolean isEmulator = getIntent().getBooleanExtra("isemulator", false);
		mAMapNavi.setAMapNaviListener(TTSController.getInstance(this));
		if (!mAMapNavi.startNavi(isEmulator ? AMapNavi.EmulatorNaviMode : AMapNavi.GPSNaviMode)) {
			UIHelper.showToast(this, R.string.simple_navi_no_route);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		mAMapNavi.stopNavi();
		super.onDestroy();
	}
}
