/*
 * Resets a forgotten password in two steps on one screen. Tapping the send-code text checks the
 * phone number, locks the phone field and the button for a 180-second countdown, and makes a
 * four-digit code locally. It then hands that code and the phone to GetCodeAsyncTask to send by
 * SMS. Tapping submit checks the form with isTrue, which accepts the typed code only when the
 * phone still matches the one the code was sent to. getForgetPwdInfo then posts the phone and new
 * password to the service and reports the outcome. MyCountDownTimer, randomCode and codePhone are
 * the state shared by the two steps.
 */
package com.melretra.honda.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.async.GetCodeAsyncTask;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.security.SecureRandom;
import java.util.HashMap;

/**
 * 
 * @ClassName: ForgetPasswordActivity
 * @Description: 忘记密码
 */

public class ForgetPasswordActivity extends DfnBaseFragmentActivity implements View.OnClickListener {

	private static final String TAG = "ForgetPasswordActivity";

	/** 标题文本控件 */
	private TextView titleTv;

	/** 返回上一层布局 */
	private LinearLayout backLayout;

	/** 手机文本输入框 */
	private EditText telEd;

	/** 验证码文本输入框 */
	private EditText codeEd;

	/** 密码输入框 */
	private EditText pwdEd;

	/** 重复密码输入框 */
	private EditText rePwdEd;

	/** 获得验证码文本 */
	private TextView sendCodeTv;

	/** 提交按钮 */
	private Button confirmBtn;

	/**
	 * Created on the first send and reused after that; onDestroy cancels it so no tick touches the
	 * views once the activity is gone.
	 */
	private MyCountDownTimer myCountDownTimer;

	/** 本地生成并通过短信发送的验证码 */
	private String randomCode = "";

