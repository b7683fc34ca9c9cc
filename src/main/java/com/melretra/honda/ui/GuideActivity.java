/*
 * Shows a first-run tour of four full-screen images in a ViewPager and records that it was seen.
 * init builds one ImageView for each entry of pics, gives them to ViewPagerAdapter, and links page
 * changes to the four radio-button indicators by index. When the user starts dragging while the
 * last page is the current scroll position, goMainFragment writes the isFirst preference, opens
 * MainFragmentActivity and finishes. The back key is swallowed, so the tour can only be left that
 * way.
 */
package com.melretra.honda.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melretra.honda.adapter.ViewPagerAdapter;
import com.melretra.honda.db.R;
import com.melretra.honda.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class GuideActivity extends Activity {

	/**
	 * 引导图片资源
	 */
	private final static int[] pics = { R.drawable.guide01,
			R.drawable.guide02, R.drawable.guide03,
			R.drawable.guide04};

	/**
	 * 底部小点图片
	 */
	private ImageView[] dots;

	/**
	 * Page index last reported by onPageScrolled, read by onPageScrollStateChanged.
	 */
	private int index;

	@ViewInject(R.id.viewpager)
	private  ViewPager mViewPager;

	private  ArrayList<View> views;

	private  ViewPagerAdapter viewPagerAdapter;

	@ViewInject(R.id.guide_rg_01)
	private  RadioButton guide_rg_01;
	@ViewInject(R.id.guide_rg_02)
	private  RadioButton guide_rg_02;
	@ViewInject(R.id.guide_rg_03)
	private  RadioButton guide_rg_03;
	@ViewInject(R.id.guide_rg_04)
	private  RadioButton guide_rg_04;
	
	private   ArrayList<RadioButton> rgViews;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		ViewUtils.inject(this);
		init();
	}

	@OnClick({ R.id.guide_rg })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.guide_rg:

			break;

		default:
			break;
		}

	}

	private void init() {
		// 初始化引导页视图列表
		views = new ArrayList<View>();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		int size = pics.length;
		for (int i = 0; i < size; i++) {
			ImageView ivImageView = new ImageView(this);
			ivImageView.setLayoutParams(params);
			ivImageView.setImageResource(pics[i]);
			ivImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			views.add(ivImageView);

		}
		rgViews = new ArrayList<RadioButton>();
		rgViews.add(guide_rg_01);
		rgViews.add(guide_rg_02);
		rgViews.add(guide_rg_03);
		rgViews.add(guide_rg_04);
		// 初始化Adapter
		viewPagerAdapter = new ViewPagerAdapter(views);
		mViewPager.setAdapter(viewPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				rgViews.get(arg0).setChecked(true);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				index = arg0;
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// State 1 is ViewPager.SCROLL_STATE_DRAGGING. A new drag while index is 3, the
				// last of four pages, leaves the tour; a drag on an earlier page does nothing
				// here.
				if (index == pics.length - 1 && arg0 ==1) {
					goMainFragment();
				}
			}
		});
	}

	private void goMainFragment() {
		// Saves "1" under the key isFirst before leaving the tour.
		SharedPreferencesUtils.writeString(this, "isFirst", "isFirst", "1", 0);
		//调用主页
		Intent intent = new Intent(this, MainFragmentActivity.class);
		startActivity(intent);
		
		this.overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		// Finishing removes the tour from the back stack, so back from the main screen does not
		// return here.
		finish();
	}

	@Override
	public void onBackPressed() {
		return;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming KEYCODE_BACK here, along with the empty onBackPressed, keeps the back key from
		// closing the tour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
