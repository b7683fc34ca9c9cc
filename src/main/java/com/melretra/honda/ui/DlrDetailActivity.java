/*
 * Shows one record passed in through the intent as a serializable string map. The ESP_SHOP_NAME
 * value becomes the title, the ESP_SHOP_DESR value is rendered as HTML in a WebView, and the
 * semicolon-separated PIC value feeds an image banner. onCreate inflates the layout and injects
 * the annotated views before reading the map, so initViews can use them. An absent or empty map
 * ends the activity with a toast before any view is touched.
 */
package com.melretra.honda.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melretra.honda.db.R;
import com.melretra.honda.utils.UIHelper;
import com.melretra.honda.view.MyAdGallery;

import java.util.HashMap;

public class DlrDetailActivity extends DfnSherlockActivity {
	/**
	 * Intent extra key under which callers put the HashMap read in onCreate.
	 */
	public static final String HASHMAP = "HASHMAP";

	private HashMap<String, String> map;

	@ViewInject(R.id.webView)
	private WebView webView;
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	/** 图片 */
	private String[] mris;
	/**广告*/
	@ViewInject(R.id.adgallery)
	private MyAdGallery adGallery;
	@ViewInject(R.id.ovalLayout)
	private LinearLayout dotLayout;
	@ViewInject(R.id.llayout)
	private FrameLayout llayout;
	
	private String title,content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dlr_detail);
		ViewUtils.inject(this);
		
		// The cast trusts the sender to have stored a HashMap of strings under HASHMAP.
		map = (HashMap<String, String>) getIntent().getSerializableExtra(HASHMAP);
		if (map == null || map.size() <= 0) {
			UIHelper.showToast(DlrDetailActivity.this, R.string.item_invalid_detail);
			finish();
			return;
		}
		
		this.initViews();
		this.initEvents();
	}

	@Override
	protected void initViews() {
		this.webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// SINGLE_COLUMN fits the description HTML to the screen width.
		this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		title = map.get("ESP_SHOP_NAME");
		this.tv_title.setText(title);
		content = map.get("ESP_SHOP_DESR");
		// With a null base URL the HTML loads as about:blank, so relative paths in it have no page
		// to resolve against.
		this.webView.loadDataWithBaseURL(null, content, "text/html","utf-8", null);
		
		String pic = map.get("PIC");
		if (null !=pic) {
			// For example "a.jpg;b.jpg" yields two banner images, and a value without any
			// semicolon yields one.
			mris = pic.split(";");
			this.initBanner();
		}else {
			// Without PIC the whole banner frame is hidden rather than left empty.
			llayout.setVisibility(View.GONE);
		}
		
	}
	private void initBanner() {
		if(mris!=null){
			adGallery.start(this,mris,
										null,
										5000,
										dotLayout,
										R.drawable.red_dot,
										R.drawable.gray_dot);
		}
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

}