	/** 接收验证码的手机号码 */
	private String codePhone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		this.initViews();
		this.initEvents();
	}

	@Override
	protected void onDestroy() {
		// Null when no code was ever requested.
		if (myCountDownTimer != null) {
			myCountDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.header_layout_leftview_container);
		titleTv = (TextView) findViewById(R.id.header_htv_subtitle);
		telEd = (EditText) findViewById(R.id.register_tel_ed);
		codeEd = (EditText) findViewById(R.id.register_code_ed);
		pwdEd = (EditText) findViewById(R.id.register_settingPwd_ed);
		rePwdEd = (EditText) findViewById(R.id.register_rePwd_ed);
		sendCodeTv = (TextView) findViewById(R.id.register_send_code);
		confirmBtn = (Button) findViewById(R.id.register_btn);

		this.titleTv.setText(R.string.login_modifyPwd_text);
	}

	@Override
	protected void initEvents() {
		this.backLayout.setOnClickListener(this);
		this.sendCodeTv.setOnClickListener(this);
		this.confirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_layout_leftview_container:
			this.finish();
			break;
		case R.id.register_send_code:

			final String phone = telEd.getText().toString().trim(); // 获取用户输入手机号码
			if (TextUtils.isEmpty(phone)) {
				UIHelper.showToast(ForgetPasswordActivity.this, R.string.phoneemptyerror);
				return;
			} else {
				// 检测电话合法性
				if (!StringUtils.phoneCheck(phone)) {
					UIHelper.showToast(ForgetPasswordActivity.this, R.string.phoneformaterror);
					return;
				}
			}

			// Locking the phone field keeps the number that received the SMS from being edited;
			// MyCountDownTimer.onFinish unlocks it together with the send button.
			this.telEd.setEnabled(false);
			sendCodeTv.setEnabled(false);
			if (myCountDownTimer == null) {
				// 180 * 1000 ms with 1000 ms ticks gives a three-minute lock that counts down once
				// per second.
				myCountDownTimer = new MyCountDownTimer(180 * 1000, 1000);
			}
			// The send text stays disabled until onFinish, so a reused timer is started again only
			// after its previous countdown ended.
			myCountDownTimer.start();
			// 四位验证码，范围 1000-9999
			randomCode = (new SecureRandom().nextInt(9000) + 1000) + "";
			// Remembering the number lets submit refuse the code if the user later types a
			// different phone.
			codePhone = phone;

			// 发送短信获取验证码
			GetCodeAsyncTask getCodeAsyncTask = new GetCodeAsyncTask(ForgetPasswordActivity.this, this.application, phone,
					randomCode);
			// The base activity's putAsyncTask runs the SMS task.
			this.putAsyncTask(getCodeAsyncTask);

			break;
		case R.id.register_btn:
			this.hideSoftInputView();
			// Each field is trimmed and passed through StringUtils.getNoEmpty before validation.
			final String tel = StringUtils.getNoEmpty(telEd.getText().toString().trim());
			final String code = StringUtils.getNoEmpty(codeEd.getText().toString().trim());
			final String password = StringUtils.getNoEmpty(pwdEd.getText().toString().trim());
			final String rePassword = StringUtils.getNoEmpty(rePwdEd.getText().toString().trim());
			// If tel differs from codePhone, an empty string becomes the expected code. Because
			// isTrue has already rejected an empty typed code by then, the check fails. For
			// example, if a code was sent to one number and the user then types another, submit
			// shows the wrong-code toast.
			if(this.isTrue(tel,code,tel.equals(codePhone) ? randomCode : "",password,rePassword)){
				this.getForgetPwdInfo(tel,password);
			}
			break;
		}
	}
	
	/**
	 * 
	 * @Title: getForgetPwdInfo 
	 * @Description: 忘记密码
	 * @param phone 手机号码
	 * @param password 用户密码
	 */
	private void getForgetPwdInfo(final String phone,final String password){
		// Runs the reset request off the UI thread; the loading dialog opened in onPreExecute is
		// dismissed in onPostExecute before the result is read.
		this.putAsyncTask(new AsyncTask<Void, Void, HashMap>() {
	        
			protected void onPreExecute() {
			     super.onPreExecute();
			     showLoadingDialog("正在提交中...");
			}
		
			@Override
			protected HashMap doInBackground(Void... params) {
				HashMap result = new HashMap();
				
				try{
					final DfnAppHttpClient hc = new DfnAppHttpClient(ForgetPasswordActivity.this,application);
					
					HashMap<String,Object> paramMap = new HashMap<String,Object>();
					paramMap.put("PHONE", phone);
					paramMap.put("PASSWORD", password);
					
					ServiceConfigBean scf = new ServiceConfigBean("2001","20010023");
					 result = hc.openSend(paramMap, scf);
					 Log.e(TAG, "result=====："+result);
				}catch(Exception e){
					e.printStackTrace();
					// Any exception, including one raised while building the client, becomes
					// return_type 3, which onPostExecute reports as a data error.
					result.put("return_type", 3);
				}
				
				return result;	
			}
			
			protected void onPostExecute(final HashMap result) {
			     super.onPostExecute(result);
			     dismissLoadingDialog();
			     
			     // Any return_type other than 0 or 3 means return_data holds a DataResult.
			     final int returnType = StringUtils.toInt(result.get("return_type"));//返回类型
				 if(0==returnType){//联网失败
					 UIHelper.showToast(ForgetPasswordActivity.this, R.string.network_error);
					 return;
				 }else if(3==returnType){//解析返回数据失败
					 UIHelper.showToast(ForgetPasswordActivity.this, R.string.network_returndata_error);
					 return;
				 }else{
					 String msg = new String();
					 DataResult dataResult = (DataResult) result.get("return_data");
					//服务出错
					if(!"0000".equalsIgnoreCase(dataResult.getErrorCode())){
						Log.e(TAG, "忘记密码失败："+dataResult.toString());
						msg = "忘记密码失败："+dataResult.getErrorMessage();
					//业务类出错
					}else if(!"20010000".equalsIgnoreCase(dataResult.getBusinessErrorCode())){
						Log.e(TAG, "忘记密码失败："+dataResult.toString());
						msg="忘记密码失败："+dataResult.getBusinessErrorMessage();
					//成功
					}else{
						try{
							// The screen closes only when the result is exactly the two-character
							// text "" (two quote marks); any other result on a successful call
							// leaves it open without a toast.
							if("\"\"".equals(dataResult.getResult())){
								UIHelper.showToast(ForgetPasswordActivity.this, R.string.getgenggai_label);
								Logger.d(TAG, "修改密码成功："+dataResult.getResult());
								finish();
							}
						}catch(Exception e){
							   Logger.e(TAG,"",e);
						}
					}
					if(!TextUtils.isEmpty(msg)){
						UIHelper.showToast(ForgetPasswordActivity.this, msg);
					}
				 }
				
				
			}
		});
	}
	

	/** 验证码计时器 */
	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			// Re-enables sending, restores the label and unlocks the phone field.
			if (sendCodeTv != null) {
				sendCodeTv.setEnabled(true);
				sendCodeTv.setText("获取验证码");
			}
			telEd.setEnabled(true);

		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			if (sendCodeTv != null) {
				sendCodeTv.setEnabled(false);
				// Integer division truncates, so 179,600 ms left shows (179).
				sendCodeTv.setText("获取验证码" + "(" + millisUntilFinished / 1000 + ")");
			}
		}

	}
	
	/**
	 * 
	 * @Title: isTrue 
	 * @Description: 提交修改密码前的表单验证
	 * @param tel 手机号码
	 * @param code 验证码
	 * @param randomCode 系统生成的验证码
	 * @param pwd 密码
	 * @param pwdOtherOne 再次输入密码
	 * @return 验证通过返回 true
	 */
	private boolean isTrue(String tel,String code,String randomCode, String pwd,
			String pwdOtherOne) {
		// Checks run in this order and only the first failure is toasted: empty phone, empty code,
		// empty password, phone format, wrong code, password format, then confirmation mismatch.
		if (StringUtils.isEmpty(tel)) {
			UIHelper.showToast(this, R.string.telnoempty_label);
		} else if (StringUtils.isEmpty(code)) {
			UIHelper.showToast(this, R.string.telcode_label);
		} else if (StringUtils.isEmpty(pwd)) {
			UIHelper.showToast(this, R.string.pwdnoempty_label);
		} else if (!StringUtils.phoneCheck(tel)) {
			UIHelper.showToast(this, R.string.teltypeerror_label);
		}else if (!StringUtils.isEmpty(code) && !randomCode.equals(code)) {
			UIHelper.showToast(this, R.string.verifycodeemptyerror);
		} else if (!StringUtils.passwordCheck(pwd)) {
			UIHelper.showToast(this, R.string.pwdtypeerror_label);
		} else if (!pwd.equals(pwdOtherOne)) {
			UIHelper.showToast(this, R.string.twopwd_label);
		} else {
			return true;
		}
		return false;
	}

}
