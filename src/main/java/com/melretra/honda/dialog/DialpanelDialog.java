/*
 * Shows a dealer's sales, after-sales and rescue phone numbers plus a hotline in a dialog, and
 * lets the user dial each one or report a wrong number. The constructor that takes a map stores
 * the dealer data and loads the "厂家热线" system values once. onCreate inflates the layout, wires the
 * click handlers and then calls initView. initView copies the numbers out of the map, hides rows
 * that have no number, and enables each error button only while DfnappConfig holds no report for
 * that shop, type and number. onClick sends row taps to UIHelper.callPhone and error taps to
 * phoneError.
 */
package com.melretra.honda.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretra.honda.DfnApplication;
import com.melretra.honda.async.DlrPhoneErrorTask;
import com.melretra.honda.db.R;
import com.melretra.honda.db.SystemValueDownloadHelper;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DialpanelDialog extends Dialog implements View.OnClickListener {

	
	private Context context;
	/**
	 * The three outer rows (sale, service, help) are the tap targets that dial a number.
	 */
	private LinearLayout fragment_dlr_ll_sale_phone;//销售电话
	private LinearLayout fragment_dlr_ll_service_phone;//售后电话
	private LinearLayout fragment_dlr_ll_help_phone;//救援电话
	/**
	 * The inner "ll_ll" rows are shown or hidden by initView; the hotline's inner row is also its
	 * tap target.
	 */
	private LinearLayout fragment_dlr_ll_ll_sale_phone;//销售电话
	private LinearLayout fragment_dlr_ll_ll_service_phone;//售后电话
	private LinearLayout fragment_dlr_ll_ll_help_phone;//救援电话
	private LinearLayout fragment_dlr_ll_ll_hot_phone;//热线电话
	
	private TextView fragment_dlr_tv_sale_phone;//销售电话
	private TextView fragment_dlr_tv_sale_phone_error;//销售电话报错
	private TextView fragment_dlr_tv_service_phone;//售后电话
	private TextView fragment_dlr_tv_service_phone_error;//售后电话报错
	private TextView fragment_dlr_tv_help_phone;//救援电话
	private TextView fragment_dlr_tv_help_phone_error;//救援电话报错
	private TextView fragment_dlr_tv_hot_phone;//热线电话
	
	private ImageView iv_back;
	
	/**
	 * Dealer data read by initView under the keys SALE_PHONE, SERV_PHONE, HELP_PHONE and
	 * ESP_SHOP_NO; changeData replaces it.
	 */
	private HashMap<String, String> hashMap;
	private String esp_shop_no;
	private String salePhone;
	private String servicePhone;
	private String helpPhone;
	private String hotPhone;
	
	/**
	 * Type codes that tell apart the three numbers of one shop, both in the report keys and in the
	 * arguments to DlrPhoneErrorTask.
	 */
	public static final String PHONE_TYPE_SALE = "1";
	public static final String PHONE_TYPE_SERV = "2";
	public static final String PHONE_TYPE_HELP = "3";
	/**
	 * Prefix of every DfnappConfig key that records a reported number for a shop, type and phone.
	 */
	public static final String DLR_LAST_UPDATED_DATE = "DLR_PHONE_ERROR";
	
	/**
	 * Type names matched by getPhone, each with its own built-in default number.
	 */
	private static final String SPIRIOR = "思铂睿";
	private static final String HOT_LINNE = "一键客服";
	
	/**
	 * Rows with ALLY_NO and VALUE_NAME entries that getPhone scans; when the list is null,
	 * getPhone falls back to its defaults.
	 */
	private ArrayList<HashMap<String, String>> list;
	
	public DialpanelDialog(Context context) {
		super(context, R.style.add_dialog);
	}

	public DialpanelDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * The map is read only later, in initView, and the hotline list loaded here is reused by every
	 * initView run.
	 */
	public DialpanelDialog(Context context, HashMap<String, String> hashMap) {
		this(context);
		this.context = context;
		this.hashMap = hashMap;
		// A tap outside the panel closes it.
		setCanceledOnTouchOutside(true);
		
		list = new SystemValueDownloadHelper(context).getSystemValueByValueType("厂家热线");
	}

	private View view;
	private LinearLayout.LayoutParams layoutParams;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent and attached through addContentView, so the width is set by the
		// MATCH_PARENT params below.
		view = LayoutInflater.from(context).inflate(R.layout.item_dial_panel, null);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addContentView(view, layoutParams);
		
		fragment_dlr_ll_sale_phone = (LinearLayout)view.findViewById(R.id.fragment_dlr_ll_sale_phone);//销售电话
		fragment_dlr_ll_service_phone = (LinearLayout)view.findViewById(R.id.fragment_dlr_ll_service_phone);//售后电话
		fragment_dlr_ll_help_phone = (LinearLayout)view.findViewById(R.id.fragment_dlr_ll_help_phone);//救援电话
		
		fragment_dlr_ll_ll_help_phone = (LinearLayout)view.findViewById(R.id.fragment_dlr_ll_ll_help_phone);//救援电话
		fragment_dlr_ll_ll_sale_phone = (LinearLayout)view.findViewById(R.id.fragment_dlr_ll_ll_sale_phone);//销售电话
		fragment_dlr_ll_ll_service_phone = (LinearLayout)view.findViewById(R.id.fragment_dlr_ll_ll_service_phone);//售后电话
		fragment_dlr_ll_ll_hot_phone = (LinearLayout)view.findViewById(R.id.fragment_dlr_ll_ll_hot_phone);//热线电话
		
		iv_back = (ImageView)view.findViewById(R.id.close);
		
		fragment_dlr_ll_sale_phone.setOnClickListener(this);
		fragment_dlr_ll_service_phone.setOnClickListener(this);
		fragment_dlr_ll_help_phone.setOnClickListener(this);
		fragment_dlr_ll_ll_hot_phone.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		
		fragment_dlr_tv_sale_phone = (TextView)view.findViewById(R.id.fragment_dlr_tv_sale_phone);//销售电话
		fragment_dlr_tv_sale_phone_error = (TextView)view.findViewById(R.id.fragment_dlr_tv_sale_phone_error);//销售电话报错
		fragment_dlr_tv_service_phone = (TextView)view.findViewById(R.id.fragment_dlr_tv_service_phone);//售后电话
		fragment_dlr_tv_service_phone_error = (TextView)view.findViewById(R.id.fragment_dlr_tv_service_phone_error);//售后电话报错
		fragment_dlr_tv_help_phone = (TextView)view.findViewById(R.id.fragment_dlr_tv_help_phone);//救援电话
		fragment_dlr_tv_help_phone_error = (TextView)view.findViewById(R.id.fragment_dlr_tv_help_phone_error);//救援电话报错
		
		fragment_dlr_tv_hot_phone = (TextView)view.findViewById(R.id.fragment_dlr_tv_hot_phone);//热线电话
		
		fragment_dlr_tv_sale_phone_error.setOnClickListener(this);
		fragment_dlr_tv_service_phone_error.setOnClickListener(this);
		fragment_dlr_tv_help_phone_error.setOnClickListener(this);
		// Must run after the lookups above, because initView writes into these views.
		initView();
	}
	
	private void initView() {
		// With a null map the fields keep their earlier values, which are null on the first run.
		if(hashMap != null) {
			salePhone = hashMap.get("SALE_PHONE");
			servicePhone = hashMap.get("SERV_PHONE");
			helpPhone = hashMap.get("HELP_PHONE");
			esp_shop_no = hashMap.get("ESP_SHOP_NO");
			hotPhone = fragment_dlr_tv_hot_phone.getText().toString();
		}
		
		DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(context);
		// 已上报的错误记录
		String keysalePhone = DLR_LAST_UPDATED_DATE + esp_shop_no + PHONE_TYPE_SALE + salePhone;
		String reported_salePhone = dfnappConfig.get(keysalePhone);
		
		
		String keyservicePhone = DLR_LAST_UPDATED_DATE + esp_shop_no + PHONE_TYPE_SERV + servicePhone;
		String reported_servicePhone = dfnappConfig.get(keyservicePhone);
		
		
		String keyhelpPhone = DLR_LAST_UPDATED_DATE + esp_shop_no + PHONE_TYPE_HELP + helpPhone;
		String reported_helpPhone = dfnappConfig.get(keyhelpPhone);
		// An error button is enabled only while no report is stored under its key.
		if(!TextUtils.isEmpty(reported_salePhone)) {
			fragment_dlr_tv_sale_phone_error.setEnabled(false);
		} else {
			fragment_dlr_tv_sale_phone_error.setEnabled(true);
		}
		if(!TextUtils.isEmpty(reported_servicePhone)) {
			fragment_dlr_tv_service_phone_error.setEnabled(false);
		} else {
			fragment_dlr_tv_service_phone_error.setEnabled(true);
		}
		if(!TextUtils.isEmpty(reported_helpPhone)) {
			fragment_dlr_tv_help_phone_error.setEnabled(false);
		} else {
			fragment_dlr_tv_help_phone_error.setEnabled(true);
		}
		// A row is shown only when its number is non-empty and is not the literal text "NULL".
		if(!TextUtils.isEmpty(helpPhone) && !"NULL".equals(helpPhone)) {
			fragment_dlr_ll_ll_help_phone.setVisibility(View.VISIBLE);
			fragment_dlr_tv_help_phone.setText(helpPhone);
		} else {
			fragment_dlr_ll_ll_help_phone.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(salePhone) && !"NULL".equals(salePhone)) {
			fragment_dlr_ll_ll_sale_phone.setVisibility(View.VISIBLE);
			fragment_dlr_tv_sale_phone.setText(salePhone);
		} else {
			fragment_dlr_ll_ll_sale_phone.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(servicePhone) && !"NULL".equals(servicePhone)) {
			fragment_dlr_ll_ll_service_phone.setVisibility(View.VISIBLE);
			fragment_dlr_tv_service_phone.setText(servicePhone);
		} else {
			fragment_dlr_ll_ll_service_phone.setVisibility(View.GONE);
		}
			// The hotline label is the string resource followed by the number from getPhone, and
			// that same number is dialed from the hotline row.
			hotPhone = getPhone(HOT_LINNE);
			fragment_dlr_tv_hot_phone.setText(context.getString(R.string.item_dlr_call_hot_phone)
					+ hotPhone);
	}
	
	/**
	 * 改变经销商信息
	 */
	public void changeData(HashMap<String, String> hashMap) {
		this.hashMap = hashMap;
		initView();
	}
	
	@Override
	public void onClick(View v) {
		// Row ids dial the current field values and error-label ids report them, so a changeData
		// call changes both targets.
		switch (v.getId()) {
		case R.id.close:
			//销毁dialog
			dismiss();
			break;
		case R.id.fragment_dlr_ll_sale_phone:
			UIHelper.callPhone(context, salePhone);
			break;
		case R.id.fragment_dlr_tv_sale_phone_error:
			phoneError(fragment_dlr_tv_sale_phone_error, esp_shop_no, PHONE_TYPE_SALE, salePhone);
			break;
		case R.id.fragment_dlr_ll_service_phone:
			UIHelper.callPhone(context, servicePhone);
			break;
		case R.id.fragment_dlr_tv_service_phone_error:
			phoneError(fragment_dlr_tv_service_phone_error, esp_shop_no, PHONE_TYPE_SERV, servicePhone);
			break;
		case R.id.fragment_dlr_ll_help_phone:
			UIHelper.callPhone(context, helpPhone);
			break;
		case R.id.fragment_dlr_tv_help_phone_error:
			phoneError(fragment_dlr_tv_help_phone_error, esp_shop_no, PHONE_TYPE_HELP, helpPhone);
			break;
		case R.id.fragment_dlr_ll_ll_hot_phone:
			UIHelper.callPhone(context, hotPhone);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Rebuilds the same key as initView and checks it again at tap time; if a report is stored, a
	 * toast is shown instead of starting the task, which receives the error label.
	 */
	private void phoneError(TextView tv_error, final String esp_shop_no, final String phone_type, final String phone) {
		DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(context);
		String key = DLR_LAST_UPDATED_DATE + esp_shop_no + phone_type + phone;
		String reported = dfnappConfig.get(key);
		
		if(TextUtils.isEmpty(reported)) {
			DlrPhoneErrorTask task = new DlrPhoneErrorTask(context, DfnApplication.getInstance(), esp_shop_no, 
					phone_type, phone, tv_error);
			task.execute();
		} else {
			UIHelper.showToast(context, "您已经反馈过错误了.");
		}
	}

	/**
	 * Starts from the built-in default for the type, then scans every row; each row whose ALLY_NO
	 * equals the type overwrites the result, so the last match wins. Example: for HOT_LINNE with
	 * rows (ALLY_NO "一键客服", VALUE_NAME "X") and (ALLY_NO "一键客服", VALUE_NAME "Y"), the result is
	 * "Y"; with no match it stays "400-555-0100".
	 */
	private String getPhone(String type) {
		String phone = "";
		if(SPIRIOR.equals(type)) {
			phone = "800-555-0100";
		} else if(HOT_LINNE.equals(type)) {
			phone = "400-555-0100";
		}
		if(list != null) {
			int size = list.size();
			for(int i = 0; i < size; i++) {
				HashMap<String, String> map = list.get(i);
				String ally_no = map.get("ALLY_NO");
				if(ally_no != null && ally_no.equals(type)) {
					phone = map.get("VALUE_NAME");
				}
			}
			return phone;
		} else {
			return phone;
		}
	}

}
