/*
 * Shows the detail page of a points gift and lets the user add it to the cart or redeem it. The
 * gift comes as a map in the "DATA" extra, or, when "needQuery" is "1", is fetched by
 * GetPointGiftDetailTask, whose first result replaces giftItem. renewViews then fills the views
 * and splits the COLOR field into options, which PointSelectDialog offers and onItemSelected
 * stores in selectedItem. The cart button sends the quantity and color through
 * AddPointGiftIntoShoppingCarTask, and redeeming opens PointWebviewActivity for a result. onCreate
 * must inject views and build the image options before initViews, because renewViews uses both.
 */
package com.melretra.honda.ui.point;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.async.pointasync.AddPointGiftIntoShoppingCarTask;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.PointSelectDialog;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.type.point.PointUserInfo;
import com.melretra.honda.ui.DfnBaseFragmentActivity;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 积分豪礼礼品详情
 */
public class PointGiftDetailActivity extends DfnBaseFragmentActivity implements PointSelectDialog.OnItemSelected{
	@ViewInject(R.id.commit)
	TextView commit;
	@ViewInject(R.id.putintoshopping_cart)
	ImageView putintoshopping_cart;
	/**
	 * Gift fields keyed by server names. The cart and commit handlers read its KEY_ID, so it must
	 * be filled before either button is used.
	 */
	private HashMap<String, String> giftItem;
	@ViewInject(R.id.point_activity_gift_detail_iv)
	ImageView point_activity_gift_detail_iv;
	@ViewInject(R.id.header_layout_rightview_img)
	ImageView header_layout_rightview_img;
	@ViewInject(R.id.product_name)
	TextView product_name;
	@ViewInject(R.id.point)
	TextView point;
	@ViewInject(R.id.specification)
	TextView specification;
	@ViewInject(R.id.type)
	TextView type;
	@ViewInject(R.id.describe)
	TextView describe;
	@ViewInject(R.id.count)
	TextView count;
	@ViewInject(R.id.shopping_cart)
	ImageView shopping_cart;
	@ViewInject(R.id.color_fl)
	FrameLayout color_fl;
	@ViewInject(R.id.color_text)
	TextView color_text;
	@ViewInject(R.id.color_tv)
	TextView color_tv;
	@ViewInject(R.id.count_et)
	EditText count_et;
	@ViewInject(R.id.unit)
	TextView unit;
	@ViewInject(R.id.header_htv_subtitle)
	TextView header_htv_subtitle;
	private DisplayImageOptions options;
	/**
	 * Color options split from the gift's COLOR field. It stays null when the gift has no color,
	 * and color_fl then shows a toast instead of the dialog.
	 */
	private String[] string;
	private PointSelectDialog pointSelectDialog;
	/**
	 * renewViews defaults this to the first option. While it is null, an empty COLOR is sent to
	 * the cart.
	 */
	private String selectedItem;// 选择的颜色
	
	@OnClick(R.id.shopping_cart)
	void shopping_cart(View v) {
		Intent intent = new Intent(this, PointShoppingCartActivity.class);
		startAnimActivity(intent);
		DfnApplication.getInstance().isShowingActivity(PointShoppingCartActivity.class.getSimpleName());
	}
	/** 提交兑换 **/
	@OnClick(R.id.commit)
	void commit(View v) {
		

		if (giftItem != null) {
			HashMap<String, String> param = new HashMap<String, String>();
			// Only the gift's id travels to the web page, renamed from KEY_ID to PROD_ID.
			param.put("PROD_ID", giftItem.get("KEY_ID"));
			Intent intent = new Intent(this, PointWebviewActivity.class);
			intent.putExtra("TITLE", getString(R.string.point_commit_title));
			intent.putExtra("URL_TYPE",
					"ASSET_URL_COMMIT");
			intent.putExtra("GIFTDATA", param);
			startActivityForResult(intent, 98);
		}
		

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, not request code 98, so any RESULT_OK returned to this
		// activity closes it.
		switch (resultCode) {
		case RESULT_OK:
			// Passes the success on to whichever screen opened this one.
			setResult(RESULT_OK);
			finish();
			
			break;
		case RESULT_CANCELED:
			break;

		default:
			break;
		}
	}
	
	/** 加入购物车 **/
	@OnClick(R.id.putintoshopping_cart)
	void putintoshopping_cart(View v) {
		
		String countStr = count_et.getText().toString().trim();
		// Empty input or a quantity below 1 is rejected. The trimmed text goes to the server as
		// QUANTITY. renewViews starts the field at "1".
		if (StringUtils.isEmpty(countStr) || StringUtils.toInt(countStr) < 1) {
			UIHelper.showToast(application, "请输入数量,最少为1."); 
		} else {
			// Defaults to empty so the request map always carries a COLOR entry, even for gifts
			// without colors.
			String COLOR = "";
			if(selectedItem != null){
				COLOR = selectedItem.toString();
			}
			HashMap<String, String> addIItem = new HashMap<String, String>();
			addIItem.put("PRODUCT_ID", giftItem.get("KEY_ID"));
			// The employee id and code come from the PointUserInfo singleton for this context.
			addIItem.put("EMPLOYEE_ID", PointUserInfo.getInstance(this).getKEY_ID());
			addIItem.put("EMPLOYEE_CODE", PointUserInfo.getInstance(this).getEMPLOEE_CODE());
			
			addIItem.put("QUANTITY", countStr);
			addIItem.put("COLOR", COLOR);
			AddPointGiftIntoShoppingCarTask addPointGiftIntoShoppingCarTak = new AddPointGiftIntoShoppingCarTask(
					this, addIItem);
			addPointGiftIntoShoppingCarTak.execute();
		}
		
	}

