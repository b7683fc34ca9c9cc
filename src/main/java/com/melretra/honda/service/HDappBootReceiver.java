/*
 * On boot completion, if the application reports a logged-in user, reads the router address, port,
 * user id and dynamic key from ServiceConfig and starts HDappGCMService with them as intent
 * extras.
 */
package com.melretra.honda.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.szlanyou.common.app.ServiceConfig;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;

/**
 * @ClassName: HDappBootReceiver
 * @Description: 系统启动Receiver
 */
public class HDappBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other broadcast actions are ignored.
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			try {
				if (DfnApplication.getInstance().isLogin()) {

					// 1.从配置中心拿取路由配置信息
					ServiceConfig serviceConfig = ServiceConfig.getInstance(context);
					if (serviceConfig != null) {
						String routerIP = serviceConfig.getRouterIP();
						int routerPort = serviceConfig.getRouterPort();
						String userId = serviceConfig.getUserId();
						String dynamicKey = serviceConfig.getDynamicKey();

						// 2.启动service主动从路由服务器拉去消息信息
						Intent intentGCM = new Intent(context, HDappGCMService.class);
						intentGCM.putExtra("USER_ID", userId);
						intentGCM.putExtra("DYNAMIC_KEY", dynamicKey);
						intentGCM.putExtra("ROUTER_IP", routerIP);
						intentGCM.putExtra("ROUTER_PORT", routerPort);
						context.startService(intentGCM);
					}
				}
			} catch (Exception e) {
				// Any exception thrown here is logged by its message, and the service is not
				// started until the next boot.
				Logger.e("HDappBootReceiver", e.getMessage());
			}
		}
	}

}
