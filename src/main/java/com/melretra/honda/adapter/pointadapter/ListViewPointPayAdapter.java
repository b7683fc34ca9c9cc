/*
 * Backs the point-shop cart list on the pay screen, where each row is a string map and an
 * "ISCHECKED" value of "1" marks it for checkout. Loading data marks every row checked, then
 * recomputes the points subtotal and item count into the pay bar and toggles the empty label; row
 * checkboxes flip the flag and recompute. The pay button checks the subtotal against the user's
 * point balance, joins the checked rows' ids, quantities and colors into comma lists and, after a
 * confirm dialog, PayShoppingCart sends them; DeleteGiftFromShoppingCart removes one row by KEY_ID
 * once the server accepts.
 */
package com.melretra.honda.adapter.pointadapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.BaseDialog;
import com.melretra.honda.dialog.FlippingLoadingDialog;
import com.melretra.honda.fragment.customtask.AsyncTask;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.type.point.PointUserInfo;
import com.melretra.honda.ui.point.PointOrderActivity;
import com.melretra.honda.ui.point.PointPayActivity;
import com.melretra.honda.ui.point.PointShoppingCartActivity;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 购物车Adapter
 */
public class ListViewPointPayAdapter extends BaseAdapter implements OnClickListener {
	/**
	 * Log tag used by both background tasks.
	 */
	public static final String TAG = ListViewPointPayAdapter.class.getSimpleName();
	private final LayoutInflater listContainer;
	/**
	 * Cart rows keyed by server field names such as KEY_ID, PRODUCT_ID, PRICE, QUANTITY and COLOR;
	 * the adapter adds ISCHECKED itself. May be null, so every reader checks it first.
	 */
	private ArrayList<HashMap<String, String>> listItems;
	private DisplayImageOptions options;
	private final Activity context;
    /**
     * Optional label supplied by the screen; every use is guarded by a null check, so the adapter
     * works without it.
     */
    private TextView empty_tv;
    /**
     * One loading dialog shared by both tasks, created in the constructor and shown and dismissed
     * around each request.
     */
    private FlippingLoadingDialog mLoadingDialog;
    /**
     * Optional pay bar holding the subtotal, count and pay button; totals are only written to it
     * once it is set.
     */
    private View shopping_cart_pay_ll;
    /**
     * Confirm dialogs are built on first use and reused; their confirm button is re-bound on every
     * show so it acts on the current item or parameters.
     */
    private BaseDialog deleteDailog;
    private BaseDialog payDialog;
    /**
     * Marks all rows checked before totalling so the first subtotal covers the whole cart; the pay
     * bar is not set yet, so totals are counted but nothing is displayed until
     * setShopping_cart_pay_ll.
     */
    public ListViewPointPayAdapter(Activity context, ArrayList<HashMap<String, String>> data) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        this.listItems = data;
        addChecked();
        calculateAllCount();
        // Images decode as ARGB_8888 and are cached in memory and on disk by Universal Image
        // Loader, so rows scrolled back into view need not reload.
        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        decodingOptions.inPreferredConfig = Config.ARGB_8888;
		decodingOptions.inPurgeable = true;
		decodingOptions.inInputShareable = true;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).decodingOptions(decodingOptions).bitmapConfig(Config.ARGB_8888).build();
        mLoadingDialog = new FlippingLoadingDialog(context, "正在加载中...");
    }
    /**
     * Replaces the cart: the old list object is emptied before the field points at the new one,
     * then every new row is checked, totals and the empty label refresh, and the list redraws.
     */
    public void loadData(ArrayList<HashMap<String, String>> data){
    	listItems.clear();
    	listItems = data;
    	addChecked();
    	calculateAllCount();
    	showEmpty_tv();
    	notifyDataSetChanged();
    }
    public void setEmpty_tv(TextView empty_tv) {
		this.empty_tv = empty_tv;
	}
    /**
     * Appends rows, creating the list if needed; addChecked then marks every row, existing ones
     * included, as checked again, so earlier unchecks are lost.
     */
    public void addNewData(ArrayList<HashMap<String, String>> data){
    	if(listItems==null){
    		listItems = new ArrayList<HashMap<String,String>>();
    		}
		listItems.addAll(data);
		addChecked();
		calculateAllCount();
    	showEmpty_tv();
		notifyDataSetChanged();
    }
	/**
	 * Hides the empty label when there is at least one row, otherwise shows it with the no-data
	 * string; does nothing until setEmpty_tv is called.
	 */
	private void showEmpty_tv() {
		if(empty_tv!=null){
    		if(listItems != null&& listItems.size()!=0){
    			empty_tv.setVisibility(View.GONE);	
    		}else{
    			empty_tv.setVisibility(View.VISIBLE);
    			empty_tv.setText(R.string.data_empty);
    		}
    	}
	}
    /**
     * Attaching the pay bar immediately fills its subtotal and count labels and wires its pay
     * button.
     */
    public void setShopping_cart_pay_ll(View shopping_cart_pay_ll) {
		this.shopping_cart_pay_ll = shopping_cart_pay_ll;
		if(shopping_cart_pay_ll!=null){
			calculateAllCount();
			TextView shopping_pay_point = (TextView) shopping_cart_pay_ll.findViewById(R.id.shopping_pay_point);
			shopping_pay_point.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The balance comes from the stored user info and the amount to pay is parsed
					// back from the subtotal label, so the label must keep the "积分小计:" plus number
					// form written by calculateAllCount.
					String POINT_TOTAL = PointUserInfo.getInstance(context).getPOINT_TOTAL();
					TextView shopping_cart_point = (TextView) ListViewPointPayAdapter.this.shopping_cart_pay_ll.findViewById(R.id.shopping_cart_point);
					String pay_point = shopping_cart_point.getText().toString().trim();
					//积分小计:56
					pay_point = pay_point.replace("积分小计:", "");
					int point_total_int = StringUtils.toInt(POINT_TOTAL);
					int point_pay_int = StringUtils.toInt(pay_point);
					// Proceeds only if both values are non-negative and the balance covers the
					// payment; e.g. balance 100 and subtotal 56 continue, balance 50 shows the
					// not-enough-points toast.
					if(point_total_int>=0&&point_pay_int>=0&&point_total_int>=point_pay_int){
						// Assumes the hosting activity is a PointPayActivity, since any other host
						// fails this cast; a default delivery address is required before checkout.
						HashMap<String, String> defaultAddress = ((PointPayActivity)context).getDefault_address();
						if(defaultAddress==null){
							UIHelper.showToast(context, "请先设置默认地址!");
						}else{
							if(listItems!=null){
								int size = listItems.size();
								int total = 0;
								ArrayList<HashMap<String, String>> choosedList = new ArrayList<HashMap<String,String>>();
								String PROD_ID="";
								String QUANTITY="";
								String color="";
								String KEY_ID = "";
								// Builds parallel comma lists over the checked rows in list order,
								// so the Nth entry of KEY_ID, PROD_ID, QUANTITY and Color all
								// describe the same row.
								for (int i = 0; i<size; i++) {
									HashMap<String, String> item = listItems.get(i);
									String isChecked = item.get("ISCHECKED");
									
									String point = item.get("PRICE");
									String quantity = item.get("QUANTITY");
									if("1".equals(isChecked)){
										int price = StringUtils.toInt(point);
										int count = StringUtils.toInt(quantity);
										total += price*count;
										choosedList.add(item);
										KEY_ID += item.get("KEY_ID")+",";
										PROD_ID+= item.get("PRODUCT_ID")+",";
										QUANTITY += item.get("QUANTITY")+",";
										String COLOR = item.get("COLOR");
										// Only the first color is sent: full-width commas are
										// normalised first, so "red，blue" becomes "red,blue" and
										// then "red"; a value like "," splits to an empty array
										// and sends an empty color.
										if(COLOR!=null){
											COLOR = COLOR.replaceAll("，", ",");
											String[] colors = COLOR.split(",");
											if(colors!=null&&colors.length>0){
												COLOR = colors[0];
											}else{
												COLOR="";
											}
										}else{
											COLOR="";
										}
										color+=COLOR+",";
									}
									
								}
								// Each list ends with a trailing comma from the loop, trimmed
								// here; with no checked rows nothing is sent and a toast asks the
								// user to choose items.
								if(choosedList.size()>0){
									//去掉字符串中的最后个逗号
									PROD_ID = removeLastChar(PROD_ID);
									QUANTITY = removeLastChar(QUANTITY);
									color = removeLastChar(color);
									KEY_ID = removeLastChar(KEY_ID);
									// Checkout request: the user's key and employee code, the
									// default address id, and the four comma lists.
									HashMap<String, String> param = new HashMap<String, String>();
									param.put("EMP_ID", PointUserInfo.getInstance(context).getKEY_ID());
									param.put("DER_ID", defaultAddress.get("DER_ID"));
									param.put("KEY_ID", KEY_ID);
									param.put("PROD_ID", PROD_ID);
									param.put("QUANTITY", QUANTITY);
									param.put("Color", color);
									param.put("EMPLOEE_CODE", PointUserInfo.getInstance(context).getEMPLOEE_CODE());
									showPayDialog(param);
								}else{
									UIHelper.showToast(context, "请选择结算商品!");
								}
							}else{
								UIHelper.showToast(context, "请选择结算商品!");
							}
						}
					}else{
						UIHelper.showToast(context, R.string.point_nomore_msg);
					}
				}

				
			});
		}
	}

	/**
	 * The dialog is built once, so its first listener would keep the first param; re-reading the
	 * subtotal and re-binding the confirm button on every call keeps the shown amount and the sent
	 * request matched to the current selection. Requires the pay bar to be set.
	 */
	private void showPayDialog(final HashMap<String, String> param) {
		if(param!=null){
			if (payDialog == null){
				payDialog = BaseDialog.showTipDialog(context, "提示", "您需要支付点积分,是否确认换购?", new OnClickListener(){
					@Override
					public void onClick(View v) {
						PayShoppingCart payShoppingCart = new PayShoppingCart(param);
						payShoppingCart.execute();
						payDialog.dismiss();
					}
				});
			}
			TextView shopping_cart_point = (TextView) shopping_cart_pay_ll.findViewById(R.id.shopping_cart_point);
			String pay_point = shopping_cart_point.getText().toString().trim();
			String replace = pay_point.replace("积分小计:", "");
			TextView msg = (TextView) payDialog.findViewById(R.id.dialog_message);
			msg.setText("您需要支付"+replace+"点积分,是否确认换购?");
			Button right = (Button) payDialog.findViewById(R.id.confirm_btn);
			right.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PayShoppingCart payShoppingCart = new PayShoppingCart(param);
					payShoppingCart.execute();
					payDialog.dismiss();
				}
			});
			payDialog.show();
			}
	}
	/**
	 * Drops the final character of a non-empty string, e.g. "12,34," becomes "12,34"; empty input
	 * is returned unchanged.
	 */
	private String removeLastChar(String str){
		if(!StringUtils.isEmpty(str)){
			int length = str.length();
			str = length >0?str.substring(0, length-1):str;
		}
        return str;
    }
	/**
	 * Forces every row to checked, overwriting any earlier choice.
	 */
	private void addChecked() {
		if(listItems!=null){
			int size = listItems.size();
			for(int i=0;i<size;i++){
				listItems.get(i).put("ISCHECKED", "1");
			}
		}
	}
	//计算全部积分
    private void calculateAllCount(){
    	// Sums PRICE times QUANTITY over checked rows and counts them; e.g. rows of 20 × 2 and 16
    	// × 1, both checked, give "积分小计:56" and "商品总数:2". Labels are written only when the pay bar
    	// is attached.
    	if(listItems!=null){
			int size = listItems.size();
			int total = 0;
			int choosed = 0;
			for (int i = 0; i<size; i++) {
				HashMap<String, String> item = listItems.get(i);
				String isChecked = item.get("ISCHECKED");
				String point = item.get("PRICE");
				String quantity = item.get("QUANTITY");
				if("1".equals(isChecked)){
					int price = StringUtils.toInt(point);
					int count = StringUtils.toInt(quantity);
					total += price*count;
					choosed++;
				}
			}
			if(shopping_cart_pay_ll!=null){
				TextView point_tv = (TextView) shopping_cart_pay_ll.findViewById(R.id.shopping_cart_point);
				point_tv.setText("积分小计:"+total);
				TextView count_tv = (TextView) shopping_cart_pay_ll.findViewById(R.id.shopping_cart_count);
				count_tv.setText("商品总数:"+choosed);
			}
		}
    }

	public ArrayList<HashMap<String, String>> getListItems() {
		return listItems;
	}
	
	public void setListItems(ArrayList<HashMap<String, String>> listItems) {
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		// A null list reads as empty, so the list view shows no rows.
		return listItems==null?0:listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listItems==null?null:listItems.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses recycled rows through the ViewHolder tag; because a recycled row may show a different
	 * item, the checkbox state, texts and listeners are all reset from the current map on every
	 * bind.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.item_point_shopping_cart, null);
			listItemView = new ViewHolder();
			listItemView.iv = (ImageView)convertView.findViewById(R.id.iv);
			listItemView.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			listItemView.gift_is_checked = (CheckBox)convertView.findViewById(R.id.gift_is_checked);
			listItemView.count_tv = (TextView)convertView.findViewById(R.id.count_tv);
			listItemView.count_unit = (TextView)convertView.findViewById(R.id.count_unit);
			listItemView.color_spinner = (TextView)convertView.findViewById(R.id.color_spinner);
			listItemView.point = (TextView)convertView.findViewById(R.id.point);
			listItemView.delete = (TextView)convertView.findViewById(R.id.delete);
			listItemView.delete_ll = (LinearLayout)convertView.findViewById(R.id.delete_ll);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ViewHolder) convertView.getTag();
		}
		final HashMap<String,String> data = (HashMap<String, String>) listItems.get(position);
		String IMAGE_URL= data.get("IMAGE_URL");
		String PRODUCT_NAME= data.get("PRODUCT_NAME");
		String UNIT= data.get("UNIT");
		String PRICE= data.get("PRICE");
		String COLOR= data.get("COLOR");
		// Shows only the first color, using the same splitting as at checkout.
		if(COLOR!=null){
			COLOR = COLOR.replaceAll("，",",");
			String[] colors = COLOR.split(",");
			if(colors!=null&&colors.length>0){
				COLOR = colors[0];
			}else{
				COLOR="";
			}
		}else{
			COLOR="";
		}
		String QUANTITY= data.get("QUANTITY");
		ImageLoader.getInstance().displayImage(IMAGE_URL, listItemView.iv, options);
		if(!StringUtils.isEmpty(PRODUCT_NAME)){
			listItemView.tv_name.setText(PRODUCT_NAME);
		}else{
			listItemView.tv_name.setText("");
		}
		if(!StringUtils.isEmpty(QUANTITY)){
			listItemView.count_tv.setText(QUANTITY);
		}else{
			listItemView.count_tv.setText("");
		}
		if(!StringUtils.isEmpty(COLOR)){
			listItemView.color_spinner.setText(COLOR);
		}else{
			listItemView.color_spinner.setText("");
		}
		if(!StringUtils.isEmpty(UNIT)){
			listItemView.count_unit.setText(UNIT);
		}else{
			listItemView.count_unit.setText("");
		}
		// Shows the row's total points, unit price times quantity, e.g. 20 and 3 give "兑换积分:60".
		if(!StringUtils.isEmpty(PRICE)){
			int int_price = StringUtils.toInt(PRICE);
			int int_quanlity = StringUtils.toInt(QUANTITY);
			int total = int_price*int_quanlity;
			listItemView.point.setText("兑换积分:"+total);
		}else{
			listItemView.point.setText("");
		}
		// The listener reads the checkbox after the click has toggled it, writes "1" or "0" into
		// this row's map and recomputes the pay bar totals.
		final CheckBox cb = listItemView.gift_is_checked;
		String isChecked = data.get("ISCHECKED");
		if("1".equals(isChecked)){
			listItemView.gift_is_checked.setChecked(true);
		}else{
			listItemView.gift_is_checked.setChecked(false);
		}
		listItemView.gift_is_checked.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isChecked = cb.isChecked();
				if(isChecked){
					data.put("ISCHECKED", "1");
				}else{
					data.put("ISCHECKED", "0");
				}
				calculateAllCount();
			}
		});
		// The row map rides on each clickable view's tag so the shared onClick can tell which item
		// was tapped.
		listItemView.count_tv.setTag(data);
		listItemView.color_spinner.setTag(data);
		listItemView.delete_ll.setTag(data);
		listItemView.count_tv.setOnClickListener(this);
		listItemView.color_spinner.setOnClickListener(this);
		listItemView.delete_ll.setOnClickListener(this);
		return convertView;
	}
	/**
	 * Holds a row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		public ImageView iv;
		public TextView tv_name;
		public CheckBox gift_is_checked;
		public TextView count_tv;
		public TextView count_unit;
		public TextView color_spinner;
		public TextView point;
		public TextView delete;
		public LinearLayout delete_ll;
		
	}
	//以下点击监听事件处理
	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		// Only the delete area acts here; other tagged views reach the default branch and do
		// nothing.
		final HashMap<String, String> item = (HashMap<String, String>) v.getTag();
		switch (v.getId()) {
		case R.id.delete_ll:
			showConfirmDeleteDailog(item);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Same build-once pattern as the pay dialog: the message and confirm button are refreshed for
	 * each call so the tapped item's KEY_ID is the one deleted.
	 */
	private void showConfirmDeleteDailog(final HashMap<String, String> item) {
		if (deleteDailog == null){
			deleteDailog = BaseDialog.showTipDialog(context, "提示", "您确定删除礼品？", new OnClickListener(){
				@Override
				public void onClick(View v) {
					//将选中的礼品删除
					DeleteGiftFromShoppingCart deleteGiftFromShoppingCart = new DeleteGiftFromShoppingCart(item.get("KEY_ID"));
					deleteGiftFromShoppingCart.execute();
					deleteDailog.dismiss();
				}
			});
		}
		TextView message = (TextView) deleteDailog.findViewById(R.id.dialog_message);
		message.setText("您确定删除礼品\""+item.get("PRODUCT_NAME")+"\"吗?");
		Button confirm = (Button) deleteDailog.findViewById(R.id.confirm_btn);
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//将选中的礼品删除
				DeleteGiftFromShoppingCart deleteGiftFromShoppingCart = new DeleteGiftFromShoppingCart(item.get("KEY_ID"));
				deleteGiftFromShoppingCart.execute();
				deleteDailog.dismiss();
			}
		});
		deleteDailog.show();
	}
	/**
	 * Removes one cart entry on the server by KEY_ID, sending in doInBackground and mirroring the
	 * removal in the local list in onPostExecute.
	 */
	class DeleteGiftFromShoppingCart extends AsyncTask<Void, Void, HashMap> {
		private ServiceConfigBean mServiceConfigBean;
		private HashMap<String, Object> params = new HashMap<String, Object>();
		private HashMap<String, Object> resultData = new HashMap<String, Object>();
		private String key_id;
		
		public DeleteGiftFromShoppingCart(String key_id) {
			this.key_id = key_id;
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mLoadingDialog==null){
				mLoadingDialog = new FlippingLoadingDialog(context, "正在删除...");
			}
			mLoadingDialog.show();
		}
	
		@Override
		protected HashMap doInBackground(Void... arg) {
			params.put("KEY_ID", key_id);
			
	        mServiceConfigBean = new ServiceConfigBean("2001", "20010034");
	        DfnAppHttpClient hc;
	        try {
	            hc = new DfnAppHttpClient(context, DfnApplication.getInstance());
	            resultData = hc.openSend(params, mServiceConfigBean);
	        } catch (Exception e) {
	            resultData.put("return_type", 3);
	            Logger.e(TAG, "", e);
	        }
	        Log.e(TAG, "获取删除购物车接口返回值："+resultData.toString());
	        return resultData;
		}
	
		@SuppressWarnings({ "unchecked"})
		@Override
		protected void onPostExecute(HashMap result) {
			super.onPostExecute(result);
			if(mLoadingDialog!=null&&mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
			}
			try{
				// return_type 0 or 3 means no usable reply; otherwise return_data holds a
				// DataResult, and only error code "0000" with business code "20010000" counts as
				// success. Any exception while reading the reply shows the same network error
				// toast.
				int return_type = StringUtils.toInt(result.get("return_type"));
				if(return_type==0) {
					UIHelper.showToast(context, R.string.network_returndata_error);
				} else if(3 == return_type){
					UIHelper.showToast(context,R.string.network_returndata_error);
				} else {
				 DataResult dataResult = (DataResult) result.get("return_data");
				 if(!"0000".equalsIgnoreCase(dataResult.getErrorCode())){
					 Log.e(TAG, "删除购物车失败："+dataResult.toString());
					 UIHelper.showToast(context,R.string.network_returndata_error);
				 }else{
					 if("20010000".equals(dataResult.getBusinessErrorCode())){
						 UIHelper.showToast(context, "删除成功");
						 // Removes the first row with the deleted KEY_ID; the break matters
						 // because the loop bound was taken before removal, so continuing would
						 // index past the shortened list.
						 if(listItems!=null){
								int size = listItems.size();
								for (int i = 0; i<size; i++) {
									HashMap<String, String> item = listItems.get(i);
									String item_keyId = item.get("KEY_ID");
									if(key_id.equals(item_keyId)){
										listItems.remove(item);
										break;
									}
								}
								
						 }
						 // After removal the list redraws, totals drop the deleted row and the
						 // empty label appears if the cart is now empty.
						 notifyDataSetChanged();
						 calculateAllCount();
						 showEmpty_tv();
					 }else{
						 UIHelper.showToast(context, dataResult.getBusinessErrorMessage());
					 }
				 }
				 
				}
			}catch(Exception e){
				UIHelper.showToast(context, R.string.network_returndata_error);
			}
		}
	}
	
	
    /**
     * Submits the checkout request built from the checked rows and, on success, updates the stored
     * point balance and moves to the order list.
     */
    class PayShoppingCart extends AsyncTask<Void, Void, HashMap> {
		private ServiceConfigBean mServiceConfigBean;
		private HashMap<String, Object> params = new HashMap<String, Object>();
		private HashMap<String, Object> resultData = new HashMap<String, Object>();
		private HashMap<String, String> param;
		
		public PayShoppingCart(HashMap<String, String> param) {
			this.param = param;
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mLoadingDialog==null){
				mLoadingDialog = new FlippingLoadingDialog(context, "正在结算...");
			}
			mLoadingDialog.show();
		}
	
		@Override
		protected HashMap doInBackground(Void... arg) {
			// Copies the string parameters into the Object-valued map passed to openSend.
			params.putAll(param);
			
	        mServiceConfigBean = new ServiceConfigBean("2001", "20010035");
	        DfnAppHttpClient hc;
	        try {
	            hc = new DfnAppHttpClient(context, DfnApplication.getInstance());
	            resultData = hc.openSend(params, mServiceConfigBean);
	        } catch (Exception e) {
	            resultData.put("return_type", 3);
	            Logger.e(TAG, "", e);
	        }
	        Log.e(TAG, "结算接口返回值："+resultData.toString());
	        return resultData;
		}
	
		@SuppressWarnings({ "unchecked"})
		@Override
		protected void onPostExecute(HashMap result) {
			super.onPostExecute(result);
			if(mLoadingDialog!=null&&mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
			}
			try{
				int return_type = StringUtils.toInt(result.get("return_type"));
				if(return_type==0) {
					UIHelper.showToast(context, R.string.network_returndata_error);
				} else if(3 == return_type){
					UIHelper.showToast(context,R.string.network_returndata_error);
				} else {
				 DataResult dataResult = (DataResult) result.get("return_data");
				 if(!"0000".equalsIgnoreCase(dataResult.getErrorCode())){
					 Log.e(TAG, "结算失败："+dataResult.toString());
					 UIHelper.showToast(context,R.string.network_returndata_error);
				 }else{
					 if("20010000".equals(dataResult.getBusinessErrorCode())){
						 // A reply of the literal two-quote string is treated as an empty result
						 // and shows the server's message instead of proceeding.
						 if(!"\"\"".equals(dataResult.getResult())){
							 String jsonStr = dataResult.getResult();
							 ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
							 // The result is parsed with Jackson as a list of maps; the first
							 // entry's POINT_TOTAL becomes the new balance, saved in PointUserInfo
							 // and the application so later balance checks use it.
							 ArrayList<HashMap<String, String>> returnList = mapper.readValue(jsonStr,ArrayList.class);
							 if(returnList!=null){
								 String POINT_TOTAL = returnList.get(0).get("POINT_TOTAL");
								 PointUserInfo pointUserInfo = PointUserInfo.getInstance(context);
								 pointUserInfo.setPOINT_TOTAL(POINT_TOTAL);
								 DfnApplication.getInstance().setDecryPointUserLoginInfo(pointUserInfo);
							 }
							 UIHelper.showToast(context, "结算成功");
							 // Opens the order list with STUTAS "0", asks the application to
							 // remove the cart activity by name, dismisses the pay dialog and
							 // finishes this screen.
							 Intent intent = new Intent(context,PointOrderActivity.class);
							 HashMap<String, String> data = new HashMap<String, String>();
							 data.put("STUTAS", "0");
							 intent.putExtra("DATA", data);
							 context.startActivity(intent);
							 DfnApplication.getInstance().removeActivity(PointShoppingCartActivity.class.getSimpleName());
							 if(payDialog!=null&&payDialog.isShowing()){
								 payDialog.dismiss();
							 }
							 context.finish();
						 }else{
							 UIHelper.showToast(context, dataResult.getBusinessErrorMessage());
						 }
						 
					 }else{
						 UIHelper.showToast(context, dataResult.getBusinessErrorMessage());
					 } 
				 }
				 
				}
			}catch(Exception e){
				UIHelper.showToast(context, R.string.network_returndata_error);
			}
		}
	}
	
}
