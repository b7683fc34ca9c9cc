/*
 * Handles the broadcast sent after each message pull. On failure it reads a DataResult from the
 * intent and, for one business error code while the user is logged in and online, starts a
 * background re-login through DfnAppHttpClient.openSend with the stored phone and password. On
 * success it reads a list of message strings and posts a single notification that opens
 * MainFragmentActivity. Any exception in either path is logged and not rethrown.
 */
package com.melretra.honda.gcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.ui.MainFragmentActivity;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息推送广播处理
 */
public class HDappBroadcastReceiver extends BroadcastReceiver {

	/**
	 * 消息拉取
	 */
	public static final String MSG_ACTION 			= "com.szlanyou.app.action.HDapp.PULL_MSG";
	
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Case-insensitive match against the same action string that
		// HDappProcessor.getNotifyAction returns; any other action skips both paths and nothing
		// happens.
		boolean isPullMsg = MSG_ACTION.equalsIgnoreCase(action);
		
		try {
			if(isPullMsg) {
				// Defaults to false, so an intent without this extra takes the failure path.
				boolean processorIsSuccess = intent.getBooleanExtra("PROCESSOR_IS_SUCCESS", false);
				if (!processorIsSuccess) {

					// 消息拉取失败
					DataResult processorResult = (DataResult)intent.getSerializableExtra("PROCESSOR_RESULT");
					Logger.e("HDappBroadcastReceiver", "消息拉取失败: " + processorResult);

					// 系统对保存用户登录信息处理
					if(processorResult != null && processorResult.getBusinessErrorCode() != null) {
						if(processorResult.getBusinessErrorCode().equalsIgnoreCase("10080006")) {
							// session过期，请重新登录
							
							final DfnApplication application = DfnApplication.getInstance();
							// Re-login is tried only when a user session exists and the network is
							// up; otherwise the failure is only logged.
							if(application.isLogin()) {
								if(application.isNetworkConnected()) {
									final Context ct= context;
									AsyncTask<Void,Void,HashMap> asyncTask = new AsyncTask<Void, Void, HashMap>(){
										
										@Override
										protected void onPreExecute() {
											super.onPreExecute();
										}
										
										@Override
										protected HashMap doInBackground(Void... params) {
											HashMap<String,Object> result = new HashMap<String,Object>();
											try {
												DfnAppHttpClient hc = new DfnAppHttpClient(ct, application);
														
												HashMap<String,Object> send_params = new HashMap<String,Object>();
												// Credentials are the values login() saved in
												// DfnappConfig under PHONE and PASSWORD, sent here
												// under the keys username and password.
												send_params.put("username", DfnappConfig.getAppConfig(ct).get("PHONE"));
												send_params.put("password", DfnappConfig.getAppConfig(ct).get("PASSWORD"));
												
												ServiceConfigBean serviceConfigBean = new ServiceConfigBean("1006", "10060001");
												result = hc.openSend(send_params, serviceConfigBean);
												
											}catch(Exception e) {
												// return_type 3 marks an exception in this task,
												// distinct from the 0 (no network) and 2 (response
												// received) that openSend sets.
												result.put("return_type", 3);
											}
		
											return result;
										}
		
										@Override
										@SuppressLint("NewApi")
										protected void onPostExecute(HashMap result) {
											super.onPostExecute(result);
											try {
												int return_type = StringUtils.toInt(result.get("return_type"));
												// Only return_type 2 carries a DataResult in
												// return_data; 0 and 3 end without a log entry.
												if(2 == return_type) {
													DataResult dataResult = (DataResult)result.get("return_data");
													if("0000".equalsIgnoreCase(dataResult.getBusinessErrorCode())) {
														Logger.e("HDappBroadcastReceiver", "推送成功:" + dataResult);
													}else {
														Logger.e("HDappBroadcastReceiver", "重新登录失败: " + dataResult);
												}
											}
										}catch(Exception e) {
												Logger.e("HDappBroadcastReceiver", "重新登录失败: " + e.getMessage());
										}
									}};
										
									// From API 11 a plain execute runs tasks one at a time on a
									// shared serial executor, so the thread pool lets this task
									// run alongside other tasks.
									if(android.os.Build.VERSION.SDK_INT >= 11) {
												asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									}else {
											asyncTask.execute();
									}
								}
							}
							
						}
					}
					
					// Returning here keeps the failure path from reaching the notification code
					// below.
					return;
				}
				
				@SuppressWarnings("unchecked")
				ArrayList<String> callLogs = (ArrayList<String>)intent.getSerializableExtra("PROCESSOR_RESULT");
				
				// An empty list posts nothing.
				if(callLogs.size() > 0) {
					
					NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					
					Notification notification = new Notification();
					notification.icon = R.drawable.ic_launcher; 
					notification.defaults |= Notification.DEFAULT_SOUND;
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					
					Intent notificationIntent = new Intent();
					String contentTitle = context.getResources().getString(R.string.app_name);
					String contentText = callLogs.get(0).substring(0, callLogs.get(0).indexOf("]") + 1);
					
					// Example: three messages give "您有3条未读消息"; a single message "[a]hello" gives
					// "hello", the text after the first "]".
					if(callLogs.size() > 1) {
						contentText = "您有" + callLogs.size() + "条未读消息";
					}else { 
						contentText = callLogs.get(0).substring(callLogs.get(0).indexOf("]") + 1);
					}

					// 通知栏消息来源
					notificationIntent.putExtra("notification", "1"); 
					
					// 跳转页面
					notificationIntent.setClass(context, MainFragmentActivity.class);
					notification.tickerText = contentText; 

					PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
							notificationIntent, 0);
					
					//contentTitle,contentText 影响通知接收栏显示
					notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
					
	                //第一个参数用于设定同一个id,通知不能出现重叠，如果id相同，那么前一个通知一定会被后一个通知覆盖。
					nm.notify(0, notification);
				}
			
		 }
	  }catch(Exception e) {
		  Logger.e("HDappBroadcastReceiver", e.getMessage());
	  }
	}
}
