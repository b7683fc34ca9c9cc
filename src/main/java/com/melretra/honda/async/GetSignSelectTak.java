/*
 * Fetches a user's sign-in records and marks them on a KCalendar. onPreExecute sets the user
 * number with empty start and end dates and selects service codes 2001/20010025, and
 * doInBackground sends the request through verifySend. onPostExecute parses the result JSON into a
 * list of maps and turns each CREATED_DATE into a "yyyy年MM月dd日" string. It highlights those days
 * on the calendar and stores the same list in PersonInfoFragment.timeCountList and
 * calendar.timeCounts. It also writes into signCountTv how many of those days fall in the
 * calendar's current year and month.
 */
package com.melretra.honda.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.fragment.PersonInfoFragment;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.ListUtils;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;
import com.melretra.honda.view.KCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 获取签到数据
 */
public class GetSignSelectTak extends AsyncTask<Void, Void, HashMap> {

    /**
     * Log lines from this class appear under this tag string, not under the class name.
     */
    private static final String TAG = "GetPushInfoTak";

    private String userInfoNo;
    private Context context;

    private KCalendar calendar;
    private TextView signCountTv;

    private HashMap<String, Object> params = new HashMap<String, Object>();
    private HashMap<String, Object> resultData = new HashMap<String, Object>();
    private ServiceConfigBean mServiceConfigBean;

    private DfnApplication mApplication;

    public GetSignSelectTak(DfnApplication mApplication, Context context, KCalendar calendar, TextView signCountTv, String userInfoNo) {
        this.mApplication = mApplication;
        this.context = context;
        this.calendar = calendar;
        this.signCountTv = signCountTv;
        this.userInfoNo = userInfoNo;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        params.put("USER_INFO_NO", userInfoNo);
        // Both date bounds are sent as empty strings.
        params.put("S_DATE", "");
        params.put("E_DATE", "");
        mServiceConfigBean = new ServiceConfigBean("2001", "20010025");
    }

    @Override
    protected HashMap doInBackground(Void... params) {
        try {
            DfnAppHttpClient hc = new DfnAppHttpClient(context, mApplication);
            resultData = hc.verifySend(this.params, mServiceConfigBean);
        } catch (Exception e) {
            // The initial empty map gets code 3, which onPostExecute reports as a returned-data
            // error.
            resultData.put("return_type", 3);
            Logger.e(TAG, "", e);
        }
        return resultData;
    }

    @Override
    protected void onPostExecute(HashMap result) {
        super.onPostExecute(result);
        try {
            int return_type = StringUtils.toInt(result.get("return_type"));
            if (return_type == 0) {
                UIHelper.showToast(context, R.string.network_error);
            } else if (3 == return_type) {
                UIHelper.showToast(context, R.string.network_returndata_error);
            } else {
                DataResult dataResult = (DataResult) result.get("return_data");
                if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                    UIHelper.showToast(context, R.string.geterror_data);
                } else if (!"20010000".equalsIgnoreCase(dataResult.getBusinessErrorCode())) {
                    UIHelper.showToast(context, dataResult.getBusinessErrorMessage());
                } else {
                    // A result equal to two double-quote characters is treated as having no
                    // records, and the count is shown as 0.
                    if (!"\"\"".equals(dataResult.getResult())) {
                        ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
                        // readValue with ArrayList.class yields a list of Jackson's default maps.
                        // A CREATED_DATE that is missing throws on toString, and the outer catch
                        // turns that into an error toast.
                        ArrayList<HashMap<String, String>> mLvData = mapper.readValue(dataResult.getResult(), ArrayList.class);
                        int count = ListUtils.getSize(mLvData);
                        Log.e(TAG, "签到数目===" + count);
                        ArrayList<String> timeList = new ArrayList<>();

                        for (int i = 0; i < count; i++) {
                            Log.e(TAG, "签到time===" + mLvData.get(i).get("CREATED_DATE").toString());
                            timeList.add(dateFromatToString(mLvData.get(i).get("CREATED_DATE").toString()));
                        }
                        calendar.setCalendarDaysBgColor(timeList, R.drawable.calendar_date_focused);
                        //设置当前签到数目
                        signCountTv.setText(""+getCurrMonthCount(timeList));


                        // The same list object is shared through the static field and the
                        // calendar, so later changes to it are seen in both places.
                        PersonInfoFragment.timeCountList = timeList;

                        calendar.timeCounts = timeList;
                    } else {
                        // 没有数据时签到数目置零

                        signCountTv.setText("0");

                    }
                }
            }
        } catch (Exception e) {
            UIHelper.showToast(context, R.string.network_returndata_error);
        }
    }

    /**
     * 获取本月签到数目
     */
    private int getCurrMonthCount(ArrayList<String> list){
        // Counts entries matching the calendar's year and month, as returned by getCalendarYear
        // and getCalendarMonth.
        int curCount= 0;

        int year = calendar.getCalendarYear();
        int month = calendar.getCalendarMonth();
        int count = ListUtils.getSize(list);

        for(int i=0;i<count; i++){
           // The year is the text before 年. The month is the text between 年 and 月, so a two-digit
           // month such as 05 parses to 5 and matches calendar month 5. Strings without these
           // markers make substring or parseInt throw.
           int listYear = Integer.parseInt(list.get(i).substring(0,list.get(i).indexOf("年")));
           int listMonth = Integer.parseInt(list.get(i).substring(list.get(i).indexOf("年")+1,list.get(i).indexOf("月")));

            if(listYear==year && listMonth==month){
                curCount++;
            }

        }

        return curCount;
    }

    private String dateFromatToString(String time) {
        // Date(String) parses with the legacy Date.parse rules and throws IllegalArgumentException
        // for text it cannot read. That exception reaches the catch in onPostExecute.
        Date date = new Date(time);
        // This pattern must keep the 年 and 月 markers, because getCurrMonthCount splits on them.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        return sdf.format(date);
    }

}
