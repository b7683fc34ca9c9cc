/*
 * Home screen fragment: it inflates the main layout, runs an image banner fed from a list shared
 * on the application object, and sends taps on the menu tiles to other fragments or activities.
 * Creating the view builds the banner and runs the automatic sign-in flow. Each resume starts a
 * task that refreshes the home data, rebuilds the banner when a list arrives, and redraws the
 * new-item markers from the application's newMainData map. Sign-in either sends a task directly,
 * shows a gift dialog that leads to signing in or to the login screen, or, after a tap, reports
 * that the user already signed in today. The banner timer stops on pause and destroy, and open
 * dialogs are dismissed on destroy.
 */
package com.melretra.honda.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.async.GetMainInfoAsyncTask;
import com.melretra.honda.async.GetSignInTask;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.BaseDialog;
import com.melretra.honda.fragment.customtask.Log;
import com.melretra.honda.type.UserInfo;
import com.melretra.honda.ui.LoginActivity;
import com.melretra.honda.ui.MainFragmentActivity;
import com.melretra.honda.ui.MapNaviRouteActivity;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.ListUtils;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;
import com.melretra.honda.utils.Utils;
import com.melretra.honda.view.CustomServiceView;
import com.melretra.honda.view.MyAdGallery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

/**
 * 首页
 */
public class MainFragment extends DfnBaseFragment {
	/**
	 * Request code passed to startActivityForResult when the login screen is opened from the sign
	 * dialog; onActivityResult matches against it.
	 */
	private static final int REQUESTCODE_LOGIN = 1;
	@ViewInject(R.id.main_message) private TextView main_message; // 常用消息
	@ViewInject(R.id.main_dlr) private TextView main_dlr; // 经销商信息
	@ViewInject(R.id.main_guid) private TextView main_guid; // 电子用户手册
	@ViewInject(R.id.main_compons) private TextView main_componts; // 活动
	@ViewInject(R.id.main_call) private TextView main_call; // 电话客服
	@ViewInject(R.id.main_map) private TextView main_map; // 汽车地图
	@ViewInject(R.id.main_knowledge) private TextView main_knowledge; // 汽车论坛
	@ViewInject(R.id.main_sign) private TextView main_personMsg; // 签到
	@ViewInject(R.id.ovalLayout) private LinearLayout dotLayout; // 点的布局
	@ViewInject(R.id.adgallery) private MyAdGallery adGallery;
	@ViewInject(R.id.llayout) private FrameLayout advLayout;// 广告板块
	/**
	 * Holds the sign dialog opened last, from either the logged-in or the logged-out path. The
	 * button listeners read this field rather than a local, so it is assigned before the user can
	 * tap.
	 */
	private BaseDialog baseDialog; // 自定义对话框
	/**
	 * One-button dialog saying the user already signed in today, kept so onDestroy can dismiss it.
	 */
	private BaseDialog dialog;
	/**
	 * Banner image addresses, one per entry of lvMainPage at the same index; an entry without TBD1
	 * leaves a null slot. While no list has loaded it stays null and the gallery is not started.
	 */
	private String[] mris;
	/**
	 * Only one home-info task is held; onResume detaches and cancels the previous one before
	 * creating the next.
	 */
	private GetMainInfoAsyncTask getMainInfoAsyncTask; // 更新首页信息
	private GetSignInTask getSignInTask; // 签到
	/**
	 * autoSign and clickSign are the type codes passed to autoSign(int) and to GetSignInTask,
	 * telling an automatic sign-in from a tapped one.
	 */
	private static int autoSign = 0; // 自动签到
	private static int clickSign = 1; // 点签到
	// 新消息提示
	@ViewInject(R.id.main_message_new_msg) private TextView main_message_new_msg;
	@ViewInject(R.id.main_dlr_new_msg) private TextView main_dlr_new_msg;
	@ViewInject(R.id.main_guid_new_msg) private TextView main_guid_new_msg;
	@ViewInject(R.id.main_compons_new_msg) private TextView main_compons_new_msg;
	@ViewInject(R.id.main_knowledge_new_msg) private TextView main_knowledge_new_msg;
	private static final String HAS = "1";
	private static final String HASNO = "0";
	/**
	 * Set to true by a tap on the sign tile; showLoginSignDialog shows the already-signed dialog
	 * only while this is true.
	 */
	private boolean flag = false; // 是否由点击触发签到

