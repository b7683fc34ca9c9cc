/*
 * Shows the details of one points-exchange order, read from a String-to-String HashMap passed as
 * the intent extra "DATA". onCreate inflates the layout, injects the annotated views and registers
 * the screen with the application, then calls initViews. initViews builds the image options before
 * showData runs, because showData hands those options to the image loader. showData fills the
 * product, recipient, timeline and express fields, each with fallback text when the value is
 * empty. The right header icon closes the screen with RESULT_OK; the left one closes it without
 * setting a result.
 */
package com.melretra.honda.ui.point;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.db.R;
import com.melretra.honda.ui.DfnBaseFragmentActivity;
import com.melretra.honda.utils.StringUtils;

import java.util.HashMap;

public class PointOrderDetailActivity extends DfnBaseFragmentActivity {
	@ViewInject(R.id.header_htv_subtitle)
	TextView header_htv_subtitle;

	@ViewInject(R.id.header_layout_rightview_img)
	ImageView header_layout_rightview_img;


	@ViewInject(R.id.iv)
	ImageView iv;


	@ViewInject(R.id.tv_name)
	TextView tv_name;


	@ViewInject(R.id.tv_QUANTITY)
	TextView tv_QUANTITY;


	@ViewInject(R.id.tv_POINT)
	TextView tv_POINT;


	@ViewInject(R.id.tv_COLOR)
	TextView tv_COLOR;


	@ViewInject(R.id.point_order_name_tv)
	TextView point_order_name_tv;


	@ViewInject(R.id.point_order_phone_tv)
	TextView point_order_phone_tv;


	@ViewInject(R.id.point_order_addr_tv)
	TextView point_order_addr_tv;

	@ViewInject(R.id.point_order_postcode_tv)
	TextView point_order_postcode_tv;

	@ViewInject(R.id.point_order_submit_time_tv)
	TextView point_order_submit_time_tv;

	@ViewInject(R.id.point_order_send_time_tv)
	TextView point_order_send_time_tv;

	@ViewInject(R.id.point_order_comfirm_time_tv)
	TextView point_order_comfirm_time_tv;

	@ViewInject(R.id.point_order_recive_time_tv)
	TextView point_order_recive_time_tv;

	@ViewInject(R.id.point_order_express_number_tv)
	TextView point_order_express_number_tv;

	@ViewInject(R.id.point_order_express_company_tv)
	TextView point_order_express_company_tv;
	/**
	 * Image display settings, built once in initOptions and read by showData.
	 */
	private DisplayImageOptions options;

