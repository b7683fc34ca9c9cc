/*
 * Loads the car series list into a grid adapter, preferring rows already stored in the local
 * system-value table. doInBackground opens SystemValueDownloadHelper: when the table has rows it
 * reads the values of type "车系" and sets getdata_type 0, and when the table is empty it sets
 * getdata_type 1. onPostExecute either loads the database list straight into the adapter, or takes
 * the network-result branch, which parses a DataResult's JSON result into lvData before loading.
 * The AsyncTask here is the project's own class from the customtask package.
 */
package com.melretra.honda.async;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.GridViewCarAdapter;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.db.SystemValueDownloadHelper;
import com.melretra.honda.fragment.customtask.AsyncTask;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类描述：车系显示类
 * */
public class GetCarsTask extends AsyncTask<Void, Void, HashMap> {

    private final String TAG = "GetCarsTask";
    private final FragmentActivity activity;
    private final GridViewCarAdapter lvAdapter;
    private final DfnApplication application;
    private final GridView mPullRefreshListView;
    /**
     * Starts as the caller's list and is replaced by the database read or the parsed server
     * result. Whatever it holds when onPostExecute finishes is what the adapter loads.
     */
    private ArrayList<HashMap<String,String>> lvData;
    private SystemValueDownloadHelper carsDownloadHelper;

    public GetCarsTask(FragmentActivity ctx,DfnApplication deempApp,GridView pullRefreshListView,View lvNewestAction_footer, GridViewCarAdapter lvDlrAdapter,ArrayList<HashMap<String,String>> _lvData){
        this.activity = ctx;
        this.application = deempApp;
        this.mPullRefreshListView = pullRefreshListView;
        this.lvAdapter = lvDlrAdapter;
        this.lvData = _lvData;
    }

    HashMap resultData = new HashMap();
    HashMap<String, Object> mapParams = new HashMap<String, Object>();
    ServiceConfigBean        serviceConfigBean = null;


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected HashMap doInBackground(Void... arg0) {
        // The helper is created in the task body, and its table-empty check decides which source
        // is used.
        carsDownloadHelper = new SystemValueDownloadHelper(activity);
        if (carsDownloadHelper.isTableEmpty()) {//数据为空
            try {
                // If creating the client or reading the config throws, the task falls back to the
                // database list with getdata_type 0 and return_type 3.
                new DfnAppHttpClient(activity,application);
                DfnappConfig.getAppConfig(activity);
                resultData.put("getdata_type",1);
            } catch (Exception e) {
                e.printStackTrace();
                resultData.put("return_type",3);
                resultData.put("getdata_type", 0);
                lvData = carsDownloadHelper.getSystemValueByValueType("车系", true);
                resultData.put("city_list",lvData);

            }
        } else {//数据不为空，从数据库获取
            resultData.put("getdata_type", 0);
            lvData = carsDownloadHelper.getSystemValueByValueType("车系", true);
            resultData.put("city_list",lvData);
        }

        return resultData;
    }

    @Override
    protected void onPostExecute(HashMap result) {
        super.onPostExecute(result);
        // doInBackground sets getdata_type on every path: 1 for the network branch and 0 for the
        // database branch or the fallback.
        int getdata_type = Integer.parseInt(result.get("getdata_type").toString());
        if(getdata_type==1){//从网络获取
            try {
                int return_type = StringUtils.toInt(result.get("return_type"));
                if (return_type == 0) {
                    UIHelper.showToast(activity, R.string.network_error);
                } else {
                    if (3 == return_type) {
                        UIHelper.showToast(activity,R.string.network_returndata_error);
                    } else {
                        DataResult dataResult = (DataResult) result.get("return_data");
                        /* 判断数据获取是否成功 */
                        if (!"0000"
                                .equalsIgnoreCase(dataResult.getErrorCode())) {
                            Logger.e(TAG,"获取车系失败："+dataResult.toString());
                           UIHelper.showToast(activity,R.string.getcarinfo_error);
                        } else {
                            // A result equal to an empty JSON string literal (two quote
                            // characters) is skipped, leaving lvData unchanged. Otherwise Jackson
                            // parses the JSON array into a list of maps.
                            if(!"\"\"".equals(dataResult.getResult())){
                                ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
                                lvData = mapper.readValue(dataResult.getResult(), ArrayList.class);
                                Logger.i(TAG,"获取车系成功："+dataResult.getResult());
                                if(lvData!=null){
                                    lvData.size();
                                }
                            }
                        }
                    }

                }
            } catch (Exception e) {
                UIHelper.showToast(activity, R.string.network_returndata_error);
            }finally {
                // The finally block loads the adapter even after an exception toast, using
                // whichever lvData was last set. A null adapter or null list skips the load.
                if(lvAdapter!=null&&lvData!=null)
                    lvAdapter.loadData(lvData);
            }
        }else{//从数据库获取到数据
            if(lvAdapter!=null&&lvData!=null)
                lvAdapter.loadData(lvData);
        }

    }
}
