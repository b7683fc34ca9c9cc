/*
 * Shows the string array of images passed under the IMAGES extra in a gallery with dot indicators,
 * and the back view closes the screen. A missing or empty array only raises a toast: the screen
 * stays open, and initBanner skips a null array. onResume picks the scale type from the current
 * orientation, FIT_XY in landscape and CENTER_INSIDE in portrait, and starts the gallery again so
 * the new scale applies.
 */
package com.melretra.honda.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melretra.honda.db.R;
import com.melretra.honda.utils.UIHelper;
import com.melretra.honda.view.MyAdGallery;

public class ImagesActivity extends DfnSherlockActivity {
	public static final String IMAGES = "IMAGES";
	@ViewInject(R.id.back)
	private ImageView back;
	/** 图片 */
	private String[] mris;
	/**广告*/
	@ViewInject(R.id.adgallery)
	private MyAdGallery adGallery;
	@ViewInject(R.id.ovalLayout)
	private LinearLayout dotLayout;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images);
		mris = getIntent().getStringArrayExtra(IMAGES);
		if (mris == null || mris.length <= 0) {
			UIHelper.showToast(this, R.string.images_no_image);
		}
		
		// Injection happens after the extra is read but before initBanner, which needs adGallery
		// and dotLayout.
		ViewUtils.inject(this);
		mContext = this;
		
		this.initBanner();
	}
	private void initBanner() {
		if(mris!=null){
			adGallery.start(mContext,mris,
										null,
										5000,
										dotLayout,
										R.drawable.red_dot,
										R.drawable.gray_dot);
		}
	}
	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	@OnClick({ R.id.back })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Configuration config = getResources().getConfiguration();
		// 横屏与竖屏使用不同的图片缩放方式
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			adGallery.setScaleType(ImageView.ScaleType.FIT_XY);
			initBanner();
		}
		else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			adGallery.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			initBanner();
		}
	}

}
