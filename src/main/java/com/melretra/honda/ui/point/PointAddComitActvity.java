/*
 * Shows a screen for commenting on a point order item, where the item's map arrives as the "DATA"
 * intent extra. On start it fetches the item's existing comment in the background and shows its
 * text and its speed and quality levels in read-only five-star bars. The submit button sends the
 * trimmed text, the user's employee code and the item's KEY_ID through AddProductCommitTask. The
 * header's right image closes the screen with result -1 (RESULT_OK), and the back button closes it
 * without setting a result.
 */
package com.melretra.honda.ui.point;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.async.pointasync.AddProductCommitTask;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.type.point.PointUserInfo;
import com.melretra.honda.ui.DfnBaseFragmentActivity;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PointAddComitActvity extends DfnBaseFragmentActivity {
	public static final String TAG = PointAddComitActvity.class.getSimpleName();
	@ViewInject(R.id.header_layout_rightview_img)
	ImageView header_layout_rightview_img;
	@ViewInject(R.id.header_htv_subtitle)
	TextView header_htv_subtitle;
	@ViewInject(R.id.speed)
	RatingBar speed;
	@ViewInject(R.id.quanlity)
	RatingBar quanlity;
	@ViewInject(R.id.et_commit)
	EditText et_commit;
	@ViewInject(R.id.tv_last_commit)
	TextView tv_last_commit;
	@ViewInject(R.id.btn_add_commit)
	Button btn_add_commit;
	
	/**
	 * Item map taken from the "DATA" extra in initViews; its "KEY_ID" entry is sent as
	 * ORDER_D_KEYID both when loading and when submitting a comment.
	 */
	private HashMap<String,String> mLvData;
	      
	
	@OnClick(R.id.header_htv_back)
	void back(View v) {
		PointAddComitActvity.this.finish();
	}
	
	@OnClick(R.id.header_layout_rightview_img)
	void header_layout_rightview_img_onClick(View v) {
		// Android defines -1 as RESULT_OK, so the calling screen sees a successful result.
		PointAddComitActvity.this.setResult(-1);
		PointAddComitActvity.this.finish();
	}
	@OnClick(R.id.btn_add_commit)
	void btn_add_commit(View v){
		// The text is trimmed first, so input made only of spaces counts as empty and gets the
		// toast instead of being sent.
		String CONTENT=et_commit.getText().toString().trim();
		if (StringUtils.isEmpty(CONTENT)) {
			UIHelper.showToast(PointAddComitActvity.this,"请输入评价内容.");
		}else {
			HashMap<String, String> data=new HashMap<String, String>();
			data.put("EMPLOEE_CODE",PointUserInfo.getInstance(PointAddComitActvity.this).getEMPLOEE_CODE());
			data.put("ORDER_D_KEYID",mLvData.get("KEY_ID"));
			data.put("CONTENT", CONTENT);
			// 提交评论
			AddProductCommitTask addCommitTak=new AddProductCommitTask(this, data);
			addCommitTak.execute();
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_activity_commit); // 设置视图
		// Runs after setContentView because injection looks the annotated views up in the inflated
		// layout; initViews below relies on those fields being set.
		ViewUtils.inject(this); // 注解绑定View
		DfnApplication.getInstance().addActivity(this);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		header_htv_subtitle.setText(R.string.point_add_commit_title);
		header_layout_rightview_img.setVisibility(View.VISIBLE);
		header_layout_rightview_img.setImageResource(R.drawable.icon_point_account);
		tv_last_commit.setVisibility(View.VISIBLE);
		
		Intent intent=this.getIntent();
		// If the extra is missing, mLvData stays null and the load of the previous comment is
		// skipped.
		mLvData=(HashMap<String, String>) intent.getSerializableExtra("DATA");
		if(mLvData!=null){
			HashMap<String, String> giftCommit=new HashMap<String, String>();
			giftCommit.put("ORDER_D_KEYID",mLvData.get("KEY_ID"));
			GetProductCommitInfoTask getProductCommitInfoTask=new GetProductCommitInfoTask(PointAddComitActvity.this, giftCommit);
			getProductCommitInfoTask.execute();
		}
		speed.setNumStars(5);
		// Disabling the bars makes them display-only; their values come only from the loaded
		// comment.
		speed.setEnabled(false);
		quanlity.setNumStars(5);
		quanlity.setEnabled(false);
		et_commit.setHint(R.string.point_add_commit_input_hint);
	}

	@Override
	protected void initEvents() {
		
	}
	
	/**
	 * 获取评论列表 Task
	 */
	class GetProductCommitInfoTask extends AsyncTask<Void, Void, HashMap>{

		private ServiceConfigBean mServiceConfigBean;
		private Activity context;
		/**
		 * Request parameters built in onPreExecute from queryData, which is copied so a null map
		 * simply sends no parameters.
		 */
		private HashMap<String, Object> params=new HashMap<String,Object>();
		private HashMap<String, String> queryData;
		
		private HashMap<String, Object> resultData=new HashMap<String,Object>();
		private DfnApplication mApplication=DfnApplication.getInstance();
		
		public GetProductCommitInfoTask(Activity mFragment,HashMap<String, String> queryData) {
			this.context = mFragment;
			this.queryData=queryData;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (queryData != null) {
				params.putAll(queryData);
			}
			// Selects the remote service for this request by its two codes; doInBackground passes
			// it to openSend with the params.
			mServiceConfigBean=new ServiceConfigBean("2001","20010039");
		}
		
		@Override
		protected HashMap doInBackground(Void... arg0) {
				try{
					DfnAppHttpClient hc=new DfnAppHttpClient(context, mApplication);
					resultData=hc.openSend(params, mServiceConfigBean);
				}catch (Exception e) {
					// On any exception the map keeps whatever it held before and gets return_type
					// 3, which onPostExecute treats as a failed request.
					resultData.put("return_type", 3);
					Logger.e(TAG,"",e);
				}
				Log.e(TAG, "获取评论列表接口返回值："+resultData.toString());
				
			return resultData;
		}

		@Override
		protected void onPostExecute(HashMap result) {
			super.onPostExecute(result);
			try{
				// 判断网络和返回值
				int return_type=StringUtils.toInt(result.get("return_type"));
				// Return types 0 and 3 both give the same error toast; any other value is treated
				// as a response holding a DataResult under "return_data".
				if(return_type==0){
					UIHelper.showToast(context, R.string.network_returndata_error);
				}else{
					if(3==return_type){
						UIHelper.showToast(context, R.string.network_returndata_error);
					}else{
						
						DataResult dataResult=(DataResult) result.get("return_data");
						// 判断服务返回代码
						if("0000".equalsIgnoreCase(dataResult.getErrorCode())){
							// 判断返回的业务代码
							if("20010000".equals(dataResult.getBusinessErrorCode())){
								// 获取返回的值，并解析
								if(!"\"\"".equals(dataResult.getResult())){
									ObjectMapper mapper=JsonUtil.getJsonObjectMapper();
									// This local list shadows the activity's mLvData field and
									// leaves that field unchanged.
									ArrayList<HashMap<String, String>> mLvData=mapper.readValue(dataResult.getResult(), ArrayList.class);
									if(mLvData!=null){
										// Only the first entry is shown; an empty array throws
										// here and lands in the catch below, which shows the error
										// toast.
										HashMap<String, String> data=mLvData.get(0);
										String CONTENT=data.get("CONTENT");
										String QUALITYLEVEL=data.get("QUALITYLEVEL");
										String SPEEDLEVEL=data.get("SPEEDLEVEL");
										tv_last_commit.setText(CONTENT);
										int speed_num_star=StringUtils.toInt(SPEEDLEVEL);
										int quanlity_num_star=StringUtils.toInt(QUALITYLEVEL);
										// Levels become whole stars, e.g. SPEEDLEVEL "4" gives 4
										// of the 5 stars.
										speed.setRating(speed_num_star);
										quanlity.setRating(quanlity_num_star);
									}
								}
								Log.e(TAG, "获取评论列表成功："+dataResult.getResult());
							}else{
								UIHelper.showToast(context, "获取评论失败:"+dataResult.getBusinessErrorMessage());
							}
						}else{
							Log.e(TAG, "获取评论列表失败："+dataResult.toString());
							UIHelper.showToast(context, R.string.network_returndata_error);
						}
					}
				}
			}catch (Exception e) {
				// Any parse, cast or view error in the branches above ends here with the generic
				// network-data toast.
				UIHelper.showToast(context, R.string.network_returndata_error);
			}
		}
		
	}
}
