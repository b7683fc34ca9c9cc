// Stand-in for the maker's common library (com.szlanyou.common.gcm.BaseMessageProcessor, not available):
// one message poll run by BaseMessageService: when it first runs and how often, the request it
// sends to the router and the broadcast action that carries its answer.
package com.szlanyou.common.gcm;

import android.content.Context;

import com.szlanyou.common.data.DataParam;

public abstract class BaseMessageProcessor {

	private final Context context;

	public BaseMessageProcessor(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public abstract String getType();

	/** Delay from the service's start to the first poll. */
	public abstract long getTriggerAtMillis();

	/** Delay between polls. */
	public abstract long getIntervalMillis();

	public abstract DataParam getRequestData();

	public abstract String getNotifyAction();
}
