/*
 * Shows one point-redeemable gift, either straight from the map passed in the "DATA" extra or,
 * when "needQuery" is "1", from a server lookup whose first row replaces that map before anything
 * is drawn. renewViews copies the map's fields into the injected views and splits its COLOR field
 * into the choices offered by PointSelectDialog. The picked color is kept in selectedItem and sent
 * with the typed quantity when the gift is added to the cart. The commit button opens a web view
 * for the product. A RESULT_OK from any activity started here is passed back with setResult before
 * finishing, so the caller can close as well.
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
import com.melretra.honda.utils.OnInnerClickListener;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives color picks from PointSelectDialog through onItemSelected.
 */
public class PointGiftDetailActivity2 extends DfnBaseFragmentActivity implements PointSelectDialog.OnItemSelected {

	@ViewInject(R.id.header_htv_subtitle)
	TextView header_htv_subtitle;
	@ViewInject(R.id.header_layout_rightview_img)
	ImageView header_layout_rightview_img;

	/**
	 * Built once in initImageLoader and reused by renewViews each time the gift image is loaded.
	 */
	private DisplayImageOptions options;
	@ViewInject(R.id.point_activity_gift_detail_iv)
	ImageView point_activity_gift_detail_iv;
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
	
	@ViewInject(R.id.count_et)
	EditText count_et;
	
	@ViewInject(R.id.unit)
	TextView unit;
	/**
	 * The gift's fields as strings, from the intent or from the first row of the query result;
	 * while it is null, commit and renewViews do nothing.
	 */
	private HashMap<String, String> giftItem;
	
	@ViewInject(R.id.color_tv)
	TextView color_tv;
	/**
	 * Color choices split from the COLOR field; when null or empty, tapping color_fl shows a toast
	 * instead of the dialog.
	 */
	private String[] string;
	
	/**
	 * Defaults to the first color and is replaced by dialog picks; null makes the cart request
	 * send an empty COLOR.
	 */
	private String selectedItem;
	
	private PointSelectDialog pointSelectDialog;
	
	@ViewInject(R.id.color_fl)
	FrameLayout color_fl;
	
	@ViewInject(R.id.color_text)
	TextView color_text;
	
	@ViewInject(R.id.commit)
	TextView commit;
	
	@ViewInject(R.id.putintoshopping_cart)
	ImageView putintoshopping_cart;
	
	@ViewInject(R.id.shopping_cart)
	ImageView shopping_cart;
	
	@OnClick(R.id.back)
	void back(View view) {
		finish();
	}
	/**
	 * Returning RESULT_OK lets the caller's onActivityResult close too, as PointGiftListActivity
	 * does on RESULT_OK.
	 */
	@OnClick(R.id.header_layout_rightview_img)
	void header_layout_rightview_img_onClick(View view){
		setResult(RESULT_OK);
		finish();
	}
	//跳转到购物车
	@OnClick(R.id.shopping_cart)
	void shopping_cart(View view){
		Intent intent = new Intent(this, PointShoppingCartActivity.class);
		startAnimActivity(intent);
	}
	
