/*
 * Lists point gifts in a pull-to-refresh grid and lets the user narrow them by the class code from
 * the "DATA" extra, a typed product name and conditions chosen in a PointGiftQueryCondition popup.
 * All filters build up in typeData, which every GetPointGiftTask sends. The tasks share one data
 * list, adapter, grid and footer view. The first load, searches, confirmed conditions and
 * pull-down pass 0 as the last argument, while pull-up passes 1. Tapping a gift opens
 * PointGiftDetailActivity with its map, and a RESULT_OK from there closes this list too.
 */
package com.melretra.honda.ui.point;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.pointadapter.ListViewPointGiftAdapter;
import com.melretra.honda.async.pointasync.GetPointGiftTask;
import com.melretra.honda.db.R;
import com.melretra.honda.ui.DfnBaseFragmentActivity;
import com.melretra.honda.view.pointview.PointGiftQueryCondition;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gets the chosen filters back from the condition popup through queryConditionConfirmed.
 */
public class PointGiftListActivity extends DfnBaseFragmentActivity implements PointGiftQueryCondition.OnQueryConditionConfirmListener {

	@ViewInject(R.id.header_htv_subtitle)
	TextView header_htv_subtitle;
	
	@ViewInject(R.id.point_activity_gift_conditions_ll)
	LinearLayout point_activity_gift_conditions_ll;

	@ViewInject(R.id.point_activity_gift_input)
	EditText point_activity_gift_input;
	
	@ViewInject(R.id.iv_search)
	ImageView iv_search;
	
	@ViewInject(R.id.header_layout_rightview_img)
	ImageView header_layout_rightview_img;
	
	@ViewInject(R.id.gridView)
	PullToRefreshGridView gridView;
	
	private View lv_footer;
	
	private ListViewPointGiftAdapter myAdapter;
	/**
	 * The popup and its condition view are created on the first tap and reused afterwards.
	 */
	private PopupWindow popupWindow;
	
	private PointGiftQueryCondition pointGiftQueryCondition;
	public static int lastId = 0;

	// 要加载的数据
	private ArrayList<HashMap<String, String>> typeList;
	/**
	 * Filters kept across requests; keys are only added or overwritten, never removed, so the
	 * class code and earlier conditions stay in effect for later searches and refreshes.
	 */
	private HashMap<String,String> typeData = new HashMap<String, String>();
	/**
	 * The same list backs the adapter and is handed to every task.
	 */
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	@OnClick(R.id.back)
	void back(View view) {
		finish();
	}
	@OnClick(R.id.header_layout_rightview_img)
	void header_layout_rightview_img_onClick(View view){
		// Unlike the detail screen's header icon, this one finishes without setting a result.
		finish();
	}

	@OnClick(R.id.point_activity_gift_conditions_ll)
	void point_activity_gift_conditions_ll(View view) {
		
		if (popupWindow == null) {
			// Width is the conditions bar plus 80 px, e.g. a 400 px bar gives a 480 px popup.
			popupWindow = new PopupWindow(point_activity_gift_conditions_ll.getWidth()+80, LayoutParams.WRAP_CONTENT);
			// The type list from the "LIST" extra is captured when the popup is first built.
			pointGiftQueryCondition = new PointGiftQueryCondition(this, typeList);
			pointGiftQueryCondition.setOnQueryConfidionConfirmListener(this);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setContentView(pointGiftQueryCondition);
			// A background drawable is set so touches outside the focusable popup can dismiss it.
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		}
		popupWindow.showAsDropDown(point_activity_gift_conditions_ll);
	}

	// 搜索
	@OnClick(R.id.iv_search)
	void iv_search(View view) {
		if (popupWindow!= null) {
			popupWindow.dismiss();
		}
		// The name is read fresh each time; an empty box overwrites any earlier name with an empty
		// string.
		String PRODUCT_NAME = point_activity_gift_input.getText().toString().trim();
		typeData.put("PRODUCT_NAME", PRODUCT_NAME);
		GetPointGiftTask getPointGiftTak = new GetPointGiftTask(PointGiftListActivity.this, gridView, lv_footer, myAdapter, data, 0);
		getPointGiftTak.setRequestData(typeData);
		putAsyncTask(getPointGiftTak);
	}
	
