/*
 * Shows one saved favourite dealer, read from stored properties, with its name, address and up to
 * three phone numbers, each with an error-report button. Below it is a list of dealers loaded from
 * the local database; when the user is logged in, an async task is also started with the list's
 * adapter and list view. onCreateView inflates the layout and then runs initViews, initEvents and
 * init in that order. The favourite's map in hashMap is shared by setFavoriteDlr and onClick, and
 * unfavouriting sets it to null and deletes the stored copy. A non-empty DfnappConfig value under
 * a key built from the shop number, a type digit (1 sale, 2 service, 3 help) and the phone number
 * disables that phone's error button.
 */
package com.melretra.honda.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.ListViewAttationedDlrAdapter;
import com.melretra.honda.async.DlrPhoneErrorTask;
import com.melretra.honda.async.GetDlrAttationInfoTask1;
import com.melretra.honda.db.DlrDownloadHelper;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.DialpanelDialog;
import com.melretra.honda.ui.MainFragmentActivity;
import com.melretra.honda.utils.CommonUtil;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MyDlrFragment extends DfnBaseFragment implements View.OnClickListener {
	// 经销商模块
	@ViewInject(R.id.item_dlr_favorite)
	private CheckBox item_dlr_favorite;// 经销商的"收藏"
	@ViewInject(R.id.fragment_dlr_address)
	private LinearLayout fragment_dlr_address;//经销商的地址
	@ViewInject(R.id.fragment_dlr_tv_address)
	private TextView fragment_dlr_tv_address;//经销商的地址TextView
	@ViewInject(R.id.fragment_dlr_ll_help_phone)
	private LinearLayout fragment_dlr_ll_help_phone;//经销商的帮助电话
	@ViewInject(R.id.fragment_dlr_ll_sale_phone)
	private LinearLayout fragment_dlr_ll_sale_phone;//经销商的销售电话
	@ViewInject(R.id.fragment_dlr_ll_service_phone)
	private LinearLayout fragment_dlr_ll_service_phone;//经销商的服务电话
	@ViewInject(R.id.fragment_dlr_ll_ll_hot_phone)
	private LinearLayout fragment_dlr_ll_ll_hot_phone;//特约经销商呼叫中心电话的线性布局
	@ViewInject(R.id.fragment_dlr_ll_ll_sale_phone)
	private LinearLayout fragment_dlr_ll_ll_sale_phone;//经销商的销售电话线性布局
	@ViewInject(R.id.fragment_dlr_ll_ll_help_phone)
	private LinearLayout fragment_dlr_ll_ll_help_phone;//经销商的帮助电话线性布局
	@ViewInject(R.id.fragment_dlr_ll_ll_service_phone)
	private LinearLayout fragment_dlr_ll_ll_service_phone;//经销商的服务电话线性布局
	@ViewInject(R.id.fragment_dlr_ll_title)
	private LinearLayout fragment_dlr_ll_title;//经销商的标题
	@ViewInject(R.id.fragment_dlr_ll_info)
	private LinearLayout fragment_dlr_ll_info;//经销商的信息
	@ViewInject(R.id.fragment_dlr_modify)
	private TextView fragment_dlr_modify;//修改经销商
	@ViewInject(R.id.fragment_dlr_name)
	private TextView fragment_dlr_name;//经销商的名字
	@ViewInject(R.id.fragment_dlr_tv_help_phone)
	private TextView fragment_dlr_tv_help_phone;//经销商的帮助电话TextView
	@ViewInject(R.id.fragment_dlr_tv_help_phone_error)
	private TextView fragment_dlr_tv_help_phone_error;//经销商的帮助电话错误报告TextView
	@ViewInject(R.id.fragment_dlr_tv_sale_phone)
	private TextView fragment_dlr_tv_sale_phone;//经销商的销售电话TextView
	@ViewInject(R.id.fragment_dlr_tv_sale_phone_error)
	private TextView fragment_dlr_tv_sale_phone_error;//经销商的销售电话错误报告TextView
	@ViewInject(R.id.fragment_dlr_tv_service_phone)
	private TextView fragment_dlr_tv_service_phone;//经销商的服务电话TextView
	@ViewInject(R.id.fragment_dlr_tv_service_phone_error)
	private TextView fragment_dlr_tv_service_phone_error;//经销商的服务电话错误报告TextView
	@ViewInject(R.id.fragment_dlr_tv_hot_phone)
	private TextView fragment_dlr_tv_hot_phone;//特约经销商呼叫中心电话TextView
	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.back)
	private ImageView back;
	
	/**
	 * Favourite dealer's fields keyed by names such as ESP_SHOP_NO and SALE_PHONE; null when none
	 * is stored or after unfavouriting, and the error-report clicks check for null before reading
	 * it.
	 */
	private HashMap<String, String> hashMap;
	private DlrDownloadHelper dlrDownloadHelper;
	/**
	 * Replaced in initViews by the rows returned for an empty city code; the adapter built there
	 * holds that list.
	 */
	private ArrayList<HashMap<String, String>> lvData = new ArrayList<HashMap<String, String>>();// listview数组
	private ListViewAttationedDlrAdapter adapter;
	
	/**
	 * Handed to the list adapter; onDestroy dismisses it if it is showing and then drops the
	 * reference.
	 */
	private DialpanelDialog dialpanelDialog;

	/**
	 * Each call builds a fresh fragment with the tag stored under the argument key "tag".
	 */
	public synchronized static MyDlrFragment getInstance(String tag) {
		MyDlrFragment myFragment = new MyDlrFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		myFragment.setArguments(bundle);
		return myFragment;
	}

	/**
	 * Runs the framework onCreate, then logs the "tag" argument when arguments exist; nothing from
	 * it is kept in a field.
	 */
	public void onCretate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			String tag = bundle.getString("tag");
			Log.i("my", "onCretate  mCategory_id:" + tag);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_mydrl, null);
		// mContext and application must be set before initViews, which uses mContext for the
		// config and database helper and application for the login check.
		mContext=getActivity();
		application=DfnApplication.getInstance();
		initViews();
		initEvents();
		init();
		return mView;
	}
	
	/**
	 * 初始化收藏的服务店
	 */
	private void initFavoriteDlr(){
		// The map read here becomes the shared hashMap that later clicks read; a null result hides
		// the whole info block.
		hashMap = CommonUtil.getFavoriteDlrFromProperties(getActivity());
		setFavoriteDlr(hashMap);
		
	}
	/**
	 * 设置收藏的经销商
	 * @param hashMap
	 */
	private void setFavoriteDlr(HashMap<String, String> hashMap){
		// With no favourite only the outer info block is hidden; the phone rows and texts keep
		// whatever they last showed.
		if (hashMap==null) {
			fragment_dlr_ll_info.setVisibility(View.GONE);
		}else {
			fragment_dlr_ll_info.setVisibility(View.VISIBLE);
			String esp_shop_no = hashMap.get("ESP_SHOP_NO");
			String name = hashMap.get("ESP_SHOP_NAME");
			String address=hashMap.get("ESP_SHOP_ADDR");
			String helpPhone = hashMap.get("HELP_PHONE");
			String salePhone = hashMap.get("SALE_PHONE");
			String servicePhone = hashMap.get("SERV_PHONE");

			fragment_dlr_name.setText(name);
			fragment_dlr_tv_address.setText(address);
			
			// First pass: each outer phone row is shown only if its number is non-empty.
			if (TextUtils.isEmpty(helpPhone)) {
				fragment_dlr_ll_ll_help_phone.setVisibility(View.GONE);
			}else {
				fragment_dlr_ll_ll_help_phone.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(salePhone)) {
				fragment_dlr_ll_ll_sale_phone.setVisibility(View.GONE);
			}else {
				fragment_dlr_ll_ll_sale_phone.setVisibility(View.VISIBLE);
			}
			
			if (TextUtils.isEmpty(servicePhone)) {
				fragment_dlr_ll_ll_service_phone.setVisibility(View.GONE);
			}else {
				fragment_dlr_ll_ll_service_phone.setVisibility(View.VISIBLE);
			}
			
			// 判读是否报过错误电话
			DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(mContext);
			// Key example: shop number A1 and sale phone 123 give DLR_PHONE_ERRORA11123, where the
			// 1 before the number marks the sale type; a null number is concatenated as the text
			// null.
			String keysalePhone = "DLR_PHONE_ERROR"+ esp_shop_no+"1"+salePhone;
			String reported_salePhone = dfnappConfig.get(keysalePhone);

			String keyservicePhone = "DLR_PHONE_ERROR"+ esp_shop_no+"2"+servicePhone;
			String reported_servicePhone = dfnappConfig.get(keyservicePhone);

			String keyhelpPhone = "DLR_PHONE_ERROR"+ esp_shop_no+"3"+helpPhone;
			String reported_helpPhone = dfnappConfig.get(keyhelpPhone);

			// An error button is enabled only while no report is stored under its key.
			if (!TextUtils.isEmpty(reported_salePhone)) {
				fragment_dlr_tv_sale_phone_error.setEnabled(false);
			} else {
				fragment_dlr_tv_sale_phone_error.setEnabled(true);
			}
			if (!TextUtils.isEmpty(reported_servicePhone)) {
				fragment_dlr_tv_service_phone_error.setEnabled(false);
			} else {
				fragment_dlr_tv_service_phone_error.setEnabled(true);
			}
			if (!TextUtils.isEmpty(reported_helpPhone)) {
				fragment_dlr_tv_help_phone_error.setEnabled(false);
			} else {
				fragment_dlr_tv_help_phone_error.setEnabled(true);
			}
			
			// Second pass hides empty outer rows again, and for each non-empty number shows the
			// inner clickable row and writes the number that the dial clicks read back.
			if (TextUtils.isEmpty(helpPhone)) {
				fragment_dlr_ll_ll_help_phone.setVisibility(View.GONE);
			} else {
				fragment_dlr_ll_help_phone.setVisibility(View.VISIBLE);
				fragment_dlr_tv_help_phone.setText(helpPhone);
			}
			
			if (TextUtils.isEmpty(salePhone)) {
				fragment_dlr_ll_ll_sale_phone.setVisibility(View.GONE);
			} else {
				fragment_dlr_ll_sale_phone.setVisibility(View.VISIBLE);
				fragment_dlr_tv_sale_phone.setText(salePhone);
			}
			
			if (TextUtils.isEmpty(servicePhone)) {
				fragment_dlr_ll_ll_service_phone.setVisibility(View.GONE);
			} else {
				fragment_dlr_ll_service_phone.setVisibility(View.VISIBLE);
				fragment_dlr_tv_service_phone.setText(servicePhone);
			}
		}
	}
	/**
	 * Looks up every view, marks the favourite checkbox checked, shows the favourite, then builds
	 * the adapter over all local dealers. If logged in, the adapter and list view are given to
	 * GetDlrAttationInfoTask1 rather than the adapter being set on the list here.
	 */
	@Override
	protected void initViews() {
		fragment_dlr_address=(LinearLayout)mView.findViewById(R.id.fragment_dlr_address);
		fragment_dlr_tv_address=(TextView)mView.findViewById(R.id.fragment_dlr_tv_address);
		fragment_dlr_ll_help_phone=(LinearLayout)mView.findViewById(R.id.fragment_dlr_ll_help_phone);
		fragment_dlr_ll_sale_phone=(LinearLayout)mView.findViewById(R.id.fragment_dlr_ll_sale_phone);
		fragment_dlr_ll_service_phone=(LinearLayout)mView.findViewById(R.id.fragment_dlr_ll_service_phone);
		
		fragment_dlr_ll_ll_sale_phone=(LinearLayout)mView.findViewById(R.id.fragment_dlr_ll_ll_sale_phone);
		fragment_dlr_ll_ll_help_phone=(LinearLayout)mView.findViewById(R.id.fragment_dlr_ll_ll_help_phone);
		fragment_dlr_ll_ll_service_phone=(LinearLayout)mView.findViewById(R.id.fragment_dlr_ll_ll_service_phone);
		fragment_dlr_ll_ll_hot_phone=(LinearLayout)mView.findViewById(R.id.fragment_dlr_ll_ll_hot_phone);
		
		fragment_dlr_ll_title=(LinearLayout)mView.findViewById(R.id.fragment_dlr_ll_title);
		fragment_dlr_ll_info=(LinearLayout)mView.findViewById(R.id.fragment_dlr_ll_info);
		item_dlr_favorite=(CheckBox)mView.findViewById(R.id.item_dlr_favorite);
		// Starts checked because the dealer shown is the saved favourite; a click on it removes
		// the favourite.
		item_dlr_favorite.setChecked(true);
		fragment_dlr_modify=(TextView)mView.findViewById(R.id.fragment_dlr_modify);
		fragment_dlr_name=(TextView)mView.findViewById(R.id.fragment_dlr_name);
		fragment_dlr_tv_help_phone=(TextView)mView.findViewById(R.id.fragment_dlr_tv_help_phone);
		fragment_dlr_tv_help_phone_error=(TextView)mView.findViewById(R.id.fragment_dlr_tv_help_phone_error);
		fragment_dlr_tv_sale_phone=(TextView)mView.findViewById(R.id.fragment_dlr_tv_sale_phone);
		fragment_dlr_tv_sale_phone_error=(TextView)mView.findViewById(R.id.fragment_dlr_tv_sale_phone_error);
		fragment_dlr_tv_service_phone=(TextView)mView.findViewById(R.id.fragment_dlr_tv_service_phone);
		fragment_dlr_tv_service_phone_error=(TextView)mView.findViewById(R.id.fragment_dlr_tv_service_phone_error);
		fragment_dlr_tv_service_phone=(TextView)mView.findViewById(R.id.fragment_dlr_tv_service_phone);
		fragment_dlr_tv_hot_phone=(TextView)mView.findViewById(R.id.fragment_dlr_tv_hot_phone);
		back=(ImageView)mView.findViewById(R.id.back);
		// Must come after the lookups above, since setFavoriteDlr writes into those views.
		initFavoriteDlr();
		listView=(ListView)mView.findViewById(R.id.listView);
		dlrDownloadHelper = new DlrDownloadHelper(mContext);
		lvData = dlrDownloadHelper.getDlrByCityCode("");
		adapter = new ListViewAttationedDlrAdapter(mContext, lvData,R.layout.item_dlr, dialpanelDialog);
		if (application.isLogin()) {//判读是否登陆，登陆再显示
			GetDlrAttationInfoTask1 getMainInfoAsyncTask = new GetDlrAttationInfoTask1(
					mContext, application, adapter,listView);
			putAsyncTask(getMainInfoAsyncTask);
		}
	}

	@Override
	protected void initEvents() {
		// Every registered view routes to onClick, which dispatches on view id.
		fragment_dlr_address.setOnClickListener(this);
		fragment_dlr_ll_help_phone.setOnClickListener(this);
		fragment_dlr_ll_sale_phone.setOnClickListener(this);
		fragment_dlr_ll_service_phone.setOnClickListener(this);
		fragment_dlr_modify.setOnClickListener(this);
		fragment_dlr_tv_help_phone_error.setOnClickListener(this);
		fragment_dlr_tv_sale_phone_error.setOnClickListener(this);
		fragment_dlr_tv_service_phone_error.setOnClickListener(this);
		fragment_dlr_ll_title.setOnClickListener(this);
		fragment_dlr_name.setOnClickListener(this);
		back.setOnClickListener(this);
		item_dlr_favorite.setOnClickListener(this);
	}

	@Override
	protected void init() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			((MainFragmentActivity)getActivity()).backPressed();
			break;
		// Pushes a new DlrFragment with an empty tag onto the activity.
		case R.id.fragment_dlr_modify:
			((MainFragmentActivity)getActivity()).addFragment(DlrFragment.getInstance(""));
			break;
		case R.id.fragment_dlr_name:
			String content = hashMap.get("ESP_SHOP_DESR");
			String pic = hashMap.get("PIC");
			// A dealer with neither description nor picture gets a toast; otherwise the whole
			// favourite map goes to the detail screen.
			if (TextUtils.isEmpty(content) && TextUtils.isEmpty(pic)) {// 根据有无内容和图片显示出不同的提示信息
				UIHelper.showToast(mContext, R.string.item_dlr_error_detail_fail);
			} else {
				UIHelper.showDetailActivity(mContext, hashMap);
			}
			break;
		case R.id.item_dlr_favorite:
			// Only acts while a favourite exists: it clears the map, hides the info block through
			// setFavoriteDlr(null) and deletes the stored copy, so a second click does nothing.
			if (hashMap!=null) {
				UIHelper.showToast(mContext, "取消收藏成功.");
				hashMap=null;
				setFavoriteDlr(hashMap);
				CommonUtil.deleteFavoriteDlrFromProperties(mContext);
			}
			break;	
		case R.id.fragment_dlr_address:
			// Passes null for the second argument and the whole favourite map for the location.
			UIHelper.showInMap(getActivity(), null, hashMap);
			break;
		case R.id.fragment_dlr_ll_sale_phone:
			// Dials the number currently shown, which setFavoriteDlr wrote from SALE_PHONE.
			UIHelper.dialPhone(getActivity(), fragment_dlr_tv_sale_phone.getText().toString());
			break;
		case R.id.fragment_dlr_tv_sale_phone_error:
			if (hashMap!=null) {
				// Reports the sale number with type "1", matching the digit in the key checked in
				// setFavoriteDlr, and hands the error TextView to the task.
				putAsyncTask(new DlrPhoneErrorTask(getActivity(), application, hashMap.get("ESP_SHOP_NO").toString(), "1", hashMap.get("SALE_PHONE").toString(), fragment_dlr_tv_sale_phone_error));
			}
			break;
		case R.id.fragment_dlr_ll_service_phone:
			UIHelper.dialPhone(getActivity(), fragment_dlr_tv_service_phone.getText().toString());
			break;
		case R.id.fragment_dlr_tv_service_phone_error:
			if (hashMap!=null) {
				// Service number is reported with type "2", matching the service key digit.
				putAsyncTask(new DlrPhoneErrorTask(getActivity(), application, hashMap.get("ESP_SHOP_NO").toString(), "2", hashMap.get("SERV_PHONE").toString(), fragment_dlr_tv_service_phone_error));
			}
			break;
		case R.id.fragment_dlr_ll_help_phone:
			UIHelper.dialPhone(getActivity(), fragment_dlr_tv_help_phone.getText().toString());
			break;
		case R.id.fragment_dlr_tv_help_phone_error:
			if (hashMap!=null) {
				// Help number is reported with type "3", matching the help key digit.
				putAsyncTask(new DlrPhoneErrorTask(getActivity(), application, hashMap.get("ESP_SHOP_NO").toString(), "3", hashMap.get("HELP_PHONE").toString(), fragment_dlr_tv_help_phone_error));
			}
			break;
		case R.id.fragment_dlr_ll_ll_hot_phone:
			// Uses callPhone with mContext, unlike the other rows, which use dialPhone with the
			// activity.
			UIHelper.callPhone(mContext, fragment_dlr_tv_hot_phone.getText().toString());
			break;	
		default:
			break;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialpanelDialog != null &&dialpanelDialog.isShowing()) {
			dialpanelDialog.dismiss();
		}
		dialpanelDialog = null;
	}
	/**
	 * Re-checks the box on every visibility change because unfavouriting leaves it unchecked. When
	 * shown again, it re-reads the stored favourite and, if logged in, starts a new list task.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (item_dlr_favorite!=null) {
			item_dlr_favorite.setChecked(true);
		}
		if (!hidden) {
			initFavoriteDlr();
			if (application.isLogin()) {//判读是否登陆，登陆再显示
				GetDlrAttationInfoTask1 getMainInfoAsyncTask = new GetDlrAttationInfoTask1(
						mContext, application, adapter,listView);
				putAsyncTask(getMainInfoAsyncTask);
			}
		}
	}
}