	@OnClick(R.id.commit)
	void commit(View view){
		if (giftItem != null) {
			HashMap<String, String> param = new HashMap<String, String>();
			// The web view gets only PROD_ID, taken from the gift's KEY_ID; request code 93 is not
			// checked when the result comes back.
			param.put("PROD_ID", giftItem.get("KEY_ID"));
			Intent intent = new Intent(this,PointWebviewActivity.class);
			intent.putExtra("TITLE", getString(R.string.point_commit_title));
			intent.putExtra("URL_TYPE", "ASSET_URL_COMMIT");
			intent.putExtra("GIFTDATA", param);
			startActivityForResult(intent, 93);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any request's RESULT_OK is passed up the same way as the header icon, closing the whole
		// chain of screens.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@OnClick(R.id.putintoshopping_cart)
	void putintoshopping_cart(View view){
		// Empty input or a quantity below 1 is rejected. The trimmed text is sent as QUANTITY.
		String countStr = count_et.getText().toString().trim();
		if(StringUtils.isEmpty(countStr) || StringUtils.toInt(countStr) < 1){
			UIHelper.showToast(application, "请输入数量,最少为1.");
		}else{
			// Stays an empty string when the gift has no colors, so COLOR is always present in the
			// request map.
			String COLOR = "";
			if (selectedItem != null) {
				COLOR = selectedItem.toString();
			}
			
			HashMap<String, String> addIItem = new HashMap<String, String>();
			addIItem.put("PRODUCT_ID", giftItem.get("KEY_ID"));
			// Employee id and code come from the PointUserInfo singleton, not from the gift map.
			addIItem.put("EMPLOYEE_ID", PointUserInfo.getInstance(PointGiftDetailActivity2.this).getKEY_ID());
			addIItem.put("EMPLOYEE_CODE", PointUserInfo.getInstance(PointGiftDetailActivity2.this).getEMPLOEE_CODE());
			addIItem.put("QUANTITY", countStr);
			addIItem.put("COLOR", COLOR);
			AddPointGiftIntoShoppingCarTask addPointGiftIntoShoppingCarTak = new AddPointGiftIntoShoppingCarTask(this, addIItem);
			addPointGiftIntoShoppingCarTak.execute();
		}
	}
	
	@OnClick(R.id.color_fl)
	void color_fl(View view){
		if (string!=null && string.length>0) {
			// The dialog is built once from the current choices and reused on later taps.
			if (pointSelectDialog == null) {
				pointSelectDialog = new PointSelectDialog(this, string);
				pointSelectDialog.setOnItemSelected(this);
			}
			pointSelectDialog.show();
		}else{
			UIHelper.showToast(this, "没有更多颜色了!");
		}
	}
	
	private OnInnerClickListener mCallback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_activity_gift_detail);
		// Injection must come before initViews, which writes to the injected views.
		ViewUtils.inject(this);
		DfnApplication.getInstance().addActivity(this);
		
		// Image options are built before initViews because renewViews may display the image at
		// once.
		initImageLoader();
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		header_htv_subtitle.setText(R.string.point_gift_detail_title);
		header_layout_rightview_img.setVisibility(View.VISIBLE);
		header_layout_rightview_img.setImageResource(R.drawable.icon_point_account);
		
		String needQuery = getIntent().getStringExtra("needQuery");
		giftItem = (HashMap<String, String>) getIntent().getSerializableExtra("DATA");
		// Null renders the passed map directly; "1" fetches first and renders in onPostExecute;
		// any other value leaves the views unfilled.
		if (needQuery == null) {
			renewViews();
		} else if("1".equals(needQuery)){
			// The lookup key is the map's PROD_ID, whereas the other paths read KEY_ID.
			String KEY_ID = giftItem.get("PROD_ID");
			GetPointGiftDetailTask getPointGiftDetailTask = new GetPointGiftDetailTask(KEY_ID);
			putAsyncTask(getPointGiftDetailTask);
		}
	}

