/*
 * Lets a signed-in user edit the phone, plate number, frame number, email and avatar held in the
 * application's decrypted login record. initViews fills the form from that record and from a
 * stored avatar file, and splits the plate into a first-character picker, a second-character
 * spinner and a free-text remainder. onClick sends a four-digit code, validates through isTrue and
 * submits through getPersonInfo, which writes the server's reply back into the application and
 * finishes with RESULT_OK. Avatar changes run ShowPickDialog, onActivityResult and doCrop, and
 * save the cropped bitmap under the file name initViews reads. The fields is_sv, randomCode and
 * codePhone carry state between the picker, the code button and the submit button.
 */
package com.melretra.honda.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.LogConfig;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.async.GetCodeAsyncTask;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.db.SystemValueDownloadHelper;
import com.melretra.honda.dialog.BaseDialog;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.type.CropOption;
import com.melretra.honda.type.CropOptionAdapter;
import com.melretra.honda.utils.CommonUtil;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.FileUtils;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;
import com.melretra.honda.view.CircularImage;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人信息修改.
 */

public class PersonInfoModifyActivity extends DfnBaseFragmentActivity implements
		OnClickListener {
	private static final String TAG = "PersonInfoModifyActivity";
	private TextView sendCodeTv;
	/**
	 * Last generated verification code; isTrue compares it with the typed code, and it stays empty
	 * until the send-code button passes its phone checks.
	 */
	private String randomCode = "";
	/** 接收验证码的手机号码 */
	private String codePhone = "";
	private Button registerBtn;
	private EditText telEd, codeEd, pwdEd, rePwdEd, carNoEd, carNoEd2, carFrameEd,
			emailEd;
	private ImageView takepic_img, carFrameImg;
	private MyCountDownTimer myCountDownTimer;
	/**
	 * Decrypted login record read once in initViews; PHONE and CAR_SHELF_NO from it are sent on
	 * submit as the old values beside the edited ones.
	 */
	private HashMap localuserinfo;
	private LinearLayout register_ll_settingPwd_agian;
	private LinearLayout register_ll_settingPwd;
	private View register_view_Pwd_divider;
	private View register_view_Pwd_divider01;
	private LinearLayout backLayout;
	// 信息框
	private BaseDialog mBackDialog;
	private TextView titleTv;
	private CircularImage add_avatar;
	private Spinner twoCarNoSpinner;
	private TextView fristCarNoSpinner;
	/**
	 * Gives the avatar file name avatar_<userInfoNo>.jpg, used both when initViews loads the
	 * avatar and when a crop result is saved.
	 */
	private String userInfoNo;
	// 拍照使用uri对象
	private Uri mImageCaptureUri;
	// 常量
	private static final int PICK_FROM_CAMERA = 1;
	/**
	 * Request codes that onActivityResult routes on: camera and gallery results go on to doCrop,
	 * and crop results carry the final bitmap.
	 */
	private static final int CROP_FROM_CAMERA = 2;
	private static final int PICK_FROM_FILE = 3;
	/**
	 * Plate first-character entries loaded in initViews; the VALUE_NAME of each map feeds both the
	 * initial plate match and the picker dialog.
	 */
	private ArrayList<HashMap<String, String>> list;
	/**
	 * Rebuilt on every tap of the first-character field; alertDialog is kept so the list's item
	 * listener can dismiss it.
	 */
	private AlertDialog.Builder builder;
	private AlertDialog alertDialog;
	private SystemValueDownloadHelper valueDownloadHelper;
	/**
	 * "1" selects the special-vehicle layout, with the single carNoEd2 field and no prefix;
	 * anything else selects the three-part layout. It is set from the stored IS_SV, changed by the
	 * picker, read on submit and stored back on success.
	 */
	private String is_sv = "0";

	@Override
	/** 创建 初始化页面 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The registration layout is reused, so initViews retitles the screen, relabels the button
		// and hides the password rows, because the modify request sends no password.
		setContentView(R.layout.activity_register);
		initViews();
		initEvents();
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so the timer no longer updates the send-code view after the activity
		// is gone.
		if (myCountDownTimer != null) {
			myCountDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		valueDownloadHelper = new SystemValueDownloadHelper(this);
		backLayout = (LinearLayout)findViewById(R.id.header_layout_leftview_container);
		titleTv = (TextView)findViewById(R.id.header_htv_subtitle);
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
		add_avatar=(CircularImage) findViewById(R.id.personal_avatar);
		takepic_img=(ImageView) findViewById(R.id.takepic_img);
		fristCarNoSpinner=(TextView) findViewById(R.id.register_spinner_frist);
		twoCarNoSpinner=(Spinner) findViewById(R.id.register_spinner_two);
		titleTv.setText(R.string.msg_modify);
		registerBtn.setText(R.string.confirm_btn);
		register_ll_settingPwd_agian = (LinearLayout)findViewById(R.id.register_ll_settingPwd_agian);
		register_ll_settingPwd_agian.setVisibility(View.GONE);
		register_ll_settingPwd = (LinearLayout)findViewById(R.id.register_ll_settingPwd);
		register_ll_settingPwd.setVisibility(View.GONE);
		register_view_Pwd_divider = (View)findViewById(R.id.register_view_Pwd_divider);
		register_view_Pwd_divider.setVisibility(View.GONE);
		register_view_Pwd_divider01 = (View)findViewById(R.id.register_view_Pwd_divider01);
		register_view_Pwd_divider01.setVisibility(View.GONE);
		// 设置用户现用信息
		localuserinfo = application.getDecryUserLoginInfo();
		// 获取当前用户的用户资料No
        userInfoNo = DfnappConfig.getAppConfig(this).get("CURRENTUSER_USER_INFO_NO");
		// Same directory and name pattern that onActivityResult uses when saving a cropped avatar,
		// so a saved avatar reappears on the next visit.
		File avatarFile = new File(LogConfig.DIR_PATH+"/"+String.format("avatar_%1$s.jpg", userInfoNo));
		if(avatarFile.isFile()){
			Bitmap bm = BitmapFactory.decodeFile(LogConfig.DIR_PATH+"/"+String.format("avatar_%1$s.jpg", userInfoNo));
			add_avatar.setImageBitmap(bm);
		}
		// Requires PHONE, CAR_SHELF_NO, EMAIL and CAR_NO to be non-null in the record, since
		// toString is called on each without a check.
		telEd.setText(localuserinfo.get("PHONE").toString());
		carFrameEd.setText(localuserinfo.get("CAR_SHELF_NO").toString());
        emailEd.setText(localuserinfo.get("EMAIL").toString());
     // carNo截取首位设置到spinner，并截取之后的设置到texteidt
		String carNo = localuserinfo.get("CAR_NO").toString().replace(" ", "");//去掉车牌号中间的空格
		
		// IS_SV is the only key checked for null here; when it is absent, is_sv keeps its default
		// "0".
		Object obj = localuserinfo.get("IS_SV");
        if (obj!=null) {
   	     is_sv= StringUtils.getNoEmpty(obj.toString());
        }
        String valueType=getResources().getString(R.string.carno_valuecontent);
        // Plate first-character values of the type named by the carno_valuecontent string, loaded
        // through SystemValueDownloadHelper.
        list =valueDownloadHelper.getSystemValueByValueType(valueType,true);
		int size = list.size();
		 ArrayList<String> valueList = new ArrayList<String>();
		 if(size>0){
			 for (int i=0;i<size;i++){
				 valueList.add((String)list.get(i).get("VALUE_NAME"));
			 }
		 }
		
		String[] twoCarNoList = getResources().getStringArray(R.array.twocarno_list);
		 int len = twoCarNoList.length;
	     ArrayAdapter<String> twoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, twoCarNoList);
	     //设置下拉列表的风格
		twoAdapter.setDropDownViewResource(R.layout.item_carno_spinner);
	     //将adapter 添加到spinner中
		twoCarNoSpinner.setAdapter(twoAdapter);
		
		// Special vehicles show the whole stored plate in carNoEd2 with no splitting.
		if (is_sv.equals("1")) {
			fristCarNoSpinner.setText(R.string.special_msg);
			twoCarNoSpinner.setVisibility(View.GONE);
			carNoEd.setVisibility(View.GONE);
			carNoEd2.setVisibility(View.VISIBLE);
			carNoEd2.setText(carNo);
			
		} else {
			twoCarNoSpinner.setVisibility(View.VISIBLE);
			carNoEd.setVisibility(View.VISIBLE);
			carNoEd2.setVisibility(View.GONE);
			// Splits the plate into first character, second character and remainder. Example: with
			// "X" in list and "Y" in twocarno_list, "XY12345" sets the picker to "X", selects "Y"
			// and puts "12345" in carNoEd.
			if (!TextUtils.isEmpty(carNo)) {
					boolean flag = false;
					for (int i=0;i<size;i++){
					// The picker text is set as soon as the first character matches, even if the
					// second character then finds no spinner entry.
					if(carNo.substring(0,1).equals(valueList.get(i))){
					   fristCarNoSpinner.setText(valueList.get(i));
					   if(carNo.length()>=2){
					   for (int j=0; j<len; j++) {
					      if (carNo.substring(1,2).equals(twoCarNoList[j])) {
					    	  twoCarNoSpinner.setSelection(j, true);
					    	  carNoEd.setText(carNo.substring(2, carNo.length()));
					    	  flag = true;
					       }
					     }
				       }
					 }
					}
					// When no first-and-second pair matched, the unsplit plate goes into carNoEd,
					// so nothing is lost on submit.
					if(!flag){
						carNoEd.setText(carNo);
					}
			} else {
				carNoEd.setText(carNo);
			}
			
		}
	
			
	}

	@Override
	protected void initEvents() {
		backLayout.setOnClickListener(this);
		sendCodeTv.setOnClickListener(this);
		carFrameImg.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		takepic_img.setOnClickListener(this);
		// Builds a fresh list dialog from list on every tap, so it always reflects the values
		// loaded in initViews.
		fristCarNoSpinner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int size = list.size();
				ArrayList<String> valueList = new ArrayList<String>();
				 if(size>0){
					 for (int i=0;i<size;i++){
						 valueList.add((String)list.get(i).get("VALUE_NAME"));
					 }
				 }
				 ArrayAdapter<String> fristAdapter = new ArrayAdapter<String>(PersonInfoModifyActivity.this, R.layout.item_carno_spinner, valueList);
				builder = new AlertDialog.Builder(PersonInfoModifyActivity.this);
				View view = LayoutInflater.from(PersonInfoModifyActivity.this).inflate(R.layout.pop_main, null);
				ListView mListView = (ListView)view.findViewById(R.id.pop_listview);
				mListView.setAdapter(fristAdapter);
				alertDialog = builder.create();
				alertDialog.setView(view, 0, 0, 0, 0);
				alertDialog.show();
				mListView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Choosing the entry equal to the special_car_msg string switches to the
						// special layout and shows only its first character; any other entry
						// restores the three-part layout.
						String value = (String)parent.getItemAtPosition(position);
						String str = getResources().getString(R.string.special_car_msg);
						if(value.equals(str)){
						  is_sv="1";
						  fristCarNoSpinner.setText(""+value.substring(0, 1));
						  twoCarNoSpinner.setVisibility(View.GONE);
						  carNoEd.setVisibility(View.GONE);
						  carNoEd2.setVisibility(View.VISIBLE);
						  // Special plates allow up to 15 upper-case characters in carNoEd2, while
						  // the normal remainder field is limited to 5.
						  carNoEd2.setFilters(new InputFilter[] { new InputFilter.AllCaps(),
	                              new InputFilter.LengthFilter(15) }); 
					     } else {
					      is_sv="0";
					      fristCarNoSpinner.setText(value);
					      twoCarNoSpinner.setVisibility(View.VISIBLE);
					      carNoEd.setVisibility(View.VISIBLE);
					      carNoEd2.setVisibility(View.GONE);
					      carNoEd.setFilters(new InputFilter[] { new InputFilter.AllCaps(),
	                              new InputFilter.LengthFilter(5) }); 
					       }
						
						if(alertDialog!=null){
							alertDialog.dismiss();
						}
					}
				});

				
			}
		});	
			// Runs on every edit: first it schedules upper-casing, then it shows the carno_tipmsg
			// toast whenever the upper-cased text fails isCheckCarNo, so a toast can appear while
			// the user is still typing.
			carNoEd.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					changeToUpperCase(s, carNoEd);
					String carno = s.toString().trim().toUpperCase();
					if (!StringUtils.isCheckCarNo(carno)) {
						UIHelper.showToast(PersonInfoModifyActivity.this, R.string.carno_tipmsg);
					}
				}
			});

			// Frame numbers get upper-casing only; their 17-character length rule is checked at
			// submit in isTrue.
			carFrameEd.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					changeToUpperCase(s, carFrameEd);
				}
			});

	}
	
	/**
	 * 自动转大写
	 */
	
	private void changeToUpperCase(Editable s,final EditText ed) {
		// Looks only at the last character typed. On empty text, substring(-1, 0) throws, the
		// exception is caught, and nothing changes.
		try {
			final String temp = s.toString();
			String tem = temp.substring(temp.length() - 1, temp.length());

			char[] mChar = tem.toCharArray();
			int mid = (int) mChar[0];

			// 97 to 122 are the character codes of 'a' to 'z', so only a lower-case ASCII letter
			// at the end triggers the rewrite.
			if (mid >= 97 && mid <= 122) {
				Handler handler = new Handler();

				Runnable mRunnable = new Runnable() {

					@Override
					public void run() {
						String current = ed.getText().toString();
						ed.setText(current.toUpperCase());
						ed.setSelection(current.length());
					}
				};

				// After 200 ms the whole text is upper-cased and the cursor moved to the end. The
				// setText call fires afterTextChanged again, but the last character is then
				// upper-case, so no further rewrite is posted.
				handler.postDelayed(mRunnable, 200);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks the phone, locks the phone field and the button, starts the countdown, and sends
		// a new code for that phone.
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
			telEd.setEnabled(false);
			sendCodeTv.setEnabled(false);
			// The timer is created once and restarted by start(), and its onFinish re-enables both
			// views after 180000 ms (3 × 60 × 1000).
			if (myCountDownTimer == null) {
				myCountDownTimer = new MyCountDownTimer(3 * 60 * 1000, 1000);
			}
			myCountDownTimer.start();
			// 四位验证码 1000-9999
			randomCode = "" + (1000 + new SecureRandom().nextInt(9000));
			// Remembers which phone the code went to, so submit only accepts the code if the phone
			// field still holds that number.
			codePhone = phone;
			// 启动线程
			putAsyncTask(new GetCodeAsyncTask(this, application, phone,
					randomCode));
			break;
		case R.id.register_btn:
			this.hideSoftInputView();
			// This local userInfoNo comes from the login record and shadows the field of the same
			// name inside this case.
			String userId = DfnappConfig.getAppConfig(this).get("userid");
			String userInfoNo = localuserinfo.get("USER_INFO_NO").toString();
			String phone1 = localuserinfo.get("PHONE").toString();
			String tel = StringUtils.getNoEmpty(telEd.getText().toString()
					.trim());
			String code = StringUtils.getNoEmpty(codeEd.getText().toString()
					.trim());
			// Fixed values passed to isTrue, which checks neither of them; they are not sent to
			// the server.
			String password = "1";
			String rePassword = "1";
			String carNo;
			if (is_sv.equals("1")) {
				carNo = StringUtils.getNoEmpty(carNoEd2.getText().toString().trim());
				if (carNo != null) {
					carNo = carNo.replaceAll(" ", "");
				}
			} else {
				carNo = StringUtils.getNoEmpty(carNoEd.getText().toString().trim());
				if (carNo != null) {
					carNo = carNo.replaceAll(" ", "");
				}
				// An empty plate skips validation and prefixing and is submitted empty.
				if (!TextUtils.isEmpty(carNo)) {	
					    if(!StringUtils.isCheckFiveCarNo(carNo)){
					    	UIHelper.showToast(this, R.string.carno_tipmsg);
					    	 break;
					    }
						// The full plate is the picker text, then the spinner item, then the typed
						// remainder; for example "X" + "Y" + "12345" gives "XY12345".
						carNo = fristCarNoSpinner.getText().toString().trim()
							+ (String) twoCarNoSpinner.getSelectedItem()
							+ carNo;
				}
			}
			Log.i(TAG, "carno==========" + carNo);
			String carFrame = StringUtils.getNoEmpty(carFrameEd.getText()
					.toString().trim());
			if (carFrame != null) {
				carFrame = carFrame.replaceAll(" ", "");
			}
			String email = StringUtils.getNoEmpty(emailEd.getText().toString()
					.trim());
			// An empty email is allowed; a non-empty invalid one marks the field with an error and
			// stops the submit through break.
			if (email.length() > 0 && !CommonUtil.isValidEmail(email)) {
			   if (emailEd != null) {
			    emailEd.setError(getString(R.string.invalide_email_label));
			    break;
			   } else {
			    UIHelper.showToast(this, R.string.invalide_email_label);
			    break;
			   }
			  }

			
			// If the phone was changed after the code was sent, isTrue compares the code with "",
			// and a non-empty typed code then always fails the check.
			if (isTrue(tel, code, tel.equals(codePhone) ? randomCode : "", password, rePassword, carFrame)) {
				// The old phone and the old frame number come from the login record, and the
				// edited values are sent beside them.
				getPersonInfo(userId, userInfoNo, phone1, tel, password,
						carNo, localuserinfo.get("CAR_SHELF_NO").toString(), carFrame, email);
			}
			break;

		
		case R.id.takepic_img:
			//  添加头像
			ShowPickDialog();
			break;
	
		case R.id.register_carFrame_img:
			 BaseDialog  dialog=BaseDialog.showDefaultPicDialog(this, R.layout.dialog_defult_img);
			 dialog.show();		 
			break;

		case R.id.header_layout_leftview_container:
			finish();
			break;

		default:
			break;
		}
	}

	// 个人信息修改
	private void getPersonInfo(final String userId, final String userInfoNo,
			final String phone, final String newPhone, final String password,
			final String carNo, final String carShelfNo,
			final String newCarShelfNo, final String email) {
		// Shows a loading dialog, sends the request off the main thread, and handles the reply on
		// the main thread in onPostExecute.
		putAsyncTask(new AsyncTask<Void, Void, HashMap>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog(R.string.getrequest_data);
			}

			@Override
			protected HashMap doInBackground(Void... arg0) {

				// Starts as an empty map, so an exception before verifySend returns still yields a
				// map holding only return_type 3.
				HashMap result = new HashMap();
				try {
					// 调用Http客户端
					DfnAppHttpClient hc = new DfnAppHttpClient(
							PersonInfoModifyActivity.this, application);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("USERID", userId);
					params.put("USER_INFO_NO", userInfoNo);
					params.put("PHONE", phone);
					params.put("NEWPHONE", newPhone);
					params.put("CAR_NO", carNo);
					params.put("CAR_SHELF_NO", carShelfNo);
					params.put("NEW_CAR_SHELF_NO", newCarShelfNo);
					params.put("EMAIL", email);
					ServiceConfigBean scf = new ServiceConfigBean("2001",
							"20010003");
					result = hc.verifySend(params, scf);
					Log.e(TAG, "result=====：" + result);
				} catch (Exception e) {
					e.printStackTrace();
					result.put("return_type", 3);
				}
				return result;
			}

			@Override
			protected void onPostExecute(HashMap result) {
				super.onPostExecute(result);
				dismissLoadingDialog();

				// return_type 0 shows the network-error toast and 3 the bad-data toast; any other
				// value means return_data holds a DataResult.
				int returnType = StringUtils.toInt(result
						.get("return_type"));
				if (returnType == 0) {
					UIHelper.showToast(PersonInfoModifyActivity.this, R.string.network_error);
				} else if (3 == returnType) {
					UIHelper.showToast(PersonInfoModifyActivity.this,
							R.string.network_returndata_error);
				} else {
					String msg = "";
					DataResult dataResult = (DataResult) result
							.get("return_data");
					// Success needs both the error code "0000" and the business code "20010000". A
					// business failure shows the server's message, and any other error code is
					// only logged.
					if ("0000".equalsIgnoreCase(dataResult.getErrorCode())) {
						if ("20010000".equalsIgnoreCase(dataResult
								.getBusinessErrorCode())) {
							try {
								String jsonStr = dataResult.getResult();
								ObjectMapper mapper = JsonUtil
										.getJsonObjectMapper();
								// The result string is a JSON array, and its last element is taken
								// as the updated user record.
								ArrayList list = mapper.readValue(jsonStr,
										ArrayList.class);
								HashMap<String, String> resultJsondata = (HashMap) list
										.get(list.size() - 1);
								Log.e(TAG, "resultJsondata==" + resultJsondata);
								if (application == null) {
									application = DfnApplication.getInstance();
								}
								// Adds the values the reply may not hold, so the stored record
								// matches what the form submitted, including the current is_sv.
								resultJsondata.put("userid", userId);
								resultJsondata.put("PHONE", newPhone);
								resultJsondata.put("IS_SV", is_sv);
								application.setDecryUserLoginInfo(resultJsondata);
								UIHelper.showToast(getBaseContext(),
										R.string.modifysucc_data);
								// Tells the caller the profile changed before closing the screen.
								setResult(RESULT_OK);
								finish();

							} catch (Exception e) {
								Logger.e(TAG, "", e);
							}

						} else {
							Log.e(TAG, "个人资料失败：" + dataResult.toString());
							msg = "个人资料失败：" + dataResult.getBusinessErrorMessage();
							UIHelper.showToast(getBaseContext(), dataResult.getBusinessErrorMessage());

						}
					} else {
						Log.e(TAG, "修改失败：" + dataResult.toString());

					}

				}
			}

		});
	}
	
	// 添加更换头像
	
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Cancelled or failed results are ignored for every request code.
			if (resultCode != RESULT_OK)	return;
			switch (requestCode) {
			case PICK_FROM_CAMERA:
				    //接收图片
					doCrop();
				break;

			case PICK_FROM_FILE:
				    // 接收相册中的图片
				mImageCaptureUri = data.getData();
				String path = FileUtils.getPhotoInPhonePath(
						this, mImageCaptureUri);
				mImageCaptureUri = Uri.fromFile(new File(path));
				doCrop();

				break;

			case CROP_FROM_CAMERA:
				// 获取图像
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = (Bitmap) extras.getParcelable("data");
					// Written to the same path that initViews reads, so the new avatar persists
					// across visits.
					FileUtils.saveBitmapToPic(LogConfig.DIR_PATH,String.format("avatar_%1$s.jpg", userInfoNo) , photo);
					add_avatar.setImageBitmap(photo);
				
				}

				break;
			default:
				// Any other request code shows the nopickupuseravatarerror toast.
				UIHelper.showToast(this, R.string.nopickupuseravatarerror);

				break;
			}

		}
		/**
		 * 显示图片选择方式
		 */
		private void ShowPickDialog() {
			String settouxiangStr = getResources().getString(R.string.settouxiang_label);
			String touxiangtype_label = getResources().getString(R.string.touxiangtype_label);
			String xiangce_label = getResources().getString(R.string.xiangce_label);
			final String picstype_label = getResources().getString(R.string.picstype_label);
			String paizhao_label = getResources().getString(R.string.paizhao_label);
			// Two-button dialog: the first button picks from the gallery, the second takes a
			// photo; both dismiss the dialog before starting the next activity.
			mBackDialog =BaseDialog.showTipDialog(this, settouxiangStr, touxiangtype_label, xiangce_label, new OnClickListener() {
				public void onClick(View arg0) {
					// 相册选择图片
					if (mBackDialog != null)
						mBackDialog.dismiss();
					
					Intent intent = new Intent();

					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);

					startActivityForResult(
							Intent.createChooser(intent, picstype_label),
							PICK_FROM_FILE);
				}
			}, paizhao_label, new OnClickListener() {
				public void onClick(View arg0) {
					if (mBackDialog != null)
						mBackDialog.dismiss();
					// 拍照
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 外部存储中的临时文件
					mImageCaptureUri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(),"tmp_avatar_"+String.valueOf(System.currentTimeMillis())+".jpg"));
					// 存储位置
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
					try {
						// If no camera activity exists, the ActivityNotFoundException is printed
						// and nothing else happens.
						intent.putExtra("return-data", true);
						startActivityForResult(intent, PICK_FROM_CAMERA);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}, true);
			mBackDialog.show();
		}
		
		private void doCrop() {
			final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();
			
			// 创建一个系统自带的意图用于调用剪切
			Intent intent = new Intent("com.android.camera.action.CROP");
			//指明数据的类型
			intent.setType("image/*");

			List<ResolveInfo> list = getPackageManager().queryIntentActivities(
					intent, 0);

			int size = list.size();

			// With no crop handler, the user sees a toast and no avatar is saved.
			if (size == 0) {
				UIHelper.showToast(this, R.string.croppicerror_label);

				return;
			} else {		
                // 设置图像的URI
				intent.setData(mImageCaptureUri);
				// 设置最终输出的宽度和高度
				intent.putExtra("outputX", 200);
				intent.putExtra("outputY", 200);
				// 设置X,Y轴的比例
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("scale", true);
				// 若为true则表示返回数据
				intent.putExtra("return-data", true);
				// 只有一个的时候直接剪切
				if (size == 1) {
					Intent i = new Intent(intent);
					ResolveInfo res = list.get(0);

					i.setComponent(new ComponentName(
							res.activityInfo.packageName,
							res.activityInfo.name));

					startActivityForResult(i, CROP_FROM_CAMERA);
				} else {
					// 列出所有可用的剪切应用
					for (ResolveInfo res : list) {
						final CropOption co = new CropOption();
						// 得到应用软件的图标和名称
						co.title = getPackageManager().getApplicationLabel(
								res.activityInfo.applicationInfo);
						co.icon = getPackageManager().getApplicationIcon(
								res.activityInfo.applicationInfo);
						co.appIntent = new Intent(intent);
                        // 设置组件名称
						co.appIntent
								.setComponent(new ComponentName(
										res.activityInfo.packageName,
										res.activityInfo.name));
						cropOptions.add(co);
					}
					//添加适配器
					CropOptionAdapter adapter = new CropOptionAdapter(
							application, cropOptions);

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.croptype_label);
					
					// 对话框的点击监听
					builder.setAdapter(adapter,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int item) {
									//点击相应的按钮得到那个方式剪裁
									startActivityForResult(
											cropOptions.get(item).appIntent,
											CROP_FROM_CAMERA);
								}
							});

					// Cancelling the chooser removes the source image: a file Uri is deleted only
					// if its name starts with tmp_avatar_, and any other scheme is deleted through
					// the content resolver.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (mImageCaptureUri != null) {
								if ("file".equals(mImageCaptureUri.getScheme())) {
									File f = new File(mImageCaptureUri.getPath());
									if (f.getName().startsWith("tmp_avatar_")) {
										f.delete();
									}
								} else {
									getContentResolver().delete(mImageCaptureUri,
											null, null);
								}
								mImageCaptureUri = null;
							}
						}
					});

					AlertDialog alert = builder.create();

					alert.show();
				}
			}
		}
		
	/**
	 * Checks run in order and only the first failure is shown. Example: an empty phone reports
	 * telnoempty_label even when the code is also empty.
	 */
	private boolean isTrue(String tel, String code, String randomCode,
			String password, String rePassword, String carFrame) {

		boolean bResult = false;

		if (StringUtils.isEmpty(tel)) {
			UIHelper.showToast(this, R.string.telnoempty_label);
		} else if (StringUtils.isEmpty(code)) {
			UIHelper.showToast(this, R.string.telcode_label);
		} else if (!StringUtils.phoneCheck(tel)) {
			UIHelper.showToast(this, R.string.teltypeerror_label);
		} else if (!StringUtils.isEmpty(code)
				&& !randomCode.equals(code)) {
			UIHelper.showToast(this, R.string.verifycodeemptyerror);
		} else if (!TextUtils.isEmpty(carFrame) && carFrame.length() != 17) {
			UIHelper.showToast(this, R.string.register_carFrame_limit);
		} else {
			bResult = true;
		}

		return bResult;
	}

	/**
	 * Drives the send-code countdown; it is an inner class so it can reach the activity's views
	 * directly.
	 */
	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (sendCodeTv != null) {
				sendCodeTv.setEnabled(true);
				// Restores the plain label and re-enables both the button and the phone field, so
				// another code can be requested.
				sendCodeTv.setText("获取验证码");
			}
			telEd.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (sendCodeTv != null) {
				sendCodeTv.setEnabled(false);
				// Shows whole seconds left; for example, 59999 ms remaining displays "(59)".
				sendCodeTv.setText("获取验证码" + "("
						+ millisUntilFinished / 1000 + ")");
			}
		}
	}
}
