/*
 * Supplies the message-pull settings to BaseMessageProcessor: a type, two timings, the request to
 * send and the broadcast action for results, which HDappBroadcastReceiver handles.
 */
package com.melretra.honda.gcm;

import android.content.Context;

import com.szlanyou.common.app.BaseApplication;
import com.szlanyou.common.app.ServiceConfig;
import com.szlanyou.common.data.DataManager;
import com.szlanyou.common.data.DataParam;
import com.szlanyou.common.data.RouterDataParam;
import com.szlanyou.common.gcm.BaseMessageProcessor;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息处理器
 */
public class HDappProcessor extends BaseMessageProcessor {

	public HDappProcessor(Context context) {
		super(context);
	}
	
	@Override
	public String getType() {
		return "01"; 
	}

	@Override
	public long getTriggerAtMillis() {
		// 10 * 1000 = 10000 ms, ten seconds.
		return 10 * 1000;
	}

	@Override
	public long getIntervalMillis() {
		// 8 * 60 * 1000 = 480000 ms, eight minutes.
		return 8 * 60 * 1000;
	}

	@Override
	public DataParam getRequestData() {
		BaseApplication application = (BaseApplication)getContext().getApplicationContext();
		ServiceConfig serviceConfig = ServiceConfig.getInstance(application);
		// 设置消息
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// User id comes from ServiceConfig and the device token from DataManager; number is sent
		// as the string "10".
		paramMap.put("user_id", serviceConfig.getUserId());
		paramMap.put("device_type", String.valueOf(application.getDeviceType().value()));
		paramMap.put("device_token", DataManager.getInstance().getDeviceToken());
		paramMap.put("number", "10");

		RouterDataParam param = new RouterDataParam();
		param.setParams(paramMap);
		param.setServerCode("1011");
		param.setFounctionCode("10110001");
		return param;
	}
	
	@Override
	public String getNotifyAction(){
		// Must stay equal, ignoring case, to HDappBroadcastReceiver.MSG_ACTION, or that receiver
		// ignores the pull results.
		return "com.szlanyou.app.action.HDapp.PULL_MSG"; 
	}
}