	/**
	 * Setting RESULT_OK before finish lets a caller that used startActivityForResult tell this
	 * exit apart from the back button.
	 */
	@OnClick(R.id.header_layout_rightview_img)
	void header_layout_rightview_img_onClick(View v){
		setResult(RESULT_OK);
		finish();
	}
	/**
	 * No setResult call is made here, so a waiting caller receives the platform default result
	 * (RESULT_CANCELED).
	 */
	@OnClick(R.id.header_layout_leftview_img)
	void back(View v){
		
		finish();
		
	}
	private HashMap<String,String> data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_activity_order_detail);
		// Injection must come before initViews, which writes to the injected TextViews and
		// ImageViews.
		ViewUtils.inject(this);
		DfnApplication.getInstance().addActivity(this);

		
		initViews();
		initEvents();
	};
	@SuppressWarnings("unchecked")
	@Override
	protected void initViews() {
		// Must run before showData, because displayImage is passed the options field.
		initOptions();
		// If the extra is absent, data is null and showData changes nothing, leaving the layout's
		// default texts.
		data = (HashMap<String, String>) getIntent().getSerializableExtra("DATA");
		showData();//显示数据
		
		header_htv_subtitle.setText(R.string.point_order_detail_title);
		header_layout_rightview_img.setVisibility(View.VISIBLE);
		header_layout_rightview_img.setImageResource(R.drawable.icon_point_account);
		

	}

	@Override
	protected void initEvents() {

	}

	@SuppressWarnings("deprecation")
	private void initOptions() {
		// Decode at full ARGB_8888 quality with the purgeable and input-shareable flags, which are
		// deprecated (hence the suppression), and cache each image in memory and on disk.
		BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
		decodingOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		decodingOptions.inPurgeable = true;
		decodingOptions.inInputShareable = true;
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).decodingOptions(decodingOptions)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}
	private void showData(){
		if(data != null)
		{
			/*IMAGE_URL 图片地址
			PROD_NAME 产品名称
			POINT 兑换积分
			QUANTITY 购买数量
			COLOR 颜色
			RECEIVER 收货人
			ADDRESS 地址
			TELPHONE 电话
			POSTCODE 邮编
			CREATE_DATE 提交时间
			DELIVER_DATE 发货时间
			CONFIRM_DATE 确认时间
			RECEIVE_DATE 收货时间
			EXPRESS_NO 物流号
			EXPRESS_COMPANY 物流公司*/
			String IMAGE_URL = data.get("IMAGE_URL");
			String PROD_NAME = data.get("PROD_NAME");
			String QUANTITY = data.get("QUANTITY");
			String POINT = data.get("POINT");
			String COLOR = data.get("COLOR");
			
			String RECEIVER = data.get("RECEIVER");
			String ADDRESS = data.get("ADDRESS");
			String TELPHONE = data.get("TELPHONE");
			String POSTCODE = data.get("POSTCODE");
			
			String CREATE_DATE = data.get("CREATE_DATE");
			String DELIVER_DATE = data.get("DELIVER_DATE");
			String CONFIRM_DATE = data.get("CONFIRM_DATE");
			String RECEIVE_DATE = data.get("RECEIVE_DATE");
			String EXPRESS_NO = data.get("EXPRESS_NO");
			String EXPRESS_COMPANY = data.get("EXPRESS_COMPANY");
			//显示商品图片
			ImageLoader.getInstance().displayImage(IMAGE_URL, iv, options);
			if(!StringUtils.isEmpty(PROD_NAME)){
				tv_name.setText(PROD_NAME);
			}
			// When the quantity is missing, the label keeps its prefix and suffix with no number
			// between them.
			if(!StringUtils.isEmpty(QUANTITY)){
				tv_QUANTITY.setText("数量:"+QUANTITY+"件");
			}else{
				tv_QUANTITY.setText("数量: 件");
			}
			
			// The value shown is the total cost, not the unit price: both strings go through
			// StringUtils.toInt and are multiplied, so QUANTITY "3" and POINT "100" display 300.
			if(!StringUtils.isEmpty(POINT)){
				int int_quanlity = StringUtils.toInt(QUANTITY);
				int int_price = StringUtils.toInt(POINT);
				int total = int_quanlity*int_price;
				tv_POINT.setText("积分:"+total);
			}else{
				tv_POINT.setText("积分:未知");
			}
				
			if(!StringUtils.isEmpty(COLOR)){
				tv_COLOR.setText("颜色:"+COLOR);
			}else{
				tv_COLOR.setText("颜色:未知");
			}
			if(!StringUtils.isEmpty(PROD_NAME)){
				tv_name.setText(PROD_NAME);
			}
			// Recipient, phone, address and postcode fall back to one placeholder text; the date
			// and express fields below use a different one.
			if(!StringUtils.isEmpty(RECEIVER)){
				point_order_name_tv.setText(RECEIVER);
			}else{
				point_order_name_tv.setText("暂无");
			}
			if(!StringUtils.isEmpty(TELPHONE)){
				point_order_phone_tv.setText(TELPHONE);
			}else{
				point_order_phone_tv.setText("暂无");
			}
			if(!StringUtils.isEmpty(ADDRESS)){
				point_order_addr_tv.setText(ADDRESS);
			}else{
				point_order_addr_tv.setText("暂无");
			}
			if(!StringUtils.isEmpty(POSTCODE)){
				point_order_postcode_tv.setText(POSTCODE);
			}else{
				point_order_postcode_tv.setText("暂无");
			}
			if(!StringUtils.isEmpty(CREATE_DATE)){
				point_order_submit_time_tv.setText(CREATE_DATE);
			}else{
				point_order_submit_time_tv.setText("暂无信息");
			}
			if(!StringUtils.isEmpty(DELIVER_DATE)){
				point_order_send_time_tv.setText(DELIVER_DATE);
			}else{
				point_order_send_time_tv.setText("暂无信息");
			}
			if(!StringUtils.isEmpty(CONFIRM_DATE)){
				point_order_comfirm_time_tv.setText(CONFIRM_DATE);
			}else{
				point_order_comfirm_time_tv.setText("暂无信息");
			}
			if(!StringUtils.isEmpty(RECEIVE_DATE)){
				point_order_recive_time_tv.setText(RECEIVE_DATE);
			}else{
				point_order_recive_time_tv.setText("暂无信息");
			}
			if(!StringUtils.isEmpty(EXPRESS_NO)){
				point_order_express_number_tv.setText(EXPRESS_NO);
			}else{
				point_order_express_number_tv.setText("暂无信息");
			}
			if(!StringUtils.isEmpty(EXPRESS_COMPANY)){
				point_order_express_company_tv.setText(EXPRESS_COMPANY);
			}else{
				point_order_express_company_tv.setText("暂无信息");
			}
		}

	}
}
