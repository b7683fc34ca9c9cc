/*
 * Shows the points screen: a header with the user's remaining point balance and three tabs that
 * switch one content area between a product list, an exchange history list and a rule page in a
 * WebView. The two lists share one ListView, and each tab swaps in its own adapter and queues an
 * async task that is handed that adapter and its backing list. The balance starts from the
 * decrypted login data and is then rewritten by a broadcast receiver that `init` registers and
 * `onDestroy` unregisters. An exchange is confirmed through a dialog, and only the confirm button
 * queues the exchange task.
 */
package com.melretra.honda.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.ListViewExchangeHistoryAdapter;
import com.melretra.honda.adapter.ListViewPointProductAdapter;
import com.melretra.honda.async.GetExchangeAsyncTask;
import com.melretra.honda.async.GetExchangeHistoryInfoTask;
import com.melretra.honda.async.GetPointProductInfoTask;
import com.melretra.honda.db.R;
import com.melretra.honda.db.SystemValueDownloadHelper;
import com.melretra.honda.dialog.BaseDialog;
import com.melretra.honda.fragment.customtask.Log;
import com.melretra.honda.ui.MainFragmentActivity;
import com.melretra.honda.ui.PersonInfoModifyActivity;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PointExchangeFragment extends DfnBaseFragment implements
		OnClickListener {
	/**
	 * Request code that `jumpToNext` passes to `startActivityForResult` when it opens the profile
	 * editing screen.
	 */
	private static final int ACTION_CODE = 0;
	private static final String TAG = "PointExchangeFragment";
	private LinearLayout backLayout;
	private TextView titleTv;
	private TextView rightTv;
	private LinearLayout rightLayout;
	private View view;
	private TextView pointProductTv;
	private TextView exchangeHistoryTv;
	private TextView exchangeRuleTv;
	private TextView emptyTv;

	@ViewInject(R.id.webView)
	private WebView webView;
	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.point_list_empty)
	private TextView point_list_empty;

	private String rule;
	private String userInfoNo = "";
	private ListViewExchangeHistoryAdapter listViewExchangeHistoryAdapter;
	/**
	 * The same list instance goes to both `lvPointProductAdapter` and each
	 * `GetPointProductInfoTask`, so the adapter and the task work on one shared list.
	 */
	private ArrayList<HashMap<String, String>> lvPointProductData = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> lvPointExchangeHistory = new ArrayList<HashMap<String, String>>();
	private ListViewPointProductAdapter lvPointProductAdapter;
	private HashMap<String, Object> decryUserLoginInfos;
	private SystemValueDownloadHelper systemValueDownloadHelper;
	private ArrayList<HashMap<String, String>> lvPointRuleData;
	private BaseDialog mBackDialog;

	/**
	 * Stores the given tag in the arguments bundle under the key "tag"; the returned fragment has
	 * no other state yet.
	 */
	public static PointExchangeFragment getInstance(String tag) {
		PointExchangeFragment fragment = new PointExchangeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to the application singleton when the base class has not already set
		// `application`.
		if (null == application) {
			application = DfnApplication.getInstance();
		}
		mContext = getActivity();
		decryUserLoginInfos = application.getDecryUserLoginInfo();
		// Requires the login map to hold a non-null "USER_INFO_NO", because `toString()` is called
		// on it directly; `onCreateView` later depends on this value.
		userInfoNo = decryUserLoginInfos.get("USER_INFO_NO").toString();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_point_exchange, null);

		// Binds the `@ViewInject` fields from the inflated view; `initViews` then looks up the
		// same views again by id.
		ViewUtils.inject(view);
		// The order matters: `initEvents` needs the views found by `initViews`, and `init` writes
		// the balance into `rightTv`.
		initViews();
		initEvents();
		init();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initViews() {
		backLayout = (LinearLayout) view
				.findViewById(R.id.header_layout_leftview_container);
		titleTv = (TextView) view.findViewById(R.id.header_htv_subtitle);
		rightTv = (TextView) view
				.findViewById(R.id.header_layout_rightview_title);
		rightLayout = (LinearLayout) view
				.findViewById(R.id.header_layout_rightview_container);
		webView = (WebView) view.findViewById(R.id.webView);
		titleTv.setText(R.string.point_exchange);

		pointProductTv = (TextView) view.findViewById(R.id.point_product);
		exchangeHistoryTv = (TextView) view.findViewById(R.id.exchange_history);
		exchangeRuleTv = (TextView) view.findViewById(R.id.exchange_rule);

		// The product tab starts out selected, which matches the product adapter attached a few
		// lines below.
		pointProductTv.setSelected(true);
		exchangeHistoryTv.setSelected(false);
		exchangeRuleTv.setSelected(false);
		listView = (ListView) view.findViewById(R.id.listView);
		TextView emptyTv = (TextView) view.findViewById(R.id.point_list_empty);
		listView.setEmptyView(emptyTv);

		lvPointProductAdapter = new ListViewPointProductAdapter(this,
				application, getActivity(), lvPointProductData,
				R.layout.item_point_product);
		listView.setAdapter(lvPointProductAdapter);
		// Starts the first product load as soon as the adapter is attached, so the list fills
		// without a tab click.
		getPointProductInfos(userInfoNo);

		if (webView != null) {
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.getSettings().setLayoutAlgorithm(
					LayoutAlgorithm.SINGLE_COLUMN);

			// Kept in a field so that `showExchangeRule` can reuse it and `onDestroy` can close
			// it.
			systemValueDownloadHelper = new SystemValueDownloadHelper(mContext);// 实例化SystemValueDownloadHelper
			lvPointRuleData = systemValueDownloadHelper
					.getSystemValueByValueType("积分说明");
			// The rule HTML is read from the "TBD5" column of the first row only; when there are
			// no rows, nothing is loaded and no message is shown.
			if (lvPointRuleData != null && lvPointRuleData.size() > 0) {
				String info = lvPointRuleData.get(0).get("TBD5");
				if (!TextUtils.isEmpty(info)) {
					Log.i("my", "rule:" + rule);
					// Loads the HTML string with no base URL, so relative links and resources in
					// it have nothing to resolve against.
					webView.loadDataWithBaseURL(null, info, "text/html",
							"UTF-8", null);
				} else {
					UIHelper.showToast(mContext, R.string.point_no_explain_msg);
				}
			}
		}
	}

	@Override
	protected void initEvents() {
		backLayout.setOnClickListener(this);
		pointProductTv.setOnClickListener(this);
		exchangeHistoryTv.setOnClickListener(this);
		exchangeRuleTv.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// The balance starts from the login data and is later replaced by broadcasts on
		// "com.melretra.honda.point_action".
		rightTv.setText("剩余: " + decryUserLoginInfos.get("USER_POINT").toString()
				+ "积分");// 设置初始数据
		// The right-hand header slot shows the balance text set just above.
		rightTv.setVisibility(View.VISIBLE);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.melretra.honda.point_action");
		// Registered on the host activity, so it has to be unregistered from that same activity in
		// `onDestroy`.
		getActivity().registerReceiver(pointBroadCastReceiver, intentFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(pointBroadCastReceiver);
		super.onDestroy();
		// Closes a confirm dialog that is still showing so it does not outlive the fragment.
		if (mBackDialog != null && mBackDialog.isShowing()) {
			mBackDialog.dismiss();
		}
		mBackDialog = null;
		// 关闭SystemValueDownloadHelper
		if (systemValueDownloadHelper != null)
			systemValueDownloadHelper.close();
	}

	// 接收积分更新广播
	BroadcastReceiver pointBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the points action updates the balance; the "point" extra is shown as it is
			// received, and a missing extra would show as "null".
			if (intent.getAction().equals("com.melretra.honda.point_action")) {
				String point = intent.getStringExtra("point");
				rightTv.setText("剩余：" + point + "积分");
			}
		}

	};

	@Override
	public void onClick(View v) {
		// Each tab case selects exactly one of the three tab views before swapping the content, so
		// the highlight always matches what is shown.
		switch (v.getId()) {
		// The cast assumes the host activity is a `MainFragmentActivity`.
		case R.id.header_layout_leftview_container:
			((MainFragmentActivity) getActivity()).backPressed();
			break;
		case R.id.point_product:
			pointProductTv.setSelected(true);
			exchangeHistoryTv.setSelected(false);
			exchangeRuleTv.setSelected(false);
			showExchangeProduct();

			break;
		case R.id.exchange_history:
			pointProductTv.setSelected(false);
			exchangeHistoryTv.setSelected(true);
			exchangeRuleTv.setSelected(false);
			showExchangeHistory();
			break;
		case R.id.exchange_rule:
			pointProductTv.setSelected(false);
			exchangeHistoryTv.setSelected(false);
			exchangeRuleTv.setSelected(true);
			showExchangeRule();
			break;

		default:
			break;
		}
	}

	/**
	 * A new history adapter is created on every visit to the history tab, while its backing list
	 * below is a single instance kept for the fragment's lifetime.
	 */
	private ListViewExchangeHistoryAdapter lvAdapter;
	private final ArrayList<HashMap<String, String>> lvPointHistoryData = new ArrayList<HashMap<String, String>>();

	private void showExchangeHistory() {
		if (listView != null) {
			listView.setVisibility(View.VISIBLE);
		}
		if (webView != null) {
			webView.setVisibility(View.GONE);
		}
		// This must run before `getExchangeHistoryInfos`, because that method passes the current
		// `lvAdapter` to the task.
		lvAdapter = new ListViewExchangeHistoryAdapter(mContext, application,
				lvPointHistoryData, R.layout.item_exchange_history);
		getExchangeHistoryInfos(userInfoNo);
		listView.setAdapter(lvAdapter);
		TextView emptyTv = (TextView) view.findViewById(R.id.point_list_empty);
		listView.setEmptyView(emptyTv);
	}

	private void showExchangeProduct() {
		if (listView != null) {
			listView.setVisibility(View.VISIBLE);
		}
		if (webView != null) {
			webView.setVisibility(View.GONE);
		}
		// Looks the list and empty view up again by id before reattaching the product adapter.
		listView = (ListView) view.findViewById(R.id.listView);
		emptyTv = (TextView) view.findViewById(R.id.point_list_empty);
		// The product list is reloaded every time this tab is chosen, not only on the first visit.
		getPointProductInfos(userInfoNo);
		listView.setEmptyView(emptyTv);
		listView.setAdapter(lvPointProductAdapter);
	}

	/**
	 * Builds the helper and the rule data lazily if `initViews` did not, and then caches the rule
	 * string in `rule`, so later visits skip the lookup once a non-empty value has been read.
	 */
	private void showExchangeRule() {
		if (listView != null) {
			listView.setVisibility(View.GONE);
			emptyTv = (TextView) view.findViewById(R.id.point_list_empty);
			// The empty view is hidden separately, because hiding the ListView does not hide the
			// empty view attached to it.
			emptyTv.setVisibility(View.GONE);
		}
		if (webView != null) {
			webView.setVisibility(View.VISIBLE);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.getSettings().setLayoutAlgorithm(
					LayoutAlgorithm.SINGLE_COLUMN);
			if (systemValueDownloadHelper == null) {
				systemValueDownloadHelper = new SystemValueDownloadHelper(
						mContext);// 实例化SystemValueDownloadHelper
			}
			if (lvPointRuleData == null) {
				lvPointRuleData = systemValueDownloadHelper
						.getSystemValueByValueType("积分说明");
			}
			if (TextUtils.isEmpty(rule) && lvPointRuleData != null
					&& lvPointRuleData.size() > 0) {
				rule = lvPointRuleData.get(0).get("TBD5");
			}
			Log.i("my", "rule:" + rule);
			webView.loadDataWithBaseURL(null, rule, "text/html", "UTF-8", null);
		}
	}

	/**
	 * A null or empty user number is replaced with "", so the task always receives a non-null
	 * string.
	 */
	private void getPointProductInfos(String userInfoNo) {
		if (TextUtils.isEmpty(userInfoNo)) {
			userInfoNo = "";
		}
		putAsyncTask(new GetPointProductInfoTask(application, this,
				lvPointProductAdapter, lvPointProductData, userInfoNo));
	}

	public void getExchangeHistoryInfos(String userInfoNo) {
		if (TextUtils.isEmpty(userInfoNo)) {
			userInfoNo = "";
		}
		putAsyncTask(new GetExchangeHistoryInfoTask(application, this,
				lvAdapter, lvPointHistoryData, userInfoNo));
	}

	/**
	 * Opens the profile editing screen for a result and replaces the activity transition with the
	 * slide-in animation.
	 */
	public void jumpToNext(Context context) {
		Intent intent = new Intent(context, PersonInfoModifyActivity.class);
		startActivityForResult(intent, ACTION_CODE);
		getActivity().overridePendingTransition(R.anim.swip_in,
				R.anim.swip_stay);
	}

	/**
	 * Shows a cancel/confirm dialog, and the arguments are passed unchanged to
	 * `GetExchangeAsyncTask` only when the user confirms; cancelling just dismisses the dialog.
	 */
	public void clickExchangeToDialog(final DfnApplication application,
			final Context context, final String userInfoNo,
			final String giftNo, final String phone, final String userPoint,
			final String giftPoint) {
		String tip = getActivity().getResources().getString(R.string.tip_data);
		String exchangemsg = getActivity().getResources().getString(
				R.string.getexchangemsga_label);
		String cacelStr = getActivity().getResources().getString(
				R.string.cancel_btn);
		String confirmStr = getActivity().getResources().getString(
				R.string.confirm_btn);

		mBackDialog = BaseDialog.showTipDialog(getActivity(), tip, exchangemsg,
				cacelStr, new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mBackDialog != null) {
							mBackDialog.dismiss();
						}
					}
				}, confirmStr, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 确认
						if (mBackDialog != null) {
							mBackDialog.dismiss();
							// The exchange task is queued only after the dialog has been
							// dismissed, and only while `mBackDialog` is still set.
							putAsyncTask(new GetExchangeAsyncTask(application,
									context, userInfoNo, giftNo, phone,
									userPoint, giftPoint));
						}
					}
				}, true);
		// `show` is called on the dialog returned by `showTipDialog`, which is also stored so that
		// `onDestroy` can dismiss it.
		mBackDialog.show();
	}
}