	@OnClick(R.id.color_fl)
	void color_fl(View v) {
		if(string != null && string.length>0){
			// The dialog is built on the first tap with the current options and is reused on later
			// taps.
			if(pointSelectDialog == null){
				pointSelectDialog = new PointSelectDialog(this, string);
				pointSelectDialog.setOnItemSelected(this);
			}
			pointSelectDialog.show();
		}else{
			UIHelper.showToast(this, "没有更多颜色了!"); 
		}
		
	}

	@OnClick(R.id.common_form_fl_back)
	void back(View v) {
		finish();
	}
	@OnClick(R.id.header_layout_rightview_img)
	void header_layout_rightview_img_onClick(View v){
		// The header icon returns RESULT_OK, just like a completed redemption.
		setResult(RESULT_OK);
		finish();
	}  


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_activity_gift_detail);
		/** 依赖注入 */
		ViewUtils.inject(this);
		DfnApplication.getInstance().addActivity(this); 
		initImageLoader();
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		header_htv_subtitle.setText(R.string.point_gift_detail_title);
		header_layout_rightview_img.setVisibility(View.VISIBLE);
		header_layout_rightview_img.setImageResource(R.drawable.icon_point_account);
		String  needQuery = getIntent().getStringExtra("needQuery");
		giftItem = (HashMap<String, String>) getIntent().getSerializableExtra("DATA");
		// With no "needQuery" the passed map is shown as is. With "1" the server is queried first.
		// With any other value nothing is filled in.
		if(needQuery == null){
			renewViews();
		}else{
			if("1".equals(needQuery)){
				// In query mode the passed map must hold PROD_ID, and a null map throws here. The
				// id is sent to the server as KEY_ID.
				String KEY_ID = giftItem.get("PROD_ID");
				GetPointGiftDetailTask  getPointGiftDetailTask = new GetPointGiftDetailTask(KEY_ID);
				// The task is handed to the base activity, which runs it and later calls
				// renewViews from onPostExecute.
				putAsyncTask(getPointGiftDetailTask);
			}
		}
	}

	private void renewViews() {
		
		if (giftItem != null) {
			String IMAGE_URL = giftItem.get("IMAGE_URL"); 
			String QUANTITY = giftItem.get("QUANTITY");// 兑换数量
			if (StringUtils.isEmpty(QUANTITY))
				QUANTITY = "1";
			String PRODUCT_NAME = giftItem.get("PRODUCT_NAME");// 产品名称
			// The gift's CLASS_NAME field holds a category code. It is matched against the
			// application-wide giftTypesList, and the label falls back to "全部" when the list is
			// null or nothing matches. Example: a value of "A01" and an entry with CLASS_CODE
			// "A01" display that entry's CLASS_NAME.
			String CLASS_CODE = giftItem.get("CLASS_NAME"); // 产品分类编码
			String CLASS_NAME = "全部";
			if (DfnApplication.getInstance().giftTypesList != null) {
				int size = DfnApplication.getInstance().giftTypesList.size();
				for (int i = 0; i < size; i++) {
					HashMap<String, String> typeItem = DfnApplication.getInstance().giftTypesList
							.get(i);
					// equals is called on the list entry's CLASS_CODE, so an entry lacking that
					// key throws.
					if (typeItem.get("CLASS_CODE").equals(CLASS_CODE)) {
						CLASS_NAME = typeItem.get("CLASS_NAME");
						break;
					}
				}
			}

			String SPECIFICATION = giftItem.get("SPECIFICATION");// 产品规格
			String PRICE = giftItem.get("PRICE");// 产品价格
			String P_DESC = giftItem.get("P_DESC");// 产品描述
			String UNIT = giftItem.get("UNIT");// 单位
			String COLOR = giftItem.get("COLOR");// 颜色
			if (COLOR != null) {
				// Full-width commas are normalised, so "红，蓝" later splits into "红" and "蓝".
				COLOR = COLOR.replaceAll("，", ",");
			}
			
			
			ImageLoader.getInstance().displayImage(IMAGE_URL,
					point_activity_gift_detail_iv, options);
			product_name.setText(PRODUCT_NAME);
			// String concatenation turns a missing PRICE into the text "null".
			point.setText("兑换积分:" + PRICE + "分");
			specification.setText("产品规格:" + SPECIFICATION);
			type.setText("产品分类:" + CLASS_NAME);
			describe.setText(P_DESC);
			count.setText("兑换数量:" + QUANTITY);
			// The editable quantity always restarts at "1", while count shows the record's
			// QUANTITY.
			count_et.setText("1");
			unit.setText(UNIT);
			if(!StringUtils.isEmpty(COLOR)){
				// A COLOR of only "," splits into an empty array, and the length check then leaves
				// selectedItem unchanged.
				string = COLOR.split(",");
				if(string != null && string.length>0){
					selectedItem = string[0];
					color_tv.setText(selectedItem);
				}	
			}
			
		}
	}

	@Override
	protected void initEvents() {

	}


	private void initImageLoader() {
		/** 优化图片显示 */
		BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
		// ARGB_8888 keeps full colour at four bytes per pixel. The purgeable and shareable flags
		// let the decoder release and share bitmap memory.
		decodingOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		decodingOptions.inPurgeable = true;
		decodingOptions.inInputShareable = true;

		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				// 设定内存缓存
				.cacheOnDisk(true)
				// 设定SD卡缓存
				.decodingOptions(decodingOptions)
				// 设置图片解码参数
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				// 设置图片色彩模式
				.build();
	}

	@Override
	public void onItemSelected(String item) {
		// Called by PointSelectDialog when the user picks a color. The choice is used by the next
		// add-to-cart.
		selectedItem = item;
		color_tv.setText(selectedItem);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog while it is still showing stops it from outliving its destroyed
		// activity window.
		if(pointSelectDialog != null && pointSelectDialog.isShowing()){
			pointSelectDialog.dismiss();
		}
	}
	/**=================================获取礼品详情[开始]=============================**/
	public class GetPointGiftDetailTask extends
			AsyncTask<Void, Void, HashMap> {
		private ServiceConfigBean mServiceConfigBean;
		/**
		 * Holds the parsed server list. Only its first element is used.
		 */
		private ArrayList<HashMap<String, String>> mLvData = new ArrayList<HashMap<String,String>>();

		// 需要后台查询的数据
		private HashMap<String, String> queryData = new HashMap<String, String>();
		// 向服务器post的数据
		private HashMap<String, Object> params = new HashMap<String, Object>();
		// 服务器返回的数据
		private HashMap<String, Object> resultData = new HashMap<String, Object>();

		private final String TAG = GetPointGiftDetailTask.class.getSimpleName();

		private DfnApplication mApplication;

		public GetPointGiftDetailTask(String PROD_ID) {
			mApplication = DfnApplication.getInstance();
			queryData.put("KEY_ID", PROD_ID);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// queryData holds only the gift id, which becomes the body posted by openSend.
			if (queryData != null)
				params.putAll(queryData);

			mServiceConfigBean = new ServiceConfigBean("2001", "20010030");
			showLoadingDialog("正在加载中...");
		}

		@Override
		protected HashMap doInBackground(Void... params) {

			try {
				DfnAppHttpClient hc = new DfnAppHttpClient(
						PointGiftDetailActivity.this, mApplication);
				// openSend supplies the whole result map. On an exception the existing map is kept
				// and marked with return_type 3.
				resultData = hc.openSend(this.params, mServiceConfigBean);
			} catch (Exception e) {
				resultData.put("return_type", 3);
				Logger.e(TAG, "", e);
			}
			Log.e(TAG, "获取礼品列表接口返回值："+resultData.toString());
			return resultData;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(HashMap result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			try {
				final int return_type = StringUtils.toInt(result
						.get("return_type"));
				// Return types 0 and 3 are only logged, so the screen keeps the values it already
				// shows.
				if (return_type == 0) {
					Log.e(TAG, getString(R.string.network_returndata_error));
				} else if (3 == return_type) {
					Log.e(TAG, getString(R.string.network_returndata_error));
				} else {
					// Any other return type is expected to carry a DataResult in "return_data",
					// and an error code of "0000" means success.
					DataResult dataResult = (DataResult) result
							.get("return_data");
					// 返回数据是否成功 0000为成功
					if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
						Log.e(TAG, getString(R.string.network_returndata_error));
						Log.e(TAG, "获取礼品列表失败："+dataResult.toString());
					} else {
						// A result that is exactly two quote characters means no data, so the map
						// passed in is rendered instead.
						if (!"\"\"".equals(dataResult.getResult())) {
							ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
							// The JSON is read as a list of maps. An empty list makes get(0)
							// throw, which the catch below reports.
							mLvData = mapper.readValue(dataResult.getResult(),
									ArrayList.class);
							Log.e(TAG, "获取礼品列表成功："+dataResult.getResult());
							if(mLvData != null){
								giftItem = mLvData.get(0);
								renewViews();
							}
						} else {
							renewViews();
							
						}
					}
				}
			} catch (Exception e) {
				// Parse, cast and null errors all end here and show a network-data error toast.
				UIHelper.showToast(PointGiftDetailActivity.this, R.string.network_returndata_error);
			}
		}
	}
	/**=================================获取礼品详情[结束]=============================**/
}
