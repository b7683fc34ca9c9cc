/*
 * Shows a detail page passed in through Intent extras, either as plain text or in a WebView, and
 * offers a join button for activity items. onCreate reads CONTENT and TITLE. When TITLE equals the
 * getjoindetail_label string, it also reads a "hashmap" extra to decide whether the button shows,
 * whether it is enabled and which label it carries. It then calls initViews to choose text or web
 * display. A join click starts a GetAttendTask through the base class's task list, and back
 * presses step through the WebView history before closing.
 */
package com.melretra.honda.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.async.GetAttendTask;
import com.melretra.honda.db.R;
import com.melretra.honda.type.UserInfo;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.HashMap;

/**
 * 内容显示界面，活动内容带参与按钮
 */
@SuppressLint("SetJavaScriptEnabled")
public class DetailActivity extends DfnSherlockActivity {

	/**
	 * Intent extra keys; onCreate reads CONTENT and TITLE.
	 */
	public static final String URL = "URL";
	public static final String CONTENT = "CONTENT";
	public static final String TITLE = "TITLE";
	public static final String CATEGORY_HTML = "CATEGORY_HTML";

	@ViewInject(R.id.webView)
	private WebView webView;
	@ViewInject(R.id.btn_join)
	private Button btn_join;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.back)
	private ImageView back;
	private HashMap<String, String> map;
	private String content;
	private String category;
	private String title;
	private String isAttend; // 是否活动
	private String isCY; // 是否参与过
	private String joinDetailStr;
	private String joinedStr;
	private String oncejoinedStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		ViewUtils.inject(this);

		joinDetailStr = getResources().getString(R.string.getjoindetail_label);
		joinedStr = getResources().getString(R.string.getjoined_data);
		oncejoinedStr = getResources().getString(R.string.getoncejoin_label);

		content = getIntent().getStringExtra(CONTENT);
		// TITLE serves as both category and title, so the two fields hold the same value.
		category = getIntent().getStringExtra(TITLE);
		title = category;

		// Empty content only triggers a toast; the rest of the setup still runs.
		if (TextUtils.isEmpty(content)) {
			UIHelper.showToast(DetailActivity.this, R.string.item_invalid_detail);
		}

		// The activity-item case is chosen by comparing the title with a string resource, so
		// callers must pass exactly that label as TITLE.
		if (joinDetailStr.equals(category)) {
			// The "hashmap" extra must be present and hold an IS_ATTEND entry, or the toString
			// call below throws.
			map = (HashMap<String, String>) this.getIntent().getSerializableExtra("hashmap");
			isAttend = map.get("IS_ATTEND").toString();
			UserInfo userInfo = UserInfo.getInstance(this);

			// An empty user info number is taken as not logged in. In that case the button is
			// shown and enabled whenever IS_ATTEND is "1", and the click handler then asks the
			// user to log in.
			if (StringUtils.isEmpty(userInfo.getUserInfoNo())) {
				if (isAttend.equals("1")) {
					// 活动
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					// The 80-pixel bottom margin leaves room under the WebView for the join
					// button.
					params.setMargins(0, 0, 0, 80); // 设置webview的大小
					webView.setLayoutParams(params);

					btn_join.setVisibility(View.VISIBLE);// 参与活动按钮
					btn_join.setEnabled(true);// 可以按
					btn_join.setText(oncejoinedStr);
				}
			} else {
				// When logged in, IS_CY "1" gives an enabled button and "0" gives a disabled one
				// labeled as already joined. Any other pair of values leaves the button as the
				// layout defines it.
				isCY = map.get("IS_CY").toString();
				if (isAttend.equals("1") && isCY.equals("1")) {
					// 活动，且已经登录，但是未参与
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					params.setMargins(0, 0, 0, 80); // 设置webview的大小
					webView.setLayoutParams(params);

					btn_join.setVisibility(View.VISIBLE);// 参与活动按钮
					btn_join.setEnabled(true);// 可以按
					btn_join.setText(oncejoinedStr);
				} else if (isAttend.equals("1") && isCY.equals("0")) {
					// 活动，但是已经参与过了
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					params.setMargins(0, 0, 0, 80); // 设置webview的大小
					webView.setLayoutParams(params);

					btn_join.setVisibility(View.VISIBLE);// 参与活动按钮
					btn_join.setEnabled(false);
					btn_join.setText(joinedStr);
				}
			}

		} else {
			// 不是活动，显示的时其他的
			btn_join.setVisibility(View.GONE);
		}

		// Called only after the extras are read, because initViews depends on category and
		// content.
		initViews();
		initEvents();

	}

	@Override
	protected void initViews() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				return true;
			}
		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true); // 适应分辨率

		// With no TITLE, the content is shown as plain text. Otherwise it is loaded as a URL when
		// URLUtil accepts it, or else rendered as HTML markup with no base URL.
		if (TextUtils.isEmpty(category)) {
			tv_content.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			tv_title.setText(title);
			tv_content.setText(content);
		} else {
			tv_title.setText(category);
			tv_content.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			if (URLUtil.isValidUrl(content)) {
				webView.loadUrl(content);
			} else {
				webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			}
		}
	}

	@Override
	protected void initEvents() {
	}

	@OnClick(value = { R.id.back, R.id.btn_join })
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			// Back first steps through the WebView history. It closes the screen only when there
			// is no history left or the text view is showing.
			if (webView.getVisibility() == View.VISIBLE) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			} else {
				finish();
			}

			break;
		case R.id.btn_join:
			// application is set in the base onCreate; this covers a null value at click time.
			if (application == null) {
				application = DfnApplication.getInstance();
			}

			if (application.isLogin()) {
				// map is filled only in onCreate's activity-item branch and must hold MSG_NO.
				String msgNo = map.get("MSG_NO").toString();
				HashMap<String, Object> userMap = application.getDecryUserLoginInfo();
				// 传递至GetAttendTask中
				String userId = userMap.get("USER_INFO_NO").toString();
				// Registered through putAsyncTask, so the task is cancelled if the activity is
				// destroyed.
				putAsyncTask(new GetAttendTask(application, DetailActivity.this, btn_join, userId, msgNo));
			} else {
				// 提醒登录
				UIHelper.showNeedLoginDialog(this);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Same rule as the back icon: WebView history first, then finish.
		if (webView.getVisibility() == View.VISIBLE) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}
}
