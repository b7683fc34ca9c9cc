/*
 * Shows one of two bundled HTML pages in a WebView: a points history or a gift comment list,
 * chosen by the URL_TYPE extra. It then fills the page with data fetched from the server. onCreate
 * injects the views, initViews reads the extras and installs a WebViewClient, and initEvents picks
 * and loads the asset page. Each finished page load starts an AsyncTask that sends a request
 * through DfnAppHttpClient. On a "0000" result, the task wraps the returned JSON array with a
 * PRINT_CODE and hands it to the page's JavaScript initData function. In points mode, three
 * checkbox tabs rerun the history request with TYPE 0, 1 or 2.
 */
package com.melretra.honda.ui.point;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.fragment.customtask.AsyncTask;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.type.point.PointUserInfo;
import com.melretra.honda.ui.DfnBaseFragmentActivity;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分界面 主要显示积分记录页面和积分商城评论页面
 */
public class PointWebviewActivity extends DfnBaseFragmentActivity {
    public final static String TAG = PointWebviewActivity.class.getSimpleName();

    /**
     * Accepted values of the URL_TYPE extra; any other value loads neither page and leaves the
     * WebView empty.
     */
    public static final String ASSET_URL_POINT = "ASSET_URL_POINT";
    public static final String ASSET_URL_COMMIT = "ASSET_URL_COMMIT";

    /**
     * Local asset pages loaded by initEvents; each is expected to define the initData JavaScript
     * function that the tasks below call.
     */
    private static final String ASSET_URL_POINT_URL = "file:///android_asset/db/index.html";
    private static final String ASSET_URL_COMMIT_URL = "file:///android_asset/db/comment.html";

    @ViewInject(R.id.header_htv_subtitle)
    TextView header_htv_subtitle;
    @ViewInject(R.id.header_layout_rightview_img)
    ImageView header_layout_rightview_img;
    @ViewInject(R.id.point_point_title)
    View point_point_title;

    /**
     * The three tab checkboxes for points mode, each paired by position with a bottom-line
     * TextView that shows the selection colour.
     */
    @ViewInject(R.id.point_point_out)
    CheckBox point_point_out;
    @ViewInject(R.id.point_point_in)
    CheckBox point_point_in;
    @ViewInject(R.id.point_point_clear)
    CheckBox point_point_clear;
    @ViewInject(R.id.point_point_out_bottom_line)
    TextView point_point_out_bottom_line;
    @ViewInject(R.id.point_point_in_bottom_line)
    TextView point_point_in_bottom_line;
    @ViewInject(R.id.point_point_clear_bottom_line)
    TextView point_point_clear_bottom_line;

    @ViewInject(R.id.webView)
    WebView webView;
    private String title;
    /**
     * Request parameters for the comment query, taken unchanged from the GIFTDATA extra; when it
     * is null, no comment request is sent.
     */
    private HashMap<String, String> giftData = new HashMap<String, String>();
    /**
     * Set once in initViews and read both by initEvents and by every onPageFinished callback to
     * choose the mode.
     */
    private String URL_TYPE;

    /**
     * Built only in points mode, so they stay null in comment mode and setCurrentIndex then
     * returns at once; index i in both lists is the same tab.
     */
    private ArrayList<CheckBox> radioButtons;
    private ArrayList<TextView> bottomTextViews;

    @OnClick(R.id.header_gohome)
    void back(View v) {
        finish();
    }

    /**
     * Unlike the home button, this one reports RESULT_OK to the caller before closing.
     */
    @OnClick(R.id.header_layout_rightview_img)
    void header_layout_rightview_img_onClick(View view) {
        this.setResult(RESULT_OK);
        finish();
    }

    /**
     * Tab indexes 0, 1 and 2 are sent to the server as TYPE and later mapped to PRINT_CODE "01",
     * "02" and "03".
     */
    @OnClick(R.id.point_point_out)
    void point_point_out(View view) {
        setCurrentIndex(0);
    }

    @OnClick(R.id.point_point_in)
    void point_point_in(View view) {
        setCurrentIndex(1);
    }

    @OnClick(R.id.point_point_clear)
    void point_point_clear(View view) {
        setCurrentIndex(2);
    }

