/*
 * Runs owner registration: the user enters a phone number, asks for an SMS code, fills in the
 * password and an optional plate, frame number and email, then submits. The send button makes a
 * four-digit code locally, locks the phone field and the button for a three-minute countdown, and
 * passes phone and code to GetCodeAsyncTask. Submitting composes the plate, checks the email and
 * then isTrue's rules; only then does register post everything to service 2001/20010002 and close
 * with RESULT_OK on success. is_sv, set by the prefix picker, decides which plate field is read.
 */
package com.melretra.honda.ui;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.szlanyou.common.data.DataResult;
import com.melretra.honda.async.GetCodeAsyncTask;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.db.SystemValueDownloadHelper;
import com.melretra.honda.dialog.BaseDialog;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.CommonUtil;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 车主注册（表单同个人信息修改：手机、验证码、密码、车牌、车架号、邮箱）.
 */
public class RegisterActivity extends DfnBaseFragmentActivity implements View.OnClickListener {

	private static final String TAG = "RegisterActivity";
	private LinearLayout backLayout;
	private TextView titleTv, sendCodeTv, fristCarNoSpinner;
	private EditText telEd, codeEd, pwdEd, rePwdEd, carNoEd, carNoEd2, carFrameEd, emailEd;
	private Spinner twoCarNoSpinner;
	private ImageView carFrameImg;
	private Button registerBtn;
	/**
	 * Made on the first send and restarted on later ones; onDestroy cancels it.
	 */
	private MyCountDownTimer myCountDownTimer;
	/** 本地生成并通过短信发送的验证码 */
	private String randomCode = "";
	/** 车牌前缀（系统值） */
	private ArrayList<HashMap<String, String>> list;
	/**
	 * Kept so the list's click handler can close the prefix dialog.
	 */
	private AlertDialog alertDialog;
	/**
	 * "1" after the special-vehicle prefix is picked, "0" otherwise; at submit time it chooses
	 * between carNoEd and carNoEd2.
	 */
	private String is_sv = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
		initEvents();
	}

	@Override
	protected void onDestroy() {
		if (myCountDownTimer != null) {
			// Stops ticks and onFinish from touching the views of a destroyed activity.
			myCountDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.header_layout_leftview_container);
		titleTv = (TextView) findViewById(R.id.header_htv_subtitle);
		sendCodeTv = (TextView) findViewById(R.id.register_send_code);
		telEd = (EditText) findViewById(R.id.register_tel_ed);
		codeEd = (EditText) findViewById(R.id.register_code_ed);
		pwdEd = (EditText) findViewById(R.id.register_settingPwd_ed);
		rePwdEd = (EditText) findViewById(R.id.register_rePwd_ed);
		carNoEd = (EditText) findViewById(R.id.register_carNo_ed);
		carNoEd2 = (EditText) findViewById(R.id.register_carNo_ed2);
		carFrameEd = (EditText) findViewById(R.id.register_carFrame_ed);
		emailEd = (EditText) findViewById(R.id.register_email_ed);
		carFrameImg = (ImageView) findViewById(R.id.register_carFrame_img);
		registerBtn = (Button) findViewById(R.id.register_btn);
		fristCarNoSpinner = (TextView) findViewById(R.id.register_spinner_frist);
		twoCarNoSpinner = (Spinner) findViewById(R.id.register_spinner_two);
		// 注册时还没有用户资料号，头像无处保存
		findViewById(R.id.takepic_img).setVisibility(View.GONE);
		findViewById(R.id.personal_avatar).setVisibility(View.GONE);
		titleTv.setText(R.string.register_title);
		// Prefix values for the picker dialog; each row's VALUE_NAME is what gets shown.
		list = new SystemValueDownloadHelper(this).getSystemValueByValueType(
				getResources().getString(R.string.carno_valuecontent), true);
		ArrayAdapter<String> twoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.twocarno_list));
		twoAdapter.setDropDownViewResource(R.layout.item_carno_spinner);
		twoCarNoSpinner.setAdapter(twoAdapter);
		// Starts in the normal-plate state, matching is_sv = "0": the five-character field shown
		// and the fifteen-character field hidden.
		carNoEd.setVisibility(View.VISIBLE);
		carNoEd2.setVisibility(View.GONE);
		// Upper-cases input as it is typed and caps it at 5 characters, the part after the two
		// prefix characters.
		carNoEd.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(5) });
		carNoEd2.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(15) });
		// 17 here matches isTrue's exact-length rule for a non-empty frame number.
		carFrameEd.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(17) });
	}

	@Override
	protected void initEvents() {
		backLayout.setOnClickListener(this);
		sendCodeTv.setOnClickListener(this);
		carFrameImg.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		fristCarNoSpinner.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_layout_leftview_container:
			finish();
			break;
		case R.id.register_send_code:
			String phone = telEd.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				UIHelper.showToast(this, R.string.phoneemptyerror);
				break;
			}
			if (!StringUtils.phoneCheck(phone)) {
				UIHelper.showToast(this, R.string.phoneformaterror);
				break;
			}
			// Locking the phone field keeps the number that was sent the code from changing before
			// submit; MyCountDownTimer.onFinish unlocks both.
			telEd.setEnabled(false);
			sendCodeTv.setEnabled(false);
			if (myCountDownTimer == null) {
				// 3 * 60 * 1000 = 180000 ms with a tick each 1000 ms, so the button counts down
				// from about 180 seconds.
				myCountDownTimer = new MyCountDownTimer(3 * 60 * 1000, 1000);
			}
			myCountDownTimer.start();
			// 四位验证码 1000-9999
			randomCode = "" + (1000 + new SecureRandom().nextInt(9000));
			// The code stored in randomCode is what isTrue compares the typed code with.
			putAsyncTask(new GetCodeAsyncTask(this, application, phone, randomCode));
			break;
		case R.id.register_spinner_frist:
			showCarNoPrefixDialog();
			break;
		case R.id.register_carFrame_img:
			BaseDialog.showDefaultPicDialog(this, R.layout.dialog_defult_img).show();
			break;
		case R.id.register_btn:
			hideSoftInputView();
			String tel = StringUtils.getNoEmpty(telEd.getText().toString().trim());
			String code = StringUtils.getNoEmpty(codeEd.getText().toString().trim());
			String password = StringUtils.getNoEmpty(pwdEd.getText().toString().trim());
			String rePassword = StringUtils.getNoEmpty(rePwdEd.getText().toString().trim());
			String carNo;
			// Special vehicles: the plate is taken as typed with spaces removed, with no format
			// check and no prefix added.
			if (is_sv.equals("1")) {
				carNo = StringUtils.getNoEmpty(carNoEd2.getText().toString().trim()).replaceAll(" ", "");
			} else {
				carNo = StringUtils.getNoEmpty(carNoEd.getText().toString().trim()).replaceAll(" ", "");
				// An empty plate is allowed and stays empty.
				if (!TextUtils.isEmpty(carNo)) {
					if (!StringUtils.isCheckFiveCarNo(carNo)) {
						UIHelper.showToast(this, R.string.carno_tipmsg);
						break;
					}
					// Prefix text, then the chosen second letter, then the five typed characters,
					// e.g. "A" + "B" + "12345" gives "AB12345".
					carNo = fristCarNoSpinner.getText().toString().trim()
							+ (String) twoCarNoSpinner.getSelectedItem() + carNo;
				}
			}
			String carFrame = StringUtils.getNoEmpty(carFrameEd.getText().toString().trim()).replaceAll(" ", "");
			String email = StringUtils.getNoEmpty(emailEd.getText().toString().trim());
			// Email is optional; only a non-empty one is validated, and the error is shown on the
			// field itself.
			if (email.length() > 0 && !CommonUtil.isValidEmail(email)) {
				emailEd.setError(getString(R.string.invalide_email_label));
				break;
			}
			// register runs only when every rule in isTrue holds.
			if (isTrue(tel, code, password, rePassword, carFrame)) {
				register(tel, password, carNo, carFrame, email, code);
			}
			break;
		default:
			break;
		}
	}

	/** 车牌首字选择（系统值，含“特殊车辆”） */
	private void showCarNoPrefixDialog() {
		ArrayList<String> valueList = new ArrayList<String>();
		for (HashMap<String, String> value : list) {
			valueList.add(value.get("VALUE_NAME"));
		}
		View view = LayoutInflater.from(this).inflate(R.layout.pop_main, null);
		ListView mListView = (ListView) view.findViewById(R.id.pop_listview);
		mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_carno_spinner, valueList));
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.show();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String value = (String) parent.getItemAtPosition(position);
				// Compared with the special_car_msg label; on a match only its first character
				// goes into the prefix box, and the form switches to the long free-form plate
				// field.
				boolean special = value.equals(getResources().getString(R.string.special_car_msg));
				is_sv = special ? "1" : "0";
				fristCarNoSpinner.setText(special ? value.substring(0, 1) : value);
				twoCarNoSpinner.setVisibility(special ? View.GONE : View.VISIBLE);
				carNoEd.setVisibility(special ? View.GONE : View.VISIBLE);
				carNoEd2.setVisibility(special ? View.VISIBLE : View.GONE);
				alertDialog.dismiss();
			}
		});
	}

	// 注册车主
	private void register(final String phone, final String password, final String carNo,
			final String carShelfNo, final String email, final String code) {
		// This is an android.os.AsyncTask, so putAsyncTask runs it on the thread pool and
		// onDestroy cancels it.
		putAsyncTask(new AsyncTask<Void, Void, HashMap>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog(R.string.getrequest_data);
			}

			@Override
			protected HashMap doInBackground(Void... arg0) {
				HashMap result = new HashMap();
				try {
					DfnAppHttpClient hc = new DfnAppHttpClient(RegisterActivity.this, application);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("PHONE", phone);
					params.put("PASSWORD", password);
					params.put("CAR_NO", carNo);
					params.put("CAR_SHELF_NO", carShelfNo);
					params.put("EMAIL", email);
					params.put("CODE", code);
					// Server 2001, function 20010002; the returned map carries return_type and,
					// when a reply arrived, return_data.
					result = hc.openSend(params, new ServiceConfigBean("2001", "20010002"));
					Log.e(TAG, "result=====：" + result);
				} catch (Exception e) {
					e.printStackTrace();
					// A thrown request becomes return_type 3, which gets the same bad-data toast
					// as a reply the client marks 3.
					result.put("return_type", 3);
				}
				return result;
			}

			@Override
			protected void onPostExecute(HashMap result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				// 0 means no network and 3 means bad reply data; any other value means return_data
				// holds a DataResult.
				int returnType = StringUtils.toInt(result.get("return_type"));
				if (returnType == 0) {
					UIHelper.showToast(RegisterActivity.this, R.string.network_error);
				} else if (3 == returnType) {
					UIHelper.showToast(RegisterActivity.this, R.string.network_returndata_error);
				} else {
					DataResult dataResult = (DataResult) result.get("return_data");
					// Two levels must pass, the transport code "0000" and then the business code
					// "20010000"; each failure shows the message of its own level.
					if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
						Log.e(TAG, "注册失败：" + dataResult.toString());
						UIHelper.showToast(RegisterActivity.this, dataResult.getErrorMessage());
					} else if (!"20010000".equalsIgnoreCase(dataResult.getBusinessErrorCode())) {
						Log.e(TAG, "注册失败：" + dataResult.toString());
						UIHelper.showToast(RegisterActivity.this, dataResult.getBusinessErrorMessage());
					} else {
						UIHelper.showToast(RegisterActivity.this, R.string.register_success);
						// Tells the caller that registration succeeded.
						setResult(RESULT_OK);
						finish();
					}
				}
			}
		});
	}

	/**
	 * Checks run in order and stop at the first failure, which gets its own toast; the result is
	 * true only when all of them pass.
	 */
	private boolean isTrue(String tel, String code, String pwd, String pwdOtherOne, String carFrame) {
		if (StringUtils.isEmpty(tel)) {
			UIHelper.showToast(this, R.string.telnoempty_label);
		} else if (StringUtils.isEmpty(code)) {
			UIHelper.showToast(this, R.string.telcode_label);
		} else if (StringUtils.isEmpty(pwd)) {
			UIHelper.showToast(this, R.string.pwdnoempty_label);
		} else if (!StringUtils.phoneCheck(tel)) {
			UIHelper.showToast(this, R.string.teltypeerror_label);
		} else if (!randomCode.equals(code)) {
			UIHelper.showToast(this, R.string.verifycodeemptyerror);
		} else if (!StringUtils.passwordCheck(pwd)) {
			UIHelper.showToast(this, R.string.pwdtypeerror_label);
		} else if (!pwd.equals(pwdOtherOne)) {
			UIHelper.showToast(this, R.string.twopwd_label);
		} else if (!TextUtils.isEmpty(carFrame) && carFrame.length() != 17) {
			UIHelper.showToast(this, R.string.register_carFrame_limit);
		} else {
			return true;
		}
		return false;
	}

	/** 验证码计时器 */
	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Unlocks the send button and the phone field and restores the button label.
			sendCodeTv.setEnabled(true);
			sendCodeTv.setText("获取验证码");
			telEd.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeTv.setEnabled(false);
			// Shows whole seconds left, e.g. 179400 ms gives "(179)".
			sendCodeTv.setText("获取验证码" + "(" + millisUntilFinished / 1000 + ")");
		}
	}
}
