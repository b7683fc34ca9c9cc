/*
 * Shows the user's push messages in a pull-to-refresh list that both the list adapter and every
 * load task share through one backing list. Pulling down queues a load with data type 0, and
 * pulling up queues one with type 1. Each load goes through `GetPushInfoTak`, which is given the
 * list view, the footer view, the adapter and the list. `onCreateView` starts a load that carries
 * request data "TYPE"="1", and `onActivityCreated` starts a second one without it. Tapping a row
 * opens `DetailPushActivity` with that row's map.
 */
package com.melretra.honda.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.ListViewPushAdapter;
import com.melretra.honda.async.GetPushInfoTak;
import com.melretra.honda.db.R;
import com.melretra.honda.type.UserInfo;
import com.melretra.honda.ui.DetailPushActivity;
import com.melretra.honda.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PushListFragment extends DfnBaseFragment implements
		OnClickListener {
	private static final String TAG = "PushListFragment";
	private LinearLayout backLayout;
	private TextView titleTv;
	private View view;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private ListViewPushAdapter mAdapter;
	private ArrayList<HashMap<String, String>> mLvData = new ArrayList<HashMap<String, String>>();
	private String userInfoNo;
	private View lv_footer;
	/**
	 * A public static counter that is shared by all instances and is not read or written in this
	 * class.
	 */
	public static int lastId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates against the container without attaching, so the root keeps its layout
		// parameters.
		view = inflater.inflate(R.layout.fragment_push, container, false);
		mContext = getActivity();
		// Both `mContext` and `application` must be set before `initViews` and the first load,
		// because the click listener and the task use them.
		application = DfnApplication.getInstance();
		initViews();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("TYPE", "1");
		// This first load runs before `initEvents`, so it starts before the refresh listener
		// exists; `userInfoNo` is already set by `initViews` at this point.
		getPushInfos(0, userInfoNo, data);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		UserInfo mUserInfo = UserInfo.getInstance(getActivity());
		// The user number comes from the `UserInfo` singleton and is used by every load started
		// from this fragment.
		userInfoNo = mUserInfo.getUserInfoNo();
		// 头部
		backLayout = (LinearLayout) view
				.findViewById(R.id.header_layout_leftview_container);
		titleTv = (TextView) view.findViewById(R.id.header_htv_subtitle);
		titleTv.setText(R.string.push_msg_title);

		// 列表
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.push_list);
		mAdapter = new ListViewPushAdapter(getActivity(), mLvData,
				R.layout.item_push_msg);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked item is the row map supplied by the adapter, and `HashMap` is
				// serializable, so it can travel as an intent extra under "HASHMAPKEY".
				HashMap<String, String> item = (HashMap<String, String>) arg0
						.getItemAtPosition(arg2);
				Intent mIntent = new Intent(mContext, DetailPushActivity.class);
				mIntent.putExtra("HASHMAPKEY", item);
				mContext.startActivity(mIntent);
			}
		});
		// Inflated with no parent and never added here; it is only handed to each load task.
		lv_footer = getActivity().getLayoutInflater().inflate(
				R.layout.listview_footer, null);

	}

	@Override
	protected void initEvents() {
		backLayout.setOnClickListener(this);
		// `Mode.BOTH` turns on both the pull-down and the pull-up gesture.
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView.setScrollingWhileRefreshingEnabled(true);
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Builds the "last updated" label from the current time with date, time
						// and year in abbreviated form.
						String label = DateUtils.formatDateTime(
								getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_SHOW_YEAR
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-down requests data type 0, the same type the initial loads use.
						getPushInfos(0, userInfoNo);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_SHOW_YEAR
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-up requests data type 1.
						getPushInfos(1, userInfoNo);
					}
				});
	}

	@Override
	protected void init() {
		// Queues a second initial load without the "TYPE" request data, right after the one
		// started in `onCreateView`.
		getPushInfos(0, userInfoNo);
	}

	/**
	 * Same as the two-argument overload, except that it attaches extra request data to the task
	 * before queueing it.
	 */
	private void getPushInfos(int getDataType, String userInfoNo,
			HashMap<String, String> data) {
		if (TextUtils.isEmpty(userInfoNo)) {
			userInfoNo = "";
		}
		GetPushInfoTak getPushInfoTak = new GetPushInfoTak(application, this,
				mPullToRefreshListView, lv_footer, mAdapter, mLvData,
				getDataType, userInfoNo);
		getPushInfoTak.setRequestData(data);
		putAsyncTask(getPushInfoTak);
	}

	private void getPushInfos(int getDataType, String userInfoNo) {
		if (TextUtils.isEmpty(userInfoNo)) {
			userInfoNo = "";
		}
		putAsyncTask(new GetPushInfoTak(application, this,
				mPullToRefreshListView, lv_footer, mAdapter, mLvData,
				getDataType, userInfoNo));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cast assumes the host activity is a `MainFragmentActivity`.
		case R.id.header_layout_leftview_container:
			((MainFragmentActivity) getActivity()).backPressed();
			break;

		default:
			break;
		}
	}
}