    /**
     * 初始化列表的导航栏点击状态
     * 
     * @param index
     *            点击位置
     */
    private void setCurrentIndex(int index) {
        // Selects tab index, greys the others, then fetches the history for that type. An index
        // outside 0..2 unchecks every tab but still sends a request with that TYPE.
        if (radioButtons == null || bottomTextViews == null || radioButtons.size() <= 0
                || bottomTextViews.size() <= 0)
            return;
        int len = radioButtons.size();
        for (int i = 0; i < len; i++) {
            // Checking a tab fires the listener from initEvents, which disables it, so tapping the
            // current tab again produces no click and no new request.
            if (index == i) {
                radioButtons.get(i).setChecked(true);
                bottomTextViews.get(i).setBackgroundColor(getResources().getColor(R.color.red));
            }
            else {
                radioButtons.get(i).setChecked(false);
                bottomTextViews.get(i).setBackgroundColor(
                        getResources().getColor(R.color.light_gray_text_color));
            }
        }
        // 加载Webview页面
        if (webView == null) {
            return;
        }
        // 用户信息
        HashMap<String, String> param = new HashMap<String, String>();
        // 会员账号
        param.put("EMP_ID", PointUserInfo.getInstance(this).getKEY_ID());
        // 记录类型
        param.put("TYPE", index + "");
        GetPointHistoryAsyncTask getPointHistoryAsyncTask = new GetPointHistoryAsyncTask(param);
        getPointHistoryAsyncTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_activity_webviewe);
        // 添加到栈
        DfnApplication.getInstance().addActivity(this);
        ViewUtils.inject(this);

        initViews();
        initEvents();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews() {
        // Requires the launching intent to carry extras; TITLE is optional, but reading from a
        // missing extras bundle fails here.
        title = getIntent().getExtras().getString("TITLE");
        giftData = (HashMap<String, String>) getIntent().getExtras().getSerializable("GIFTDATA");
        URL_TYPE = getIntent().getExtras().getString("URL_TYPE");
        if (title != null) {
            header_htv_subtitle.setText(title);
        }
        header_layout_rightview_img.setVisibility(View.VISIBLE);
        header_layout_rightview_img.setImageResource(R.drawable.icon_point_account);

        // JavaScript must be on for the javascript:initData calls made by the tasks to run inside
        // the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // 设置缓存模式 LOAD_NO_CACHE不使用缓存，只从网络获取数据.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 新页面访问
        webView.setWebViewClient(new WebViewClient() {
            // Keeps navigation inside this WebView, so a followed link also ends in onPageFinished
            // and may trigger a new data request.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each load, points mode requests the TYPE 0 history, matching the tab at
                // index 0, and comment mode requests comments using giftData.
                if (ASSET_URL_POINT.equals(URL_TYPE)) {
                    // 用户信息
                    HashMap<String, String> param = new HashMap<String, String>();
                    // 会员账号
                    param.put("EMP_ID",
                            PointUserInfo.getInstance(PointWebviewActivity.this).getKEY_ID());
                    // 记录类型
                    param.put("TYPE", "0");
                    GetPointHistoryAsyncTask getAsyncTask = new GetPointHistoryAsyncTask(param);
                    getAsyncTask.execute();
                }
                else if (ASSET_URL_COMMIT.equals(URL_TYPE)) {
                    if (giftData == null) {
                        return;
                    }
                    GetCommitHistoryAsyncTask getCommitHistoryAsyncTask = new GetCommitHistoryAsyncTask(
                            giftData);
                    getCommitHistoryAsyncTask.execute();
                }

            }
        });

        WebSettings webSettings = webView.getSettings();

