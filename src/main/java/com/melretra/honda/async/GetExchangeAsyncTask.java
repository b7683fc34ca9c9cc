/*
 * Redeems a gift with points by sending USER_INFO_NO, GIFT_NO and PHONE to service 2001/20010007
 * through verifySend, with a loading dialog shown during the call. onPostExecute closes the dialog
 * and branches on return_type. On a success, which needs error code 0000 and business code
 * 20010000, it shows a toast and subtracts the gift points from the user points. It then stores
 * the new balance as USER_POINT in the decrypted login info and broadcasts it on the action
 * com.melretra.honda.point_action. A business failure shows the server's message, and a non-0000
 * error code is only logged.
 */
package com.melretra.honda.async;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.szlanyou.common.data.DataResult;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.FlippingLoadingDialog;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.HashMap;

public class GetExchangeAsyncTask extends AsyncTask<Void, Void, HashMap> {
	public static final String TAG = "GetCodeAsyncTask";
	HashMap resultData = new HashMap();// 接受返回数据
	HashMap<String, Object> mapParams = new HashMap<String, Object>();// 要发送的数据
	ServiceConfigBean serviceConfigBean = null;
	private FlippingLoadingDialog mLoadingDialog;
	private String userInfoNo;
	private String giftNo;
	private String phone;
	
	/**
	 * 用户积分
	 */
	private String userPoint;
	/**
	 * 礼品积分
	 */
	private String giftPoint;
	
	private DfnApplication application;
	private Context context;
	/**
	 * 
	 * @param application
	 * @param context
	 * @param userInfoNo		用户编号
	 * @param giftNo			礼品编号
	 * @param phone				手机号码
	 * @param userPoint			用户积分
	 * @param giftPoint			礼品积分
	 */
	public GetExchangeAsyncTask(DfnApplication application,Context context ,String userInfoNo,String giftNo,String phone,String userPoint,String giftPoint){
		this.application = application;
		this.context = context;
		this.userInfoNo = userInfoNo;
		this.giftNo = giftNo;
		this.phone = phone;
		this.userPoint = userPoint;
		this.giftPoint = giftPoint;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is created here, so showLoadingDialog skips its null branch and only resets
		// the text and shows it.
		mLoadingDialog = new FlippingLoadingDialog(context, context.getString(R.string.getloading_data));
		showLoadingDialog(context, R.string.getloading_data);
	}

	/**
	 * Resolves the string resource and passes it to the String overload, which creates the dialog
	 * lazily if needed.
	 */
	private void showLoadingDialog(Context context, int res) {
		String text = context.getString(res);
		showLoadingDialog(context, text);
	}

	private void showLoadingDialog(Context context, String text) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new FlippingLoadingDialog(context, text);
		}
		mLoadingDialog.setText(text);
		mLoadingDialog.show();
	}

	/**
	 * The dialog is dismissed only when it exists and is showing, so an early dismiss or a second
	 * call is harmless.
	 */
	private void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	protected HashMap doInBackground(Void... params) {
		//封装要发送的数据
		mapParams.put("USER_INFO_NO", userInfoNo);
		mapParams.put("GIFT_NO",giftNo);
		mapParams.put("PHONE",phone);
		//接口配置
		serviceConfigBean = new ServiceConfigBean("2001", "20010007");
		try {
			DfnAppHttpClient hc = new DfnAppHttpClient(context, application);
			resultData = hc.verifySend(mapParams, serviceConfigBean);//发送数据
		}catch(Exception e){
			e.printStackTrace();
			// When verifySend throws, resultData is still the initial empty map, so return_type 3
			// is its only entry and onPostExecute shows the bad-data toast.
			resultData.put("return_type", 3);
		}
		return resultData;
	}
	
	@Override
	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);
		dismissLoadingDialog();
		int return_type = StringUtils.toInt(result.get("return_type"));
		if(return_type == 0){
			UIHelper.showToast(context,R.string.network_error);//联网失败
		}else if(3==return_type){
			UIHelper.showToast(context,R.string.network_returndata_error);//联网后返回数据异常
		}else{
			DataResult dataResult = (DataResult)result.get("return_data");
			if ("0000".equalsIgnoreCase(dataResult.getErrorCode())) {
				if (("20010000").equalsIgnoreCase(dataResult.getBusinessErrorCode())) {
					//兑换成功
					try {
						UIHelper.showToast(context,R.string.getexchangesucess_data);
						//计算积分：用户积分-礼品积分
						int currPoint = Integer.parseInt(userPoint) - Integer.parseInt(giftPoint);
						if(application == null){
							// Falls back to the application singleton when none was passed in, so
							// the login info can still be updated.
							application = DfnApplication.getInstance();
						}
						HashMap map = application.getDecryUserLoginInfo();
						map.put("USER_POINT", (currPoint+""));
						application.setDecryUserLoginInfo(map);
						//发送广播通知积分变化
						Intent intent = new Intent("com.melretra.honda.point_action");
						intent.putExtra("point", (currPoint+""));
						// The broadcast carries the new balance as a string under the "point"
						// extra.
						context.sendBroadcast(intent);
					}catch (Exception e) {
					}
					
				}else{
					//兑换失败
					Log.e(TAG, "兑换失败："+dataResult.toString());
					// The server's business error message is shown as it is, instead of a local
					// string resource.
					UIHelper.showToast(context,dataResult.getBusinessErrorMessage());
				}
			}else {
				// A non-0000 error code is logged but shows no toast to the user.
				Log.e(TAG, "兑换失败："+dataResult.toString());
			}
		}
	}
	
	

}
