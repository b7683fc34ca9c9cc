/*
 * Sends the caller's query as an add-to-cart request in the background and, on success, offers to
 * open the points shopping cart. onPreExecute shows a loading dialog and copies the query into
 * params. doInBackground passes those params to DfnAppHttpClient.openSend. onPostExecute dismisses
 * the dialog, checks the result map, and either toasts an error or shows a confirmation dialog
 * through showDialog. Confirming starts PointShoppingCartActivity with the parsed list and
 * finishes the calling activity.
 */
package com.melretra.honda.async.pointasync;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.BaseDialog;
import com.melretra.honda.dialog.FlippingLoadingDialog;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.ui.point.PointShoppingCartActivity;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *  加入购物车
 */

public class AddPointGiftIntoShoppingCarTask extends AsyncTask<Void, Void, HashMap> {
    /**
     * Log tag
     */
    private static final String TAG = AddPointGiftIntoShoppingCarTask.class.getSimpleName();

    private Activity context;

    private ServiceConfigBean mServiceConfigBean;
    private HashMap<String, String> queryData;
    private HashMap<String, Object> params = new HashMap<String, Object>();
    private HashMap<String, Object> resultData = new HashMap<String, Object>();
    private FlippingLoadingDialog mLoadingDialog;
    private DfnApplication mApplication;
    private BaseDialog baseDialog;
    /**
     * Cart rows parsed from the response; this task leaves the field unassigned when the server
     * returns an empty result.
     */
    private ArrayList<HashMap<String, String>> mLvData;

    /**
     * 参数初始化
     *
     * @param mFragment
     * @param queryData
     */
    public AddPointGiftIntoShoppingCarTask(Activity mFragment, HashMap<String, String> queryData) {
        mApplication = DfnApplication.getInstance();
        context = mFragment;
        this.queryData = queryData;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mLoadingDialog == null) {
            mLoadingDialog = new FlippingLoadingDialog(context, "加载中...");
        }
        mLoadingDialog.show();
        // The copy happens here on the UI thread, before doInBackground reads params; a null query
        // sends a request with no query fields.
        if (queryData != null) {
            params.putAll(queryData);
        }
        mServiceConfigBean = new ServiceConfigBean("2001", "20010043");
    }

    @Override
    protected HashMap doInBackground(Void... params) {
        try {
            // 新建Http请求
            DfnAppHttpClient hc = new DfnAppHttpClient(context, mApplication);
            // The field must be named through this because the varargs parameter of the same name
            // shadows it.
            resultData = hc.openSend(this.params, mServiceConfigBean);
        } catch (Exception e) {
            // If openSend throws, resultData is still the map created at field initialisation, so
            // onPostExecute sees return_type 3 and shows the error toast.
            resultData.put("return_type", 3); // 接口调用失败
            Logger.e(TAG, "", e);
        }
        Log.e(TAG, "加入购物车列表接口返回值：" + resultData.toString());
        return resultData;
    }

    @Override
    protected void onPostExecute(HashMap result) {
        super.onPostExecute(result);
        if (mLoadingDialog!=null&&mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        try {
            // return_type 0 and 3 both end in the same error toast; any other value is treated as
            // a completed call whose DataResult sits under return_data.
            int return_type = StringUtils.toInt(result.get("return_type"));
            if (return_type == 0) {// 返回数据有误
                UIHelper.showToast(mApplication, R.string.network_returndata_error);
            } else if (3 == return_type) {// 接口调用失败
                UIHelper.showToast(mApplication, R.string.network_returndata_error);
            } else {// 请求成功
                DataResult dataResult = (DataResult) result.get("return_data");
                if ("0000".equalsIgnoreCase(dataResult.getErrorCode())) {// 返回是否成功
                    // A result string made of two quote characters marks an empty body; both
                    // branches still show the confirmation dialog, and the empty one passes
                    // mLvData as it stands.
                    if (!"\"\"".equals(dataResult.getResult())) {// 返回结果不为空
                        ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
                        // The response is parsed as a list of maps, which becomes the cart data
                        // handed to the next screen.
                        mLvData = mapper.readValue(dataResult.getResult(), ArrayList.class);
                        Log.e(TAG, "加入购物车列表成功：" + dataResult.getResult());
                        showDialog(mLvData);
                    } else {
                        showDialog(mLvData);
                    }
                } else {
                    Log.e(TAG, "加入购物车列表失败：" + dataResult.toString());
                    UIHelper.showToast(mApplication, R.string.network_returndata_error);
                }
            }
        } catch (Exception e) {
            // A failed cast, a failed parse or a missing return_data all land here and show the
            // same error toast.
            UIHelper.showToast(mApplication, R.string.network_returndata_error);
        }
    }

    /**
     * 显示提示信息dialog，确认后跳转到购物车结算
     *
     * @param payList 购物车数据
     */
    private void showDialog(final ArrayList<HashMap<String, String>> payList) {
        // The dialog and its listener are built once per task, so payList is fixed by the first
        // call to showDialog.
        if (baseDialog == null) {
            baseDialog = BaseDialog.showTipDialog(context, "提示", "已经添加到购物车,现在去结算？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mApplication, PointShoppingCartActivity.class);
                    intent.putExtra("DATA", payList);
                    context.startActivity(intent);
                    baseDialog.dismiss();
                    // The calling activity is finished after the cart is started, so the cart
                    // becomes the next screen.
                    context.finish();
                }
            });
        }
        baseDialog.show();
    }

}