        // 使用宽视口
        webSettings.setUseWideViewPort(true);
        // 设置加载进来的页面自适应手机屏幕
        webSettings.setLoadWithOverviewMode(true);

    }

    /**
     * 初始化事件
     */
    @Override
    protected void initEvents() {
        // Runs after initViews so the WebViewClient is already installed when the page starts
        // loading here.
        if (ASSET_URL_POINT.equals(URL_TYPE)) {
            point_point_title.setVisibility(View.VISIBLE);
            bottomTextViews = new ArrayList<TextView>();
            bottomTextViews.add(point_point_out_bottom_line);
            bottomTextViews.add(point_point_in_bottom_line);
            bottomTextViews.add(point_point_clear_bottom_line);
            radioButtons = new ArrayList<CheckBox>();

            // The listener only toggles enabled state; the fetch itself comes from the @OnClick
            // handlers.
            CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        buttonView.setEnabled(false);
                    }
                    else {
                        buttonView.setEnabled(true);
                    }
                }
            };
            point_point_out.setOnCheckedChangeListener(listener);
            point_point_in.setOnCheckedChangeListener(listener);
            point_point_clear.setOnCheckedChangeListener(listener);
            radioButtons.add(point_point_out);
            radioButtons.add(point_point_in);
            radioButtons.add(point_point_clear);
            webView.loadUrl(ASSET_URL_POINT_URL);

        }
        else if (ASSET_URL_COMMIT.equals(URL_TYPE)) {
            point_point_title.setVisibility(View.GONE);
            webView.loadUrl(ASSET_URL_COMMIT_URL);
        }

    }

    /**
     * 获取评论列表
     */
    class GetCommitHistoryAsyncTask extends AsyncTask<Void, Void, HashMap> {
        // 参数
        private HashMap<String, Object> params = new HashMap<String, Object>();
        /**
         * Replaced by the server response map on success; on an exception it keeps whatever it
         * held and gets return_type 3.
         */
        private HashMap<String, Object> resultData = new HashMap<String, Object>();
        private ServiceConfigBean mServiceConfigBean;

        /**
         * Copies the String map into an Object map, as the request call takes; a null map yields a
         * request with no parameters.
         */
        public GetCommitHistoryAsyncTask(HashMap<String, String> param) {
            if (param != null) {
                params.putAll(param);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog("正在加载中...");
        }

        @Override
        protected HashMap doInBackground(Void... args) {
            try {
                DfnAppHttpClient hc = new DfnAppHttpClient(PointWebviewActivity.this,
                        DfnApplication.getInstance());
                // 请求头
                mServiceConfigBean = new ServiceConfigBean("2001", "20010039");
                // Runs on the background thread; the service codes passed in the ServiceConfigBean
                // select which server operation is called.
                resultData = hc.openSend(params, mServiceConfigBean);
            }
            catch (Exception e) {
                resultData.put("return_type", 3);
                Logger.e(TAG, "", e);
            }
            return resultData;
        }

        @Override
        protected void onPostExecute(HashMap result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            try {
                // The result is processed only when return_type is neither 0 nor 3, where 3 is the
                // value set by the catch in doInBackground.
                int return_type = StringUtils.toInt(result.get("return_type"));
                // 1.获取数据出错|| 数据解析异常
                if (return_type != 0
                        && 3 != return_type) {
                    // 2.解析数据
                    DataResult dataResult = (DataResult) result.get("return_data");
                    // Any error code other than "0000", compared ignoring case, is only logged and
                    // leaves the page unchanged.
                    if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                        Log.e(TAG, "获取评论数据列表失败：" + dataResult.toString());
                    }
                    else {
                        // A result of exactly "" (two quote characters) is treated as no data;
                        // anything else must parse as a JSON array, or the catch below shows the
                        // error toast.
                        if (!"\"\"".equals(dataResult.getResult())) {
                            JsonUtil.getJsonObjectMapper();
                            // 3.获取数据成功
                            String jsonStr = dataResult.getResult();
                            Log.e(TAG, "获取评论数据列表成功：" + dataResult.getResult());
                            JSONArray jsonArray = new JSONArray(jsonStr);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("PRINT_CODE", "01");
                            jsonObject.put("DATA", jsonArray);
                            // 判断初始化webView标志
                            if (webView == null) {
                                return;
                            }
                            // The JSON is placed inside a single-quoted JavaScript literal.
                            // Doubling backslashes turns an escaped quote \" into \\", which
                            // JavaScript reads back as \", so initData receives the original JSON.
                            // Each ' becomes ’, so a value like it's becomes it’s and cannot end
                            // the literal early.
                            String str = jsonObject.toString().replace("\\", "\\\\").replaceAll("'", "’");
                            Log.i(TAG, str);
                            webView.loadUrl("javascript:initData('" + str + "')");
                        }
                        else {
                            // 3.暂无数据
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("PRINT_CODE", "01");
                            jsonObject.put("DATA", "");
                            // 判断初始化webView标志
                            if (webView != null) {
                                String str = jsonObject.toString();
                                Log.i(TAG, str);
                                // The empty case sends {"PRINT_CODE":"01","DATA":""}; this text
                                // has no backslash or apostrophe, so it is not escaped.
                                webView.loadUrl("javascript:initData('" + str + "')");
                            }
                            UIHelper.showToast(PointWebviewActivity.this, "暂无数据");
                        }

                    }

                }
            }
            catch (Exception e) {
                // Catches parsing failures and a missing or wrong-typed return_data, both reported
                // with the same network-data error toast.
                UIHelper.showToast(PointWebviewActivity.this, R.string.network_returndata_error);
            }
        }

    }

    /**
     * 获取积分历史数据
     */
    class GetPointHistoryAsyncTask extends AsyncTask<Void, Void, HashMap> {
        // 参数
        private HashMap<String, Object> params = new HashMap<String, Object>();
        private HashMap<String, Object> resultData = new HashMap<String, Object>();
        private ServiceConfigBean mServiceConfigBean;

        /**
         * Params hold EMP_ID and TYPE; TYPE is read again in onPostExecute to pick the PRINT_CODE.
         */
        public GetPointHistoryAsyncTask(HashMap<String, String> param) {
            if (param != null) {
                params.putAll(param);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog("正在加载中...");
        }

        @Override
        protected HashMap doInBackground(Void... args) {
            try {
                DfnAppHttpClient hc = new DfnAppHttpClient(PointWebviewActivity.this,
                        DfnApplication.getInstance());
                // 请求头
                mServiceConfigBean = new ServiceConfigBean("2001", "20010042");
                // Same flow as the comment task but with a different service code, so both share
                // the return_type and DataResult handling.
                resultData = hc.openSend(params, mServiceConfigBean);
            }
            catch (Exception e) {
                resultData.put("return_type", 3);
                Logger.e(TAG, "", e);
            }
            return resultData;
        }

        @Override
        protected void onPostExecute(HashMap result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            try {
                // As in the comment task, return_type 0 or 3 skips all processing without a toast.
                int return_type = StringUtils.toInt(result.get("return_type"));
                // 1.获取数据出错|| 数据解析异常
                if (return_type != 0
                        && 3 != return_type) {
                    // 2.解析数据
                    DataResult dataResult = (DataResult) result.get("return_data");
                    if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                        Log.e(TAG, "获取积分数据列表失败：" + dataResult.toString());
                    }
                    else {
                        if (!"\"\"".equals(dataResult.getResult())) {
                            JsonUtil.getJsonObjectMapper();
                            // 3.获取数据成功
                            String jsonStr = dataResult.getResult();
                            Log.e(TAG, "获取积分数据列表成功：" + dataResult.getResult());
                            JSONArray jsonData = new JSONArray(jsonStr);
                            JSONObject jsonObject = new JSONObject();
                            // TYPE comes from the request params, so the PRINT_CODE always matches
                            // the tab that started this task, even if another tab was chosen
                            // since.
                            Object typeValue = params.get("TYPE");
                            if (null != typeValue) {
                                String type = typeValue.toString();
                                // "0", "1" and "2" map to "01", "02" and "03"; any other TYPE
                                // leaves PRINT_CODE out, and DATA is still sent.
                                if ("0".equals(type)) {
                                    jsonObject.put("PRINT_CODE", "01");
                                }
                                else if ("1".equals(type)) {
                                    jsonObject.put("PRINT_CODE", "02");
                                }
                                else if ("2".equals(type)) {
                                    jsonObject.put("PRINT_CODE", "03");
                                }
                                jsonObject.put("DATA", jsonData);

                                // 判断初始化webView标志
                                if (webView == null) {
                                    return;
                                }
                                // 单引号会截断javascript中的字符串参数
                                String str = jsonObject.toString().replace("\\", "\\\\").replaceAll("'", "’");
                                // Escaped as in the comment task: backslashes doubled and '
                                // replaced by ’ before embedding in the javascript: URL.
                                Log.i(TAG, str);
                                webView.loadUrl("javascript:initData('" + str + "')");
                            }
                        }
                        else {
                            // 3.暂无数据
                            JSONObject jsonObject = new JSONObject();
                            Object typeValue = params.get("TYPE");
                            if (null != typeValue) {
                                String type = typeValue.toString();
                                if ("0".equals(type)) {
                                    jsonObject.put("PRINT_CODE", "01");
                                }
                                else if ("1".equals(type)) {
                                    jsonObject.put("PRINT_CODE", "02");
                                }
                                else if ("2".equals(type)) {
                                    jsonObject.put("PRINT_CODE", "03");
                                }
                                // An empty DATA string with the tab's PRINT_CODE tells the page
                                // there are no records for that type.
                                jsonObject.put("DATA", "");

                                // 判断初始化webView标志
                                if (webView != null) {
                                    String str = jsonObject.toString();
                                    Log.i(TAG, str);
                                    webView.loadUrl("javascript:initData('" + str + "')");
                                }
                            }
                            // The toast shows even when TYPE is missing and nothing was sent to
                            // the page.
                            UIHelper.showToast(PointWebviewActivity.this, "暂无数据");
                        }
                    }

                }
            }
            catch (Exception e) {
                // Any failure while reading or parsing the response ends here, so the page keeps
                // its previous content.
                UIHelper.showToast(PointWebviewActivity.this, R.string.network_returndata_error);
            }
        }

    }

}
