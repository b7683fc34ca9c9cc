/*
 * Sends a check-in request built by the caller and only logs the outcome. doInBackground sends the
 * caller's parameter map unchanged with DfnAppHttpClient.openSend. onPostExecute walks the same
 * return_type, error-code and business-code checks as the other tasks, logging at error level on
 * every path.
 */
package com.melretra.honda.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.StringUtils;

import java.util.HashMap;

public class GetCheckInTask extends AsyncTask<Void, Void, HashMap>
{

	private static final String TAG = "GetCheckInTask";
	private ServiceConfigBean mServiceConfigBean;
	/**
	 * Supplied by the caller and not added to here, so it must already hold every field the
	 * request needs.
	 */
	private HashMap<String, Object> params;
	private HashMap<String, Object> resultData = new HashMap<String, Object>();
	private Context context;
	private DfnApplication mApplication;

	public GetCheckInTask(DfnApplication mApplication, Context context,
			HashMap<String, Object> params)
	{
		this.mApplication = mApplication;
		this.context = context;
		this.params = params;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		mServiceConfigBean = new ServiceConfigBean("2001",
                "20010005");
	}

	@Override
	protected HashMap doInBackground(Void... arg0)
	{
		try
		{
			DfnAppHttpClient hc = new DfnAppHttpClient(context, mApplication);
			resultData = hc.openSend(params, mServiceConfigBean);
		} catch (Exception e)
		{
			// Code 3 marks a local send failure, and the exception is logged alongside it.
			resultData.put("return_type", 3);
			Logger.e(TAG, "", e);
		}
		// The full result map is logged in every case, including after a failure.
		Log.i(TAG, "resultData==" + resultData.toString());
		return resultData;
	}

	@Override
	protected void onPostExecute(HashMap result)
	{
		super.onPostExecute(result);
		try
		{
			int return_type = StringUtils.toInt(result.get("return_type"));
			if (return_type == 0)
			{
				Logger.e(TAG, "获取网络数据错误！");
			} else
			{
				if (3 == return_type)
				{
					Logger.e(TAG, "获取网络数据错误！");
				} else
				{
					DataResult dataResult = (DataResult) result
							.get("return_data");
					/* 判断数据获取是否成功 */
					if (!"0000".equalsIgnoreCase(dataResult
							.getErrorCode()))
					{
						Logger.e(TAG, dataResult.getErrorCode());
					} else
					{
						// Business code "20010000" marks success. Both branches log the same
						// transport error code.
						if (!"20010000"
								.equalsIgnoreCase(dataResult
										.getBusinessErrorCode()))
						{
							Logger.e(TAG, dataResult.getErrorCode());
						} else
						{
							Logger.e(TAG, dataResult.getErrorCode());
						}
					}
				}
			}
		} catch (Exception e)
		{
			// Any exception while reading the result, such as a null return_data, is logged and
			// otherwise ignored.
			Logger.e(TAG, "", e);
		}
	}

}
