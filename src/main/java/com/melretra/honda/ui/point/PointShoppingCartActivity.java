/*
 * Shows the points shopping cart as a pull-to-refresh list. The adapter gets the shared
 * shoppingCartList together with the pay area and the header checkbox. Every load is a
 * GetPointShoppingCartTask started through putAsyncTask with that same list, adapter, footer view
 * and checkbox, passing flag 0 on onResume and pull-down, and flag 1 on pull-up. The screen closes
 * when any child activity returns RESULT_OK.
 */
package com.melretra.honda.ui.point;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.pointadapter.ListViewPointShoppingCartAdapter;
import com.melretra.honda.async.pointasync.GetPointShoppingCartTask;
import com.melretra.honda.db.R;
import com.melretra.honda.ui.DfnBaseFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *  购物车
 *
 */
public class PointShoppingCartActivity extends DfnBaseFragmentActivity{
	// 标题
	@ViewInject(R.id.header_htv_subtitle)
	TextView header_htv_subtitle;
	
	@ViewInject(R.id.listView)
	PullToRefreshListView listView;
	
	@ViewInject(R.id.header_layout_rightview_cb)
	CheckBox header_layout_rightview_cb;
	
	@ViewInject(R.id.shopping_cart_pay_ll)
	LinearLayout shopping_cart_pay_ll;
	
	// 列表底部视图
	private View lv_footer;

	private ListViewPointShoppingCartAdapter myAdapter;
	
	/**
	 * Static, so one value is shared by every instance of this activity for the life of the
	 * process.
	 */
	public static int lastId = 0;
	/**
	 * Created at declaration, so the adapter and every task receive this same list object.
	 */
	private ArrayList<HashMap<String, String>> shoppingCartList = new ArrayList<HashMap<String,String>>();
	
	@OnClick(R.id.header_ibtn_back)
	void back(View v) {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.point_activity_shopping_cart);
		// 注入控件
		ViewUtils.inject(this);
		DfnApplication.getInstance().addActivity(this);
		
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		//显示标题
		header_htv_subtitle.setText(R.string.point_shopping_cart_title);
		
		// 设置右边的CheckBox显示
		header_layout_rightview_cb.setVisibility(View.VISIBLE);
		
		// Inflated with no parent and handed to each task along with the list view.
		lv_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		
		// 加载ListView数据
		myAdapter = new ListViewPointShoppingCartAdapter(this, shoppingCartList);
		// The adapter receives the pay area and the header checkbox before it is attached to the
		// list.
		myAdapter.setShopping_cart_pay_ll(shopping_cart_pay_ll);
		myAdapter.setHeader_layout_rightview_cb(header_layout_rightview_cb);
		
		listView.setAdapter(myAdapter);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 更新头文件更新时间信息
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_SHOW_YEAR
								| DateUtils.FORMAT_ABBREV_ALL);
				// Before the load starts, the header shows the refresh time with date, year and
				// abbreviated names.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// 运行异步Task
				GetPointShoppingCartTask getPointShoppingCartTak = new GetPointShoppingCartTask(
						PointShoppingCartActivity.this, listView, lv_footer, myAdapter,
						shoppingCartList, 0, header_layout_rightview_cb);
				putAsyncTask(getPointShoppingCartTak);
			}
			
			/**
			 * 向上提拉刷新内容
			 */
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_SHOW_YEAR
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-up passes 1 where pull-down and onResume pass 0; otherwise the task is
				// built the same way.
				GetPointShoppingCartTask getPointShoppingCartTak = new GetPointShoppingCartTask(
						PointShoppingCartActivity.this, listView, lv_footer, myAdapter,
						shoppingCartList, 1, header_layout_rightview_cb);
				putAsyncTask(getPointShoppingCartTak);
			}
		});
	}

	@Override
	protected void initEvents() {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, so the first load comes from here rather than from a
		// pull gesture.
		GetPointShoppingCartTask getPointShoppingCartTak = new GetPointShoppingCartTask(
				PointShoppingCartActivity.this, listView, lv_footer, myAdapter,
				shoppingCartList, 0, header_layout_rightview_cb);
		putAsyncTask(getPointShoppingCartTak);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any child returning RESULT_OK closes the cart.
		if(resultCode == RESULT_OK){
			finish();
		}
	}
}