	//点击具体礼品，跳转到详情界面
	@OnItemClick(R.id.gridView)
	void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
		@SuppressWarnings("unchecked")
		HashMap<String, String> gift = (HashMap<String, String>) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this,PointGiftDetailActivity.class);
		intent.putExtra("DATA", gift);
		// Request code 99 is not checked; only the result code matters.
		startActivityForResult(intent, 99);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// RESULT_OK from any child, such as the detail screen's header icon or commit flow, closes
		// the list.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_activity_gift);
		ViewUtils.inject(this);
		DfnApplication.getInstance().addActivity(this);
		
		initViews();
		initEvents();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initViews() {
		
		typeList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("LIST");
		HashMap<String,String> types = (HashMap<String, String>) getIntent().getSerializableExtra("DATA");
		if (types != null) {
			String CLASS_CODE= types.get("CLASS_CODE");
			// The class code is stored under the key CLASS_NAME in the request filters.
			typeData.put("CLASS_NAME", CLASS_CODE);
		}
	    header_htv_subtitle.setText(R.string.point_gift_title);
		header_layout_rightview_img.setVisibility(View.VISIBLE);
		header_layout_rightview_img.setImageResource(R.drawable.icon_point_account);
		
		myAdapter = new ListViewPointGiftAdapter(this, data);
		gridView.setAdapter(myAdapter);
		
		// The (true, false) proxy sets the pull-down labels; (false, true) below sets the pull-up
		// labels.
		ILoadingLayout startLabels = gridView.getLoadingLayoutProxy(true, false);  
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示  
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时  
		startLabels.setReleaseLabel("松开刷新...");// 下拉达到一定距离时，显示的提示  
		  
		ILoadingLayout endLabels = gridView.getLoadingLayoutProxy(false, true);  
		endLabels.setPullLabel("加载更多...");// 刚上拉时，显示的提示  
		endLabels.setRefreshingLabel("正在刷新加载...");// 刷新时  
		endLabels.setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示  
		
		// The footer is inflated before the first task, which receives it.
		lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		// 在线程中去请求网络。
		GetPointGiftTask getPointGiftTak = new GetPointGiftTask(this, gridView, lv_footer, myAdapter, data, 0);
		getPointGiftTak.setRequestData(typeData);
		putAsyncTask(getPointGiftTak);
	}
	
	@Override
	protected void initEvents() {
		// Set a listener to be invoked when the list should be refreshed.
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// The last-updated label shows the current date and time with abbreviated names.
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_SHOW_YEAR
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				GetPointGiftTask getPointGiftTak = new GetPointGiftTask(PointGiftListActivity.this, gridView, lv_footer, myAdapter, data, 0);
				getPointGiftTak.setRequestData(typeData);
				putAsyncTask(getPointGiftTak);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_SHOW_YEAR
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				GetPointGiftTask getPointGiftTak = new GetPointGiftTask(PointGiftListActivity.this, gridView, lv_footer, myAdapter, data, 1);
				getPointGiftTak.setRequestData(typeData);
				putAsyncTask(getPointGiftTak);
			}
		});
	}

	// 查询条件确认后的回调方法。
	@Override
	public void queryConditionConfirmed(HashMap<String,String> queryData) {
		// 进行数据查询。
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		String PRODUCT_NAME = point_activity_gift_input.getText().toString().trim();
		// Conditions are merged first, then PRODUCT_NAME is overwritten with the text box, so the
		// box wins over any name in queryData.
		typeData.putAll(queryData);
		typeData.put("PRODUCT_NAME", PRODUCT_NAME);
		GetPointGiftTask getPointGiftTak = new GetPointGiftTask(PointGiftListActivity.this, gridView, lv_footer, myAdapter, data, 0);
		getPointGiftTak.setRequestData(typeData);
		putAsyncTask(getPointGiftTak);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(popupWindow!= null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		// The popup reference is dropped after dismissal.
		popupWindow = null;
	}
}
