/*
 * Shows a pull-to-refresh message list filled by GetNewMessageTak tasks, each given the list view,
 * footer, adapter and backing list mLvData and queued with putAsyncTask. Pulling down asks for
 * mode 0 (load or refresh) and pulling up for mode 1 (load more). onCreateView starts one mode-0
 * load carrying TYPE "1" in its request data, and every onResume starts another mode-0 load
 * without it. The customer number sent is userInfoNo, or an empty string when it is null or empty.
 * Tapping a row opens a detail screen with that row's map; the header's left area goes back.
 */
package com.melretra.honda.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melretra.honda.adapter.ListViewNewMessageAdapter;
import com.melretra.honda.async.GetNewMessageTak;
import com.melretra.honda.db.R;
import com.melretra.honda.ui.MainFragmentActivity;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新信息
 *
 */
public class NewMessageFragment extends DfnBaseFragment implements View.OnClickListener {
    private static final String TAG = "NewMessageFragment";
    private View view;
    private LinearLayout backLayout;// 返回
    private TextView titleTv;// 标题栏
    private PullToRefreshListView mPullToRefreshListView;
    private ListViewNewMessageAdapter mAdapter;
    private ListView mListView;
    private HashMap<String, Object> userLoginInfos;
    /**
     * The same list object is held by the adapter and passed to every load task, so both work on
     * one backing list.
     */
    private ArrayList<HashMap<String, String>> mLvData = new ArrayList<HashMap<String, String>>();
    /**
     * Inflated once in initViews and passed to each load task.
     */
    private View lv_footer;
    public static int lastId = 0;
    private String userInfoNo;

    @ViewInject(R.id.empty_tv)
    private TextView empty_tv;

    /**
     * Stores the tag under the uppercase key "TAG".
     */
    public static NewMessageFragment getInstance(String tag) {
        NewMessageFragment fragment = new NewMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TAG", tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before the first load, because that load uses the list view, footer
        // and adapter built there.
        view = inflater.inflate(R.layout.fragment_push, container, false);
        initViews();
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("TYPE", "1");
        getNewMessage(0, userInfoNo, data);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Listeners are attached here, after onCreateView has built the views they are set on;
        // init does nothing.
        super.onActivityCreated(savedInstanceState);
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        backLayout = (LinearLayout) view.findViewById(R.id.header_layout_leftview_container);
        titleTv = (TextView) view.findViewById(R.id.header_htv_subtitle);
        titleTv.setText(R.string.new_message_title);

        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.push_list);
        mAdapter = new ListViewNewMessageAdapter(getActivity(), mLvData, R.layout.item_new_message);
        // The adapter goes on the inner ListView obtained from the pull-to-refresh wrapper, not on
        // the wrapper itself.
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(mAdapter);
        lv_footer = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
    }

    @Override
    protected void initEvents() {
        backLayout.setOnClickListener(this);

        // BOTH enables pull-down and pull-up, and scrolling stays allowed while a refresh runs.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setScrollingWhileRefreshingEnabled(true);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Sets the last-updated label to the current date and time, including the year,
                // with abbreviated names.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // 下拉刷新则传入状态 0
                getNewMessage(0, userInfoNo);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // 上拉加载更多则传入状态 1
                getNewMessage(1, userInfoNo);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter != null) {
                    // Reading through parent.getItemAtPosition lets the ListView account for
                    // header views in position instead of indexing mLvData directly.
                    HashMap<String, String> hashMap = (HashMap<String, String>) parent.getItemAtPosition(position);
                    String joinStr = getActivity().getResources().getString(R.string.getjoindetail_label);
                    // Opens the detail screen with the label string, the row's REMARK text, the
                    // flag "1" and the full row map.
                    UIHelper.showDetailActivity(getActivity(), joinStr, hashMap.get("REMARK"),
                            "1", hashMap);
                }
            }
        });
    }

    @Override
    protected void init() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display this follows the load already started in onCreateView, so two mode-0
        // tasks are queued.
        getNewMessage(0, userInfoNo);
    }

    /**
     * 消息列表
     *
     * @param getDataType 0 加载或刷新数据 1 加载更多数据
     * @param userInfoNo 用户编号
     * @param reqData 请求的数据
     */
    private void getNewMessage(int getDataType, String userInfoNo, HashMap<String, String> reqData) {
        String CUST_NO = userInfoNo;
        if (TextUtils.isEmpty(CUST_NO)) {
            CUST_NO = "";
        } else {
            CUST_NO = userInfoNo;
        }
        GetNewMessageTak mGetNewMessageTak = new GetNewMessageTak(application, this, mPullToRefreshListView, lv_footer,
                mAdapter, mLvData, getDataType, CUST_NO);
        mGetNewMessageTak.setRequestData(reqData);
        putAsyncTask(mGetNewMessageTak);
    }

    /**
     * 消息列表
     *
     * @param getDataType 0 加载或刷新数据 1 加载更多数据
     * @param userInfoNo 用户编号
     */
    private void getNewMessage(int getDataType, String userInfoNo) {
        String CUST_NO = userInfoNo;
        if (TextUtils.isEmpty(CUST_NO)) {
            CUST_NO = "";
        } else {
            CUST_NO = userInfoNo;
        }
        putAsyncTask(new GetNewMessageTak(application, this, mPullToRefreshListView, lv_footer, mAdapter, mLvData,
                getDataType, CUST_NO));
    }

    @Override
    public void onClick(View v) {
        // Only the header's back area is handled; any other id is ignored.
        switch (v.getId()) {
            case R.id.header_layout_leftview_container:
                ((MainFragmentActivity) getActivity()).backPressed();
                break;

            default:
                break;
        }

    }

}