	private void renewViews() {
		if (giftItem != null) {
			String IMAGE_URL = giftItem.get("IMAGE_URL");
			String QUANTITY = giftItem.get("QUANTITY");
			// A missing quantity is shown as 1.
			if (StringUtils.isEmpty(QUANTITY)) {
				QUANTITY = "1";
			}
			String PRODUCT_NAME = giftItem.get("PRODUCT_NAME");
			String CLASS_CODE = giftItem.get("CLASS_NAME");
			// The gift's CLASS_NAME field holds a code matched against CLASS_CODE in the shared
			// type list; with no match or no list, "全部" (all) is shown.
			String CLASS_NAME = "全部";
			if (DfnApplication.getInstance().giftTypesList != null) {
				int size = DfnApplication.getInstance().giftTypesList.size();
				for (int i = 0; i < size; i++) {
					HashMap<String, String> typeItem = DfnApplication.getInstance().giftTypesList.get(i);
					if (typeItem.get("CLASS_CODE").equals(CLASS_CODE)) {
						CLASS_NAME = typeItem.get("CLASS_NAME");
						break;
					}
				}					
			}
			String SPECIFICATION = giftItem.get("SPECIFICATION");
			String PRICE = giftItem.get("PRICE");
			String P_DESC = giftItem.get("P_DESC");
			String UNIT = giftItem.get("UNIT");
			// Full-width commas become ASCII commas so the split below works, e.g. "red，blue"
			// gives two choices, red and blue.
			String COLOR = giftItem.get("COLOR").replaceAll("，",",");
		
			ImageLoader.getInstance().displayImage(IMAGE_URL, point_activity_gift_detail_iv, options);
			product_name.setText(PRODUCT_NAME);
			point.setText("兑换积分:"+PRICE+"分");
			specification.setText("产品规格:"+SPECIFICATION);
			type.setText("产品分类:"+CLASS_NAME);
			describe.setText(P_DESC);
			count.setText("兑换数量:"+QUANTITY);
			// The quantity input is reset to 1 on every render.
			count_et.setText("1");
			unit.setText(UNIT);
			
			if (!StringUtils.isEmpty(COLOR)) {
				string = COLOR.split(",");
				if (string!=null && string.length>0) {
					// The first color is preselected so a cart request carries a color even if the
					// dialog is never opened.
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
		// Decoding uses ARGB_8888 with purgeable, shareable input bitmaps.
		BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
		decodingOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		decodingOptions.inPurgeable = true;
		decodingOptions.inInputShareable = true;
		options = new DisplayImageOptions.Builder()
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 设置解码配置
				.decodingOptions(decodingOptions)
				// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				// 生成图片显示选项实例
				.build();
	}
	
	/** 获取积分礼品列表接口 ，返回礼品列表*/
	public class GetPointGiftDetailTask extends AsyncTask<Void, Void,HashMap> {

		/**
		 * Created in onPreExecute with the service codes for this lookup.
		 */
		private ServiceConfigBean mServiceConfigBean;
		private ArrayList<HashMap<String,String>> mLvData = new ArrayList<HashMap<String,String>>();
		private HashMap<String,String> queryData = new HashMap<String,String>();
		private HashMap<String, Object> params = new HashMap<String, Object>();
		/**
		 * Starts as an empty map so the catch block can still add return_type when openSend
		 * throws.
		 */
		private HashMap<String, Object> resultData = new HashMap<String, Object>();
			
		private  final String TAG= GetPointGiftDetailTask.class.getSimpleName();
		private DfnApplication mApplication = DfnApplication.getInstance();
		
		public GetPointGiftDetailTask(String PROD_ID){
			queryData.put("KEY_ID", PROD_ID);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (queryData != null) {
				// The request parameters hold only KEY_ID, set in the constructor.
				params.putAll(queryData);
			}
			mServiceConfigBean =new ServiceConfigBean("2001","20010030");
			showLoadingDialog("正在加载中...");
		}
		
		@Override
		protected  HashMap doInBackground(Void... voids) {
			try {
				DfnAppHttpClient hc = new DfnAppHttpClient(PointGiftDetailActivity2.this,mApplication);
				resultData = hc.openSend(params, mServiceConfigBean);
			} catch (Exception e) {
				// Return type 3 marks a request failure for onPostExecute.
				resultData.put("return_type", 3);
				Logger.e(TAG, "", e);
			}
			Log.e(TAG, "获取礼品列表接口返回值："+resultData.toString());
			return resultData;
		}

		@Override
		protected void onPostExecute(@SuppressWarnings("rawtypes") HashMap result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			try {
				// Types 0 and 3 are only logged; any other value reads the DataResult in
				// return_data.
				int return_type = StringUtils.toInt(result.get("return_type"));
				if (return_type == 0) {
					Log.e(TAG, getString(R.string.network_returndata_error));
				} else if (3 == return_type) {	
					Log.e(TAG, getString(R.string.network_returndata_error));
				} else {
					DataResult dataResult = (DataResult) result.get("return_data");
					// Error code "0000" means success; others are logged.
					if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
						Log.e(TAG, getString(R.string.network_returndata_error));
						Log.e(TAG, "获取礼品列表失败："+dataResult.toString());
					} else if (!"\"\"".equals(dataResult.getResult())) {
						ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
						mLvData = mapper.readValue(dataResult.getResult(),ArrayList.class);
						Log.e(TAG, "获取礼品列表成功："+dataResult.getResult());
						if (mLvData != null) {
							// The first returned row replaces giftItem, so later commit and cart
							// requests use the server's fields.
							giftItem = mLvData.get(0);
							renewViews();
						}
					}else{
						renewViews();
					}
				}
			} catch (Exception e) {
				// Any exception while parsing or rendering ends in a toast.
				UIHelper.showToast(PointGiftDetailActivity2.this,R.string.network_returndata_error);
			}
		}
	}
	@Override
	public void onItemSelected(String selectedItem) {
		// Stored for the next add-to-cart request and echoed in color_tv.
		this.selectedItem = selectedItem;
		color_tv.setText(selectedItem);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing is dismissed when the activity is destroyed.
		if (pointSelectDialog!=null && pointSelectDialog.isShowing()) {
			pointSelectDialog.dismiss();
		}
	}
}
