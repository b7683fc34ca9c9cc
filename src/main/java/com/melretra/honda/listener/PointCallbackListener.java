/*
 * Lets a background task deliver its results back to an activity.
 */
package com.melretra.honda.listener;

/**
 * 专营业务回调接口
 */
public interface PointCallbackListener {

	public void OnCallBackClicked(Object ... types);

}
