/*
 * Signs a user up for an activity identified by a message number. On success it labels the join
 * button as joined and disables it. onPreExecute builds the USER_INFO_NO and MSG_NO request, and
 * doInBackground sends it with DfnAppHttpClient.verifySend rather than openSend. onPostExecute
 * checks both the transport error code and a business error code before changing the button.
 */
package com.melretra.honda.async;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;

import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.HashMap;

/**
 * 功能描述:加入活动
 */
public class GetAttendTask extends AsyncTask<Void, Void, HashMap>
{

	private static final String TAG = "GetAttendTask";
    private String userInfo_no;
    private String msg_no;
	private HashMap<String, Object> params = new HashMap<String, Object>();
	private HashMap<String, Object> resultData = new HashMap<String, Object>();
	private Context context;
	private Button joinBtn;
	private ServiceConfigBean mServiceConfigBean;
	private DfnApplication mApplication;

	public GetAttendTask(DfnApplication mApplication, Context context,
			Button joinBtn, String userInfo_no, String msg_no)
	{
		this.mApplication = mApplication;
		this.context = context;
		this.joinBtn = joinBtn;
        this.userInfo_no=userInfo_no;
        this.msg_no=msg_no;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

        params.put("USER_INFO_NO", userInfo_no);
        params.put("MSG_NO", msg_no);
		
		mServiceConfigBean = new ServiceConfigBean("2001",
                "20010017");//个人活动报名
	}

	@Override
	protected HashMap doInBackground(Void... arg0)
	{
		try
		{
			DfnAppHttpClient hc = new DfnAppHttpClient(context, mApplication);
			// verifySend's result replaces resultData. If it throws, the initial empty map gets
			// return_type 3 and the exception is logged.
			resultData = hc.verifySend(params, mServiceConfigBean);
		} catch (Exception e)
		{
			resultData.put("return_type", 3);
			Logger.e(TAG, "", e);
		}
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
                UIHelper.showToast(context,R.string.network_error);
			} else
			{
				if (3 == return_type)
				{
                    UIHelper.showToast(context,R.string.network_returndata_error);
				} else
				{
					// Success needs two checks: error code "0000", then business code "20010000".
					// Failing the first shows a generic data-error string; failing the second
					// shows the server's business message.
					DataResult dataResult = (DataResult) result
							.get("return_data");
					/* 判断数据获取是否成功 */
					if (!"0000".equalsIgnoreCase(dataResult
							.getErrorCode()))
					{
                        UIHelper.showToast(context,context
                                .getResources()
                                .getString(
                                        R.string.geterror_data));
					} else
					{
						if (!"20010000"
								.equalsIgnoreCase(dataResult
										.getBusinessErrorCode()))
						{
                            UIHelper.showToast(context,dataResult.getBusinessErrorMessage());
						} else
						{
                            // The button is disabled after a successful sign-up so the same button
                            // cannot send the request again.
                            joinBtn.setText(R.string.getjoined_data);
                            joinBtn.setEnabled(false);
						}
					}
				}
			}
		} catch (Exception e)
		{
            // Any exception, including a null joinBtn or return_data, shows the returned-data
            // error toast.
            UIHelper.showToast(context,R.string.network_returndata_error);
		}
	}
}
