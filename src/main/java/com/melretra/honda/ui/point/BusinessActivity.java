/*
 * Screen for choosing between two business types, shown on two buttons. On creation it starts
 * GetLookupTypeTask, whose callback labels the buttons from the first two returned rows and saves
 * their codes in preferences. A click stores the chosen code, opens PointPersonActivity and closes
 * this screen.
 */
package com.melretra.honda.ui.point;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretra.honda.DfnApplication;
import com.melretra.honda.async.GetLookupTypeTask;
import com.melretra.honda.db.R;
import com.melretra.honda.listener.PointCallbackListener;
import com.melretra.honda.ui.DfnBaseFragmentActivity;
import com.melretra.honda.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p/>
 * Description: 专营-选择业务种别
 * <p/>
 */
public class BusinessActivity extends DfnBaseFragmentActivity implements View.OnClickListener,
																		 PointCallbackListener {

	private LinearLayout backLayout; //回退按钮
	private TextView titleTv;  //页面title
	private Button btn_business_sale,btn_business_aftersale;  //销售，售后
	/**
	 * Filled only by OnCallBackClicked, so both stay null until the lookup has returned at least
	 * two rows.
	 */
	private String saleCode,aftersaleCode;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business);
		//添加本类到activity容器中
		DfnApplication.getInstance().addActivity(this);
		//加载数据
		loadData();
		initViews();
		initEvents();


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DfnApplication.getInstance().deleteActivity(this);
	}

	@Override
	protected void initViews() {
		//init data
		String title = getResources().getString(R.string.business_title);
		//find views,set views
		backLayout = (LinearLayout)findViewById(R.id.header_layout_leftview_container);
		titleTv = (TextView)findViewById(R.id.header_htv_subtitle);

		titleTv.setText(title);
		backLayout.setVisibility(View.GONE);

		btn_business_sale = (Button)findViewById(R.id.btn_business_sale);
		btn_business_aftersale =  (Button)findViewById(R.id.btn_business_aftersale);
	}

	@Override
	protected void initEvents() {
		btn_business_sale.setOnClickListener(this);
		btn_business_aftersale.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this,PointPersonActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		switch (v.getId()){
			case R.id.btn_business_sale:
				// The chosen code is saved under bussiness_type in the business_key file; both
				// cases then share the same navigation below.
				SharedPreferencesUtils.writeString(this,"business_key","bussiness_type",saleCode,MODE_PRIVATE);
				break;
			case R.id.btn_business_aftersale:
				SharedPreferencesUtils.writeString(this, "business_key", "bussiness_type", aftersaleCode, MODE_PRIVATE);
				break;
		}

		startActivity(intent);
		//页面跳转-动画效果
		overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
		//关闭当前页面
		finish();
	}

	private void loadData() {
		GetLookupTypeTask getLookupTypeTask = new GetLookupTypeTask(this,application);
		getLookupTypeTask.execute();
	}

	@Override
	public void OnCallBackClicked(Object... params) {
		if(params != null){
			ArrayList<HashMap<String, String>> returnListDatas = (ArrayList<HashMap<String, String>>) params[0];
			// At least two rows are needed: row 0 labels the sale button and row 1 the after-sale
			// button. With three rows the third is ignored, and with one row nothing changes.
			if (returnListDatas != null && returnListDatas.size() > 1) {
				HashMap<String, String> map1 = returnListDatas.get(0);
				HashMap<String, String> map2 = returnListDatas.get(1);
				btn_business_sale.setText(map1.get("LOOKUP_VALUE_NAME"));
				btn_business_aftersale.setText(map2.get("LOOKUP_VALUE_NAME"));

				//销售
				saleCode = map1.get("LOOKUP_VALUE_CODE");
				//售后
				aftersaleCode = map2.get("LOOKUP_VALUE_CODE");

				//销售
				SharedPreferencesUtils.writeString(this, "business_key", "saleCode", saleCode, MODE_PRIVATE);
				//售后
				SharedPreferencesUtils.writeString(this, "business_key", "aftersaleCode", aftersaleCode, MODE_PRIVATE);
			}
		}
	}

}
