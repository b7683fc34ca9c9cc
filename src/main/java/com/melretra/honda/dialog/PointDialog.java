/*
 * Shows the points explanation, loaded as HTML from system values, with a "don't show again"
 * checkbox. Either button closes it and opens a confirmation tip dialog. That dialog's confirm
 * button starts GetExchangeAsyncTask with the user, gift, phone and point values given to the
 * constructor. Every constructor runs initView, which builds the view, while onCreate only
 * attaches it. Confirm saves the checkbox state through CommonUtil.saveShowNoNextTips as 1 or 0;
 * cancel always saves 0.
 */
package com.melretra.honda.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.melretra.honda.DfnApplication;
import com.melretra.honda.async.GetExchangeAsyncTask;
import com.melretra.honda.db.R;
import com.melretra.honda.db.SystemValueDownloadHelper;
import com.melretra.honda.utils.CommonUtil;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 积分操作界面
 * 
 *
 */
public class PointDialog extends Dialog {

	// 上下文
	private Context context;
	/**
	 * Application instance passed on to GetExchangeAsyncTask.
	 */
	private DfnApplication application;

	private CheckBox dialog_point_cb;
	private Button confirm_btn;
	private Button cancel_btn;
	private SystemValueDownloadHelper systemValueDownloadHelper;
	private WebView dialog_point_webView;

	// 获取礼品
	private String userInfoNo;
	/**
	 * Set only by the six-argument constructor; the other constructors leave them null, and those
	 * nulls reach the exchange task.
	 */
	private String giftNo;
	private String phone;
	private String userPoint;
	private String giftPoint;

	// 提示框
	private BaseDialog mBackDialog;

	/**
	 * 
	 * 创建一个新的实例 PointDialog.
	 * 
	 * @param context
	 * @param theme
	 */
	public PointDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView();
	}

	/**
	 * @param context
	 */
	public PointDialog(Context context) {
		super(context, R.style.Transparent);
		this.context = context;
		initView();
	}

	/**
	 * 
	 * 创建一个新的实例 PointDialog.
	 * 
	 * @param context
	 * @param userInfoNo
	 * @param giftNo
	 * @param phone
	 * @param userPoint
	 * @param giftPoint
	 */
	public PointDialog(Context context, String userInfoNo, String giftNo,
			String phone, String userPoint, String giftPoint) {
		super(context, R.style.Transparent);
		this.context = context;
		this.userInfoNo = userInfoNo;
		this.giftNo = giftNo;
		this.phone = phone;
		this.userPoint = userPoint;
		this.giftPoint = giftPoint;

		initView();
	}

	private View view;

	private void initView() {
		view = LayoutInflater.from(context).inflate(
				R.layout.dialog_point_exchange, null);
		application = DfnApplication.getInstance();
		dialog_point_webView = (WebView) view
				.findViewById(R.id.dialog_point_webView);
		dialog_point_cb = (CheckBox) view.findViewById(R.id.dialog_point_cb);
		// 默认执行下一步时不需要提示到该界面。
		dialog_point_cb.setChecked(false);

		confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
		cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
		systemValueDownloadHelper = new SystemValueDownloadHelper(context);
		// Only the first row's TBD5 value is used as the HTML body.
		ArrayList<HashMap<String, String>> list = systemValueDownloadHelper
				.getSystemValueByValueType("积分说明");

		// 设置WebView支持编码类型
		dialog_point_webView.getSettings().setDefaultTextEncodingName("UTF-8");
		dialog_point_webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// With a null or empty list, the WebView stays visible with nothing loaded and no toast is
		// shown.
		if (list != null && list.size() > 0) {
			HashMap<String, String> map = list.get(0);
			String data = map.get("TBD5");
			if (!TextUtils.isEmpty(data)) {
				String mimeType = "text/html";
				String encoding = "UTF-8";
				// 第二个参数可以是一片段；第一个参数可以是null
				dialog_point_webView.loadDataWithBaseURL(null, data, mimeType,
						encoding, null);
			} else {// 说明为空
				// An empty TBD5 hides the WebView and shows a toast instead.
				dialog_point_webView.setVisibility(View.GONE);
				UIHelper.showToast(context, R.string.point_no_explain_msg);
			}
		}

		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked = dialog_point_cb.isChecked();
				if (isChecked) {
					// 保存该界面的选择信息，下次让界面不要出现
					CommonUtil.saveShowNoNextTips(PointDialog.this.context, 1);
				} else {
					CommonUtil.saveShowNoNextTips(PointDialog.this.context, 0);
				}
				// Dismissed before the tip dialog opens, so only the tip dialog stays on screen.
				PointDialog.this.dismiss();
				showPointExchangeDialog();
			}
		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel ignores the checkbox and saves 0, but still goes on to the same exchange
				// tip as confirm.
				CommonUtil.saveShowNoNextTips(PointDialog.this.context, 0);
				PointDialog.this.dismiss();
				showPointExchangeDialog();
			}
		});

	}

	private LinearLayout.LayoutParams layoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An outside tap cannot close the dialog, so the user must pick one of the two buttons.
		setCanceledOnTouchOutside(false);

		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The view was already built by initView during construction; here it is only attached.
		addContentView(view, layoutParams);

	}

	// 显示是否兑换的提示
	private void showPointExchangeDialog() {
		String tip = context.getResources().getString(R.string.tip_data);
		String exchangemsg = context.getResources().getString(
				R.string.getexchangemsga_label);
		String cacelStr = context.getResources().getString(R.string.cancel_btn);
		String confirmStr = context.getResources().getString(
				R.string.confirm_btn);
		// Both listeners reach the dialog through mBackDialog, which is assigned when
		// showTipDialog returns; the exchange task starts only when that field is non-null.
		mBackDialog = BaseDialog.showTipDialog(context, tip, exchangemsg,
				cacelStr, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mBackDialog != null) {
							mBackDialog.dismiss();
						}
					}
				}, confirmStr, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mBackDialog != null) {
							mBackDialog.dismiss();
							// 礼品领用
							new GetExchangeAsyncTask(application,
									PointDialog.this.context, userInfoNo,
									giftNo, phone, userPoint, giftPoint)
									.execute();
						}
					}
				}, true);
		mBackDialog.show();

	}

}
