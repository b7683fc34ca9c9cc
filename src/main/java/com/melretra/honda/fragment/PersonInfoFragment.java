/*
 * Shows the logged-in user's car number, phone, points and avatar, and a sign-in calendar with its
 * sign count. onCreateView inflates the layout, binds the views and queues getUseInfoTask, which
 * fetches the profile from the server and stores its point value. onActivityCreated then wires the
 * click listeners and queues GetSignSelectTak to load sign-in data into the calendar and the count
 * label. onResume fills the labels from the decrypted login info held by the application,
 * preferring the point value the task fetched. The month buttons page the calendar using the
 * static timeCountList.
 */
package com.melretra.honda.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.LogConfig;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.async.GetSignSelectTak;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.ui.MainFragmentActivity;
import com.melretra.honda.ui.PersonInfoModifyActivity;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;
import com.melretra.honda.view.CircularImage;
import com.melretra.honda.view.KCalendar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PersonInfoFragment extends DfnBaseFragment implements
		View.OnClickListener, KCalendar.OnSignTimesChangedListenr {
	// 基本的变量
	private static final String TAG = "PersonInfoFragment";
	private View view;
	private ArrayList<HashMap<String, String>> mLvData = new ArrayList<HashMap<String, String>>();
	/**
	 * Static, so one list is shared by every instance of this fragment; the month buttons hand it
	 * to the calendar before paging.
	 */
	public static ArrayList<String> timeCountList = new ArrayList<String>();
	// 基本的组件
	private LinearLayout backLayout, rightLayout;
	private ImageView rightImg;
	private TextView titleTv, carNoTv, phoneTv, pointTv, pointExchangeTv,
			signTimeTv, signCountTv, popupwindow_calendar_month;
	private KCalendar calendar;
	private RelativeLayout lastmonthLayout, nextmonthLayout;
	private CircularImage customer_avatar;
	private ImageView takepic_img;
	/**
	 * point holds the value fetched by getUseInfoTask and wins over the cached USER_POINT in
	 * onResume; carnoStr, telStr and codeStr are label prefixes put before the values.
	 */
	private String date = null, carnoStr, telStr, codeStr, userInfoNo, point;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view itself rather than adding it
		// to container.
		view = inflater
				.inflate(R.layout.fragment_personinfo, container, false);
		mContext = getActivity();
		application = DfnApplication.getInstance();
		initViews();
		// Queued before onActivityCreated, so the profile request starts as soon as the views
		// exist.
		putAsyncTask(getUseInfoTask);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initEvents();
		init();
	}

	/**
	 * Must run before any other method that touches the view fields, since they stay null until
	 * these lookups; it also registers this fragment so signTimesChanged receives count updates.
	 */
	private void initView() {
		backLayout = (LinearLayout) view
				.findViewById(R.id.header_layout_leftview_container);
		titleTv = (TextView) view.findViewById(R.id.header_htv_subtitle);
		rightImg = (ImageView) view
				.findViewById(R.id.header_layout_rightview_img);
		rightLayout = (LinearLayout) view
				.findViewById(R.id.header_layout_rightview_container);

		carNoTv = (TextView) view.findViewById(R.id.fragment_personinfo_carno);
		phoneTv = (TextView) view.findViewById(R.id.fragment_personinfo_phone);
		pointTv = (TextView) view.findViewById(R.id.fragment_personinfo_point);
		pointExchangeTv = (TextView) view
				.findViewById(R.id.fragment_personinfo_point_exchange);
		signTimeTv = (TextView) view
				.findViewById(R.id.fragment_personinfo_sign_time);
		signCountTv = (TextView) view
				.findViewById(R.id.fragment_personinfo_count);
		lastmonthLayout = (RelativeLayout) view
				.findViewById(R.id.popupwindow_calendar_last_month);
		nextmonthLayout = (RelativeLayout) view
				.findViewById(R.id.popupwindow_calendar_next_month);
		popupwindow_calendar_month = (TextView) view
				.findViewById(R.id.popupwindow_calendar_month);
		calendar = (KCalendar) view.findViewById(R.id.popupwindow_calendar);
		calendar.setOnSignTimesChangedListenr(this);

		// 头像
		takepic_img = (ImageView) view.findViewById(R.id.takepic_img);
		customer_avatar = (CircularImage) view
				.findViewById(R.id.personal_avatar);

		// 重新获取app里面 String.xml文件中的几个字符串
		carnoStr = getString(R.string.getcarno_data);
		telStr = getString(R.string.gettel_data);
		codeStr = getString(R.string.getcode_data);

	}

	@Override
	protected void initViews() {
		// Called first because every following line dereferences fields it assigns.
		initView();
		titleTv.setText(R.string.personal_name_label);
		rightImg.setVisibility(View.VISIBLE);
		rightImg.setBackgroundResource(R.drawable.icon_modify);

		// 设置日历显示签到时间
		signTimeTv.setText(dateFromatToString(calendar.getThisday()));
		popupwindow_calendar_month.setText(calendar.getCalendarMonth() + "月"
				+ "   " + calendar.getCalendarYear());

		// Expects date to contain 年 and 月: the year is the text before 年 and the month the text
		// between them; the calendar then jumps to that month and highlights that day.
		if (date != null) {
			int years = Integer
					.parseInt(date.substring(0, date.indexOf("年")));
			int month = Integer.parseInt(date.substring(
					date.indexOf("年") + 1, date.indexOf("月")));
			popupwindow_calendar_month.setText(month + "月" + "   " + years);
			calendar.showCalendar(years, month);
			calendar.setCalendarDayBgColor(date,
					R.drawable.calendar_date_focused);
		}
	}

	// 每次进入重新设置头像已经刷新用户信息
	@Override
	public void onResume() {
		super.onResume();
		// May be null, so each label below checks it before reading keys.
		HashMap<String, Object> localuserinfo = application
				.getDecryUserLoginInfo();
		userInfoNo = DfnappConfig.getAppConfig(getActivity()).get(
				"CURRENTUSER_USER_INFO_NO");
		if (carNoTv != null && localuserinfo != null) {
			carNoTv.setText(carnoStr
					+ localuserinfo.get("CAR_NO").toString());
		}
		if (phoneTv != null && localuserinfo != null) {
			phoneTv.setText(telStr
					+ localuserinfo.get("PHONE").toString());
		}
		// 设置用户积分
		if (point != null) {
			pointTv.setText(codeStr + point);
		} else if (localuserinfo != null
				&& localuserinfo.get("USER_POINT") != null) {
			pointTv.setText(codeStr + localuserinfo.get("USER_POINT").toString());
		}
		// 设置头像
		File avatarFile = new File(LogConfig.DIR_PATH + "/"
				+ String.format("avatar_%1$s.jpg", userInfoNo));
		if (avatarFile.isFile()) {
			Bitmap bm = BitmapFactory.decodeFile(LogConfig.DIR_PATH + "/"
					+ String.format("avatar_%1$s.jpg", userInfoNo));
			customer_avatar.setImageBitmap(bm);
		}
	}

	// 日期格式转换
	private String dateFromatToString(Date date) {
		// A new formatter is built on each call rather than shared between calls.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		return sdf.format(date);
	}

	@Override
	protected void initEvents() {
		backLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		pointExchangeTv.setOnClickListener(this);
		lastmonthLayout.setOnClickListener(this);
		nextmonthLayout.setOnClickListener(this);
		// Keeps the month label in step whenever the calendar changes month, including through the
		// last/next buttons.
		calendar.setOnCalendarDateChangedListener(new CalendarDateChangedListener());
	}

	@Override
	protected void init() {
		// Fetched again only if it is still unset when this runs.
		if (application == null) {
			application = DfnApplication.getInstance();
		}
		HashMap<String, Object> localuserinfo = application
				.getDecryUserLoginInfo();

		// The sign-in task receives the calendar and the count label directly, together with the
		// user's USER_INFO_NO from the login info.
		putAsyncTask(new GetSignSelectTak(application, getActivity(),
				calendar, signCountTv, localuserinfo.get("USER_INFO_NO")
						.toString()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_layout_leftview_container:
			((MainFragmentActivity) getActivity()).backPressed();
			break;

		case R.id.header_layout_rightview_container:
			// 跳转到个人资料编辑
			 Intent intent = new Intent(getActivity(),
			 PersonInfoModifyActivity.class);
			 startActivity(intent);
			 // Called straight after startActivity so the new activity opens with these enter and
			 // exit animations.
			 getActivity().overridePendingTransition(R.anim.swip_in,R.anim.swip_stay);
			break;

		case R.id.fragment_personinfo_point_exchange:
			// 点击进入积分兑换界面
			((MainFragmentActivity) getActivity())
					.addFragment(PointExchangeFragment
							.getInstance("pointExchange"));
			break;

		case R.id.popupwindow_calendar_last_month:
			// The shared list is assigned before paging; lastMonth returns the count that is then
			// shown in signCountTv.
			calendar.timeCounts = timeCountList;
			signCountTv.setText(calendar.lastMonth(calendar.timeCounts) + "");

			break;
		case R.id.popupwindow_calendar_next_month:
			// Same as the previous case, but nextMonth moves forward one month.
			calendar.timeCounts = timeCountList;
			signCountTv.setText(calendar.nextMonth(calendar.timeCounts) + "");
			break;
		default:
			break;
		}

	}

	@Override
	public void signTimesChanged(int times) {

		// Guarded because the calendar may call back when signCountTv is not bound.
		if (signCountTv != null) {
			signCountTv.setText(times + "");
		}
	}

	private class CalendarDateChangedListener implements KCalendar.OnCalendarDateChangedListener {
		@Override
		public void onCalendarDateChanged(int year, int month) {
			// Month comes before year here, matching the label format used in initViews.
			popupwindow_calendar_month.setText(month + "月" + "   " + year);
		}
	}

	/**
	 * 获取用户个人信息
	 */
	AsyncTask<Void, Void, HashMap> getUseInfoTask = new AsyncTask<Void, Void, HashMap>() {
		// Filled in onPreExecute and sent as the request body in doInBackground.
		private HashMap<String, Object> params = new HashMap<String, Object>();
		private HashMap<String, Object> resultData = new HashMap<String, Object>();

		private ServiceConfigBean mServiceConfigBean;
		private ArrayList<HashMap<String, Object>> lvData;
		// Shadows the fragment's userInfoNo field; only this task reads it.
		private String userInfoNo;
		private String phone;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("正在查询个人信息...");
			userInfoNo = "";
			phone = "";
			// When not logged in or the info is missing, both parameters are sent as empty
			// strings.
			if (application.isLogin()) {
				HashMap<String, Object> map = application
						.getDecryUserLoginInfo();
				if (map != null) {
					Object ob = map.get("USER_INFO_NO");
					if (ob != null) {
						userInfoNo = ob.toString();
					}
					if (TextUtils.isEmpty(userInfoNo)) {
						userInfoNo = "";
					}
					Object obPhone = map.get("PHONE");
					if (obPhone != null) {
						phone = obPhone.toString();
					}
					if (TextUtils.isEmpty(phone)) {
						phone = "";
					}
				}
			}
			params.put("USER_INFO_NO", userInfoNo);
			params.put("PHONE", phone);
			// Selects the service this request is sent to.
			mServiceConfigBean = new ServiceConfigBean("2001", "20010004");
		}

		@Override
		protected HashMap doInBackground(Void... arg0) {
			try {
				DfnAppHttpClient hc = new DfnAppHttpClient(mContext,
						application);
				resultData = hc.verifySend(params, mServiceConfigBean);
			} catch (Exception e) {
				// return_type 3 marks a failed request, and onPostExecute then skips parsing.
				resultData.put("return_type", 3);
				Logger.e(TAG, "", e);
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(HashMap result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// Reads the field resultData rather than the result argument; both hold the map
			// returned by doInBackground.
			int return_type = StringUtils.toInt(resultData
					.get("return_type"));
			// Only return_type values other than 0 and 3 are parsed.
			if (return_type != 0 && 3 != return_type) {
				try {
					DataResult dataResult = (DataResult) resultData
							.get("return_data");
					// Error code 0000 means success; a result made of two quote characters means
					// there is no record, so nothing is updated.
					if ("0000".equalsIgnoreCase(dataResult.getErrorCode())) {
						if (!"\"\"".equals(dataResult.getResult())) {
							// 字符串转换为list
							ObjectMapper mapper = JsonUtil
									.getJsonObjectMapper();
							Logger.i(TAG, "获取个人资料成功："
									+ dataResult.getResult());
							Log.i("my", "获取个人资料成功："
									+ dataResult.getResult());
							// The result is a JSON array whose first element is the user's record.
							lvData = (ArrayList<HashMap<String, Object>>) mapper
									.readValue(dataResult.getResult(),
											ArrayList.class);

							// resultData is replaced by that record, so the following reads come
							// from it.
							resultData = lvData.get(0);
							HashMap<String, Object> map = application
									.getDecryUserLoginInfo();
							Object ob = resultData.get("USER_POINT");
							if (ob != null) {
								point = ob.toString();
								pointTv.setText(codeStr + point);
							}
							// Writes the new point value into the cached login info and stores it
							// back, so onResume shows it later.
							if (map != null && resultData != null) {
								map.put("USER_POINT",
										resultData.get("USER_POINT"));
							}
							application.setDecryUserLoginInfo(map);
						}
					}
				} catch (Exception e) {
					// Any cast, parse or empty-list failure above ends here with a toast instead
					// of a crash.
					UIHelper.showToast(mContext,
							R.string.network_returndata_error);
				}
			}
		}
	};
}
