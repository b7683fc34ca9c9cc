// Stand-in for the maker's common library (com.szlanyou.common.gcm.BaseMessageService, not available):
// a Service started with the extras USER_ID, DYNAMIC_KEY, ROUTER_IP and ROUTER_PORT (int). It runs each
// processor after its trigger delay and then at its interval (main-thread Handler, request on a worker
// thread), sends the processor's request with HttpClient to http://ROUTER_IP:ROUTER_PORT/LYAPPServer/WSDLServices
// and broadcasts the processor's notify action (to this package) with:
//   PROCESSOR_IS_SUCCESS true  and PROCESSOR_RESULT = ArrayList<String>, the reply's result read as a JSON
//                              list (each element as text; "" = none), when errorCode is "0000" and the
//                              business code ends in "0000";
//   PROCESSOR_IS_SUCCESS false and PROCESSOR_RESULT = the DataResult otherwise.
package com.szlanyou.common.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.szlanyou.common.data.DataParam;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.szlanyou.common.net.http.HttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseMessageService extends Service {

	private static final String TAG = "BaseMessageService";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Runnable> polls = new ArrayList<Runnable>();
	private ExecutorService worker;
	private volatile String url;
	private volatile String userId;
	private volatile String dynamicKey;

	protected abstract List<BaseMessageProcessor> getMessageProcessorList();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		userId = intent.getStringExtra("USER_ID");
		dynamicKey = intent.getStringExtra("DYNAMIC_KEY");
		url = "http://" + intent.getStringExtra("ROUTER_IP") + ":" + intent.getIntExtra("ROUTER_PORT", 0)
				+ "/LYAPPServer/WSDLServices";
		cancelPolls();
		if (worker == null) {
			worker = Executors.newSingleThreadExecutor();
		}
		for (final BaseMessageProcessor processor : getMessageProcessorList()) {
			Runnable poll = new Runnable() {
				@Override
				public void run() {
					worker.execute(new Runnable() {
						@Override
						public void run() {
							poll(processor);
						}
					});
					handler.postDelayed(this, processor.getIntervalMillis());
				}
			};
			polls.add(poll);
			handler.postDelayed(poll, processor.getTriggerAtMillis());
		}
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		cancelPolls();
		if (worker != null) {
			worker.shutdownNow();
		}
		super.onDestroy();
	}

	private void cancelPolls() {
		for (Runnable poll : polls) {
			handler.removeCallbacks(poll);
		}
		polls.clear();
	}

	private void poll(BaseMessageProcessor processor) {
		DataParam param = processor.getRequestData();
		param.setUserId(userId);
		param.setDynamicKey(dynamicKey);
		DataResult result = new HttpClient(url).send(param);
		boolean success = "0000".equals(result.getErrorCode()) && result.getBusinessErrorCode().endsWith("0000");
		ArrayList<String> messages = new ArrayList<String>();
		if (success && !"\"\"".equals(result.getResult())) {
			try {
				for (Object message : JsonUtil.getJsonObjectMapper().readValue(result.getResult(), List.class)) {
					messages.add(String.valueOf(message));
				}
			} catch (Exception e) {
				Logger.e(TAG, "message list not readable: " + result, e);
				success = false;
			}
		}
		Intent notify = new Intent(processor.getNotifyAction());
		notify.setPackage(getPackageName());
		notify.putExtra("PROCESSOR_IS_SUCCESS", success);
		if (success) {
			notify.putExtra("PROCESSOR_RESULT", messages);
		} else {
			notify.putExtra("PROCESSOR_RESULT", result);
		}
		sendBroadcast(notify);
	}
}