	/**
	 * Stores the tag in the arguments bundle. The method is synchronized on the class, but every
	 * call still returns a new instance.
	 */
	public static synchronized MainFragment getInstance(String tag) {
		MainFragment mainFragment = new MainFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		mainFragment.setArguments(bundle);
		return mainFragment;
	}

	public void onCretate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			bundle.getString("tag");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_main, null);
		// Binds the @ViewInject fields and the @OnClick handler to the inflated view. This must
		// happen before initBanner and autoSign, which use the injected views and mContext.
		ViewUtils.inject(this, mView);
		application = DfnApplication.getInstance();
		mContext = getActivity();
		initBanner();
		// Runs on every view creation. For a logged-out user the prompt appears only while
		// application.isMarked is false, and showing it sets that flag.
		autoSign(autoSign); // 自动签到
		return mView;
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void init() {
	}

	/**
	 * 初始化广告条
	 */
	private void initBanner() {
		if (adGallery != null) {
			// The drawing cache enabled here is destroyed in onDestroy.
			adGallery.setDrawingCacheEnabled(true);
		}
		// 初始化主页轮播
		if (DfnApplication.getInstance().lvMainPage == null) {
			// The stored copy is read only when the application holds no list in memory. If it
			// also yields nothing, mris keeps whatever value it had before.
			DfnApplication.getInstance().lvMainPage = Utils.getMainPICInfoFromSD();
		}
		final ArrayList<HashMap<String, Object>> lvMainPage = DfnApplication.getInstance().lvMainPage;
		if (lvMainPage != null && lvMainPage.size() > 0) {
			// 获得轮播图地址
			int size = lvMainPage.size();
			mris = new String[size];
			for (int i = 0; i < size; i++) {
				// TBD1 carries each slide's image address; for example, a list of three entries
				// yields an mris array of length three.
				Object tbd1 = lvMainPage.get(i).get("TBD1");
				if (tbd1 != null) {
					mris[i] = tbd1.toString();
				}
			}
		}
		// 初始化广告条
		if (mris != null) {
			// Slides change every 8000 ms, and dotLayout gets one dot per slide, drawn with the
			// red drawable for the current slide and the gray one for the rest.
			adGallery.start(getActivity(), mris, null, 8000, dotLayout, R.drawable.red_dot, R.drawable.gray_dot);
			adGallery.setMyOnItemClickListener(new MyAdGallery.MyOnItemClickListener() {
				@Override
				public void onItemClick(int curIndex) {
					if (lvMainPage == null || lvMainPage.size() == 0 || lvMainPage.size() < curIndex) {
						// 轮播图未初始化
						return;
					}
					String url = null;
					// TBD2 takes precedence: when present, it opens the detail screen only if it
					// is a valid URL, and TBD5 is not consulted. Only when TBD2 is absent is TBD5
					// passed as the content for the same screen.
					Object ob = ((HashMap<String, Object>) lvMainPage.get(curIndex)).get("TBD2");
					if (ob != null){
						// 判断是否为url
						url = ob.toString();
						String detailStr = mContext.getResources().getString(R.string.getdetailcontent_label);
						if (URLUtil.isValidUrl(url)) {
							UIHelper.showMainPageDetailActivity(mContext, detailStr, url);
						}
					}else {
						Object ob5 = ((HashMap<String, Object>) lvMainPage.get(curIndex)).get("TBD5");
						if (ob5 != null){
							String detailStr = mContext.getResources().getString(R.string.getdetailcontent_label);
							String htmlContent = ob5.toString();
							UIHelper.showMainPageDetailActivity(mContext,detailStr,htmlContent );
						}
					}
				}
			});
		}
	}

	/**
	 * Returns the TBD1 of the first sign-gift entry, used as the image for the sign dialogs. It
	 * returns an empty string when the list size is 0 or that entry has no TBD1.
	 */
	private String getSignGift() {
		ArrayList<HashMap<String, Object>> lvSignGift = DfnApplication.getInstance().lvSignGift;
		int count = ListUtils.getSize(lvSignGift);
		String urlStr = "";
		if (count == 0) {
			urlStr = "";
		} else {
			Object ob = lvSignGift.get(0).get("TBD1");
			urlStr = ob == null ? "" : ob.toString();
		}
		return urlStr;
	}

	/**
	 * 未登陆或登陆后对话框
	 */
	private void showIsLoginDialog() {
		// Logged-in users go through the date check in showLoginSignDialog; others get the gift
		// dialog, whose confirm button opens the login screen.
		if (application.isLogin()) {
			showLoginSignDialog();
		} else {
			String urlStr = getSignGift();
			showNoLoginSignDialog(urlStr);
		}
	}

	/**
	 * 签到（自动或点击）
	 */
	private void autoSign(int type) {
		// Automatic path. When logged in, it sends the sign-in task straight away with no dialog,
		// but only if the decrypted login map has both USER_INFO_NO and PHONE; otherwise it does
		// nothing.
		if (type == autoSign) {
			if (application.isLogin()) { // 已经登陆
				HashMap<String, Object> map = application.getDecryUserLoginInfo();
				if (map != null) {
					Object obNo = map.get("USER_INFO_NO");
					Object obPhone = map.get("PHONE");
					if (obNo != null && obPhone != null) {
						String user_no = obNo.toString();
						if (TextUtils.isEmpty(user_no)) {
							user_no = "";
						}
						String phone = obPhone.toString();
						if (TextUtils.isEmpty(phone)) {
							phone = "";
						}
						// Cancels the previous automatic task so getSignInTask holds at most one
						// automatic sign-in at a time.
						if (getSignInTask != null) {
							getSignInTask.cancel(true);
							getSignInTask = null;
						}
						getSignInTask = new GetSignInTask(application, getActivity(), user_no, phone, autoSign);
						putAsyncTask(getSignInTask);
					}
				}
			} else { // 未登陆
				// The first automatic call while logged out shows the prompt and marks it; later
				// calls only log a line.
				if (!application.isMarked) {
					application.isMarked = true;
					showNoLoginSignDialog(getSignGift());
				}else {
					Log.i("my", "---------");
				}
				
			}
		} else if (type == clickSign) {
			// The tapped path always goes through showIsLoginDialog, whatever the login state.
			showIsLoginDialog();
		}
	}

	/**
	 * 签到自定义对话框
	 * 
	 * @param userInfoNo
	 * @param phone
	 * @param urlStr
	 */
	private void showDialog(final String userInfoNo, final String phone,final  String urlStr) {
		// Cancel only dismisses the dialog. Confirm dismisses it and sends a clickSign task with
		// the given user number and phone. That task is not stored in getSignInTask, so autoSign
		// never cancels it.
		baseDialog = BaseDialog.showSignDialog(getActivity(), R.layout.dialog_sign, R.id.sign_img, urlStr, R.id.cancel_btn, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (baseDialog != null) {
					baseDialog.dismiss();
				}
			}
		}, R.id.confirm_btn, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (baseDialog != null) {
					baseDialog.dismiss();
				}
				putAsyncTask(new GetSignInTask(application, getActivity(), userInfoNo, phone, clickSign));
			}
		});
		baseDialog.show();
	}

	/**
	 * 获取当前时间的凌晨
	 * 
	 * @return
	 */
	private long getTimesmorning() {
		// Returns midnight at the start of today in the device's default time zone; for example,
		// 15:42:10.500 becomes 00:00:00.000 of the same day.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	private void showLoginSignDialog() {
		// 判断当日是否签过到
		String userInfoNo = StringUtils.getNoEmpty(UserInfo.getInstance(getActivity()).getUserInfoNo());
		String phone = StringUtils.getNoEmpty(UserInfo.getInstance(getActivity()).getPhone());

		HashMap<String, Object> map = application.getDecryUserLoginInfo();
		String signTime = "";
		if (map == null || map.size() == 0) {
			signTime = "";
		} else {
			Object checkData = map.get("CHECK_REC_DATE");
			if (checkData == null) {
				signTime = "";
			} else {
				signTime = checkData.toString();
			}
		}
		// With no check-in date recorded, it signs in directly without showing any dialog.
		if ("".equals(signTime)) { // 登陆,CHECK_REC_DATE为空
			putAsyncTask(new GetSignInTask(application, getActivity(), userInfoNo, phone, clickSign));
		} else {
			String confirmStr = getActivity().getResources().getString(R.string.confirm_btn);
			String signMsgStr = getActivity().getResources().getString(R.string.signmessage);
			long systimesmorning = getTimesmorning();
			// CHECK_REC_DATE is parsed with the Date(String) constructor, which throws
			// IllegalArgumentException on text it cannot parse.
			long time = new Date(signTime).getTime();
			// Counts as signed today only if the record falls between midnight and now. Example:
			// at 15:00, a record of 09:00 today counts, while one from 23:59 yesterday goes to the
			// else branch and shows the gift dialog.
			if (systimesmorning <= time && time < System.currentTimeMillis()) { // 签到时间在今日凌晨与当前时间之间
				// 判断是否为点击事件
				if (flag) {
					// 今天已签到
					dialog = BaseDialog.showOneBtnDialog(getActivity(), R.layout.dialog_defult_onebtn, R.id.dialog_message, signMsgStr, R.id.confirm_btn, confirmStr);
					// Reached only after a tap, because an automatic run leaves flag false and
					// then shows nothing when the user has already signed in today.
					dialog.show();
				}

			} else { // 当日未签到
				String urlStr = getSignGift();
				showDialog(userInfoNo, phone, urlStr);
			}

		}
	}

	/**
	 * 没有登陆签到自定义对话框
	 * 
	 * @param urlStr
	 */
	private void showNoLoginSignDialog(final String urlStr) {
		// 未登陆 弹出签到提示对话框
		baseDialog = BaseDialog.showSignDialog(getActivity(), R.layout.dialog_sign, R.id.sign_img, urlStr, R.id.cancel_btn, new View.OnClickListener() {
			public void onClick(View v) {
				if (baseDialog != null) {
					baseDialog.dismiss();
				}
			}
		}, R.id.confirm_btn, new View.OnClickListener() {
			public void onClick(View v) {
				if (baseDialog != null) {
					baseDialog.dismiss();
				}
				// 跳转到登陆界面
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				// Opens the login screen for a result tagged REQUESTCODE_LOGIN. The transition
				// override has to follow the start call to apply to this transition.
				startActivityForResult(intent, REQUESTCODE_LOGIN);
				// 登陆界面进入动画
				getActivity().overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
			}
		});
		baseDialog.show();
	}

	/**
	 * The ids listed here must match the cases of the switch below; a tile missing from either
	 * place does nothing when tapped.
	 */
	@OnClick({ R.id.main_message, R.id.main_dlr, R.id.main_guid, R.id.main_compons, R.id.main_call, R.id.main_map, R.id.main_knowledge, R.id.main_sign }) 
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.main_message: // 常用消息
			// 标记为已读
			if (DfnApplication.getInstance().newMainData != null) {
				// Marking an item read writes HASNO into the shared map and hides the marker at
				// once. The next initNewMes keeps it hidden unless refreshed data sets the flag
				// again. The same pattern repeats for the dealer, manual, activities and forum
				// tiles.
				DfnApplication.getInstance().newMainData.put("NEWMESAGE", HASNO);
				main_message_new_msg.setVisibility(View.INVISIBLE);
			}
			((MainFragmentActivity) getActivity()).addFragment(NewMessageFragment.getInstance("newMessage"));
			break;
		case R.id.main_dlr: // 经销商
			// 标记为已读
			if (DfnApplication.getInstance().newMainData != null) {
				DfnApplication.getInstance().newMainData.put("DLRINFO", HASNO);
				main_dlr_new_msg.setVisibility(View.INVISIBLE);
			}
			((MainFragmentActivity) getActivity()).addFragment(DlrFragment.getInstance(""));
			break;
		case R.id.main_guid: // 电子用户手册
			// 标记为已读
			if (DfnApplication.getInstance().newMainData != null) {
				DfnApplication.getInstance().newMainData.put("ELE_U_MANUAL", HASNO);
				main_guid_new_msg.setVisibility(View.INVISIBLE);
			}
			((MainFragmentActivity) getActivity()).addFragment(CarFragment.getInstance("", "2"));
			break;
		case R.id.main_compons: // 活动
			// 标记为已读
			if (DfnApplication.getInstance().newMainData != null) {
				DfnApplication.getInstance().newMainData.put("PRUE_ACTIVITIES", HASNO);
				main_compons_new_msg.setVisibility(View.INVISIBLE);
			}
			((MainFragmentActivity) getActivity()).addFragment(CarFragment.getInstance("", "1"));
			break;
		case R.id.main_call: // 电话客服
			UIHelper.showDialDialog(mContext, new CustomServiceView(mContext));
			break;
		case R.id.main_map: // 汽车地图
			Intent intent = new Intent(getActivity(), MapNaviRouteActivity.class);
			startActivity(intent);
			break;
		case R.id.main_knowledge: // 论坛
			// 标记为已读
			if (DfnApplication.getInstance().newMainData != null) {
				DfnApplication.getInstance().newMainData.put("CAR_FORUM", HASNO);
				main_knowledge_new_msg.setVisibility(View.INVISIBLE);
			}
			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("DATUM_SORT", "3");// 汽车论坛TYPE为3
			((MainFragmentActivity) getActivity()).addFragment(KnowledgeFragment.getInstance("", hashMap));
			break;
		case R.id.main_sign: // 签到
			// Set before calling autoSign so that showLoginSignDialog can show the already-signed
			// dialog for this tap.
			flag = true;
			autoSign(clickSign);
			break;
		}
	}

	/**
	 * 更新首页信息，并按屏幕方向显示或隐藏广告条
	 */
	@Override
	public void onResume() {
		super.onResume();

		// 更新首页信息
		if (getMainInfoAsyncTask != null) {
			// The old task's listener is cleared before cancelling, so that task has no callback
			// left to reach this fragment's views.
			getMainInfoAsyncTask.setLvDataRefleshedListener(null);
			getMainInfoAsyncTask.cancel(true);
			getMainInfoAsyncTask = null;
		}
		getMainInfoAsyncTask = new GetMainInfoAsyncTask(mContext, application, adGallery);
		getMainInfoAsyncTask.setLvDataRefleshedListener(new GetMainInfoAsyncTask.OnLvDataRefleshedListener() {
			@Override
			public void onLvDataRefleshed(HashMap<String, Object> result, boolean isChangeLvMain) {
				// The banner is rebuilt only when isChangeLvMain is false and the result carries a
				// LIST. The new-item markers are refreshed in every case.
				if (isChangeLvMain == false) {
					if (result == null || result.get("LIST") == null) {
						// 异步取数据取空
					} else {
						// 异步取数据成功
						initBanner();
					}
				}
				// 刷新新消息提示
				initNewMes();
			}
		});
		putAsyncTask(getMainInfoAsyncTask);

		// 横屏时隐藏广告条
		Configuration configuration = getResources().getConfiguration();
		// 横屏
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (adGallery != null) {
				adGallery.setVisibility(View.GONE);
			}
			if (advLayout != null) {
				advLayout.setVisibility(View.GONE);
			}
		} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (adGallery != null) {
				adGallery.setVisibility(View.VISIBLE);
			}
			if (advLayout != null) {
				advLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 根据首页数据刷新新消息提示
	 */
	private void initNewMes() {
		HashMap<String, Object> newMainData = DfnApplication.getInstance().newMainData;
		if (DfnApplication.getInstance().newMainData == null) {
			// 首页信息未得到 不改变状态
		} else {
			// 首页信息得到 根据状态改变消息提示
			String newMessage = null;
			String dlrinfo = null;
			String car_form = null;
			String ele_u_manual = null;
			String prue_activities = null;

			Object ob1 = DfnApplication.getInstance().newMainData.get("NEWMESAGE");
			if (ob1 != null) {
				newMessage = ob1.toString();
			}
			Object ob2 = DfnApplication.getInstance().newMainData.get("DLRINFO");
			if (ob2 != null) {
				dlrinfo = ob2.toString();
			}
			Object ob3 = DfnApplication.getInstance().newMainData.get("CAR_FORUM");
			if (ob3 != null) {
				car_form = ob3.toString();
			}
			Object ob4 = DfnApplication.getInstance().newMainData.get("ELE_U_MANUAL");
			if (ob4 != null) {
				ele_u_manual = ob4.toString();
			}
			Object ob5 = DfnApplication.getInstance().newMainData.get("PRUE_ACTIVITIES");
			if (ob5 != null) {
				prue_activities = ob5.toString();
			}
			// A marker is shown unless its flag is missing, empty or "0"; for example, "1" or any
			// other text shows it. The same rule applies to each of the five markers.
			if (TextUtils.isEmpty(newMessage) || HASNO.equals(newMessage)) {
				main_message_new_msg.setVisibility(View.INVISIBLE);
			} else {
				main_message_new_msg.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(car_form) || HASNO.equals(car_form)) {
				main_knowledge_new_msg.setVisibility(View.INVISIBLE);
			} else {
				main_knowledge_new_msg.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(prue_activities) || HASNO.equals(prue_activities)) {
				main_compons_new_msg.setVisibility(View.INVISIBLE);
			} else {
				main_compons_new_msg.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(ele_u_manual) || HASNO.equals(ele_u_manual)) {
				main_guid_new_msg.setVisibility(View.INVISIBLE);
			} else {
				main_guid_new_msg.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(dlrinfo) || HASNO.equals(dlrinfo)) {
				main_dlr_new_msg.setVisibility(View.INVISIBLE);
			} else {
				main_dlr_new_msg.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 登陆页面返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is examined, and a result for the login request code takes no further
		// action here.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_LOGIN:
				break;
			}
		}
	}

	/**
	 * 首次安装APP
	 */
	private boolean isFirst() {
		// Returns true only when the stored FIRSTAPP value is "true", and writes "false" back at
		// the same time, so later calls return false.
		boolean isFirst = false;
		DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(getActivity());
		String value = dfnappConfig.get("FIRSTAPP");
		if ("true".equals(value)) {
			isFirst = true;
			// 存储至文件中
			Properties pro = new Properties();
			pro.setProperty("FIRSTAPP", "false");
			// 放入文件中
			dfnappConfig.set(pro);
		}
		return isFirst;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses dialogs that are still showing, because a dialog left open after its activity
		// is destroyed leaks its window.
		if (baseDialog != null && baseDialog.isShowing()) {
			baseDialog.dismiss();
		}
		baseDialog = null;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		// Stops the slide timer and clears the gallery reference, so the null checks in onPause
		// and onResume skip it afterwards.
		if (adGallery != null) {
			adGallery.stopTimer();
			adGallery.destroyDrawingCache();
			adGallery.clearDisappearingChildren();
			adGallery = null;
		}
	}
	
	/**
	 * 离开时停止广告轮播
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Stops automatic sliding while the fragment is not in the foreground.
		if (adGallery != null) {
			adGallery.stopTimer();
		}
	}
}
