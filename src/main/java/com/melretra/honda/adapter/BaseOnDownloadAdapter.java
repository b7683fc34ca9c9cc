/*
 * Gives list adapters shared download handling: constants for data categories and datum kinds, a
 * tip dialog for each download state, and a status check against the system DownloadManager. Each
 * dialog is built on its first show and reused after that. On every call, the show method stores
 * the clicked item map as the confirm button's tag and keeps the row's ImageView, TextView and
 * operation code in fields. On confirm, the dialog's listener reads the map back from the tag and
 * passes it, with the stored views, to the OnOperationListener set through setOnDownloadListener.
 * Subclasses supply loadData.
 */
package com.melretra.honda.adapter;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretra.honda.DfnApplication;
import com.melretra.honda.db.FileInfoDownloadHelper;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.BaseDialog;
import com.melretra.honda.utils.CommonUtil;
import com.melretra.honda.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类描述：主要服务于listview通用下载
 */
public abstract class BaseOnDownloadAdapter extends BaseAdapter {

/**DATA_TYPE fileInfos*/
	public static final String DATUM_LENGTH_DRIVE = "2";
	public static final String DATUM_LENGTH_READY = "1";
	public static final String DATUM_LENGTH_SAFE = "3";
	public static final String DATUM_LENGTH_MAINTAIN = "4";
	public static final String DATUM_LENGTH_EMERGENCY = "5";
	public static final String DATUM_LENGTH_METER = "6";
	public static final String DATUM_LENGTH_CONTROL_DEVICE = "7";
	public static final String DATUM_LENGTH_SOUND_SYSTEM = "8";
	public static final String DATUM_LENGTH_PDF_DRIVE = "9";
	public static final String DATUM_LENGTH_COMMON_SENSE = "10";
	
/**DATUM_TYPE*/
	public static final String DA = "3";
	public static final String PDF = "2";
	public static final String PIC = "2";
	public static final String VIDEO = "1";
	
	
	protected Context context;
	protected LayoutInflater listContainer;
	protected int itemViewResource;

	protected FileInfoDownloadHelper fileInfoDownloadHelper;
	

	
	/**
	 * Receives every confirmed dialog action; while it is null, confirming a dialog only dismisses
	 * it.
	 */
	protected  OnOperationListener onDownloadListener;
	
	public void setOnDownloadListener(OnOperationListener onDownloadListener) {
		this.onDownloadListener = onDownloadListener;
	}
	/**
	 * Marker values for downloadRes; this class sets the default and never reads or changes the
	 * field after that.
	 */
	public static final int DOWWNLOADRES = 0x64;
	public static final int UNDOWWNLOADRES = 0x65;
	protected int downloadRes = DOWWNLOADRES;	
/**
 * 未下载点击视频时的dialog	
 * @param titles
 */
	protected BaseDialog undownLoadBaseDialog;
	/**
	 * Shows a one-button notice that the item is not downloaded; the dialog is built once, and
	 * later calls only rewrite its text and button before showing it again.
	 */
	protected void showUnDownloadDialog(String titles,String vstring) {
		if (undownLoadBaseDialog == null) {
			undownLoadBaseDialog = BaseDialog.showTipDialog(context, context.getString(R.string.tips),
					context.getString(R.string.undownLoad_video_label),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (undownLoadBaseDialog != null) {
								undownLoadBaseDialog.dismiss();
							}
						}
					});
		}
		TextView tv = (TextView) undownLoadBaseDialog
				.findViewById(R.id.dialog_message);
		// A non-null vstring replaces the message outright; otherwise titles is put in front of
		// the not-downloaded label, so titles "Intro" gives "Intro" plus that label.
		if(vstring==null){
			tv.setText(titles+context.getString(R.string.undownLoad_video_label));
		}else{
			tv.setText(vstring);
		}
		
		Button btn = (Button) undownLoadBaseDialog
				.findViewById(R.id.confirm_btn);
		btn.setText(R.string.confirm_btn);

		Button leftButton = (Button) undownLoadBaseDialog
				.findViewById(R.id.cancel_btn);
		// With the cancel button hidden and outside touches ignored, the confirm button is the
		// only button left, and it only dismisses.
		leftButton.setVisibility(View.GONE);
		btn.setBackgroundResource(R.drawable.bg_comfirm_btn_a);
		undownLoadBaseDialog.setCanceledOnTouchOutside(false);
		undownLoadBaseDialog.show();
	}
/**
 * 此非wifi下载的dialog	
 * @param titleresource			提示的内容
 * @param clickedHashMap		点击的项
 * @param operationiv			点击下载后imgview替换的对象是哪个
 * @param operationtv			点击下载后textview替换的对象是哪个
 */
	protected BaseDialog notWifiBaseDialog;
	private ImageView notWifiIv;
	private TextView notWifiTv;
	/**
	 * Asks for confirmation before a download without Wi-Fi; confirming always reports
	 * OnOperationListener.LOAD, whatever NO is.
	 */
	protected void showNotWifiBaseDialog(int titleresource, HashMap<String,String> clickedHashMap,ImageView operationiv, TextView operationtv,int NO) {
		if (notWifiBaseDialog == null) {
			notWifiBaseDialog = BaseDialog.showTipDialog(context, context.getString(R.string.tips),
					context.getString(titleresource),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (notWifiBaseDialog != null) {
								notWifiBaseDialog.dismiss();
							}
							// The map comes from the button tag, not the captured parameter,
							// because this listener is created only on the first call; the tag is
							// reset on every call, so confirm acts on the item clicked last.
							HashMap<String, String> clickedHashMap=(HashMap<String, String>) v.getTag();
							Log.i("myy", "notWifiBaseDialog clickedHashMap:"+CommonUtil.hashMap2Json(clickedHashMap));
							if(onDownloadListener!=null){
								onDownloadListener.onOperation(clickedHashMap, notWifiIv, notWifiTv, OnOperationListener.LOAD);
							}
							
						}
					});
		}

		Button conformBtn = (Button) notWifiBaseDialog.findViewById(R.id.confirm_btn);
		conformBtn.setTag(clickedHashMap);
		
		// The listener reads these fields when clicked, so the result goes to the views from the
		// most recent call.
		notWifiIv = operationiv;
		notWifiTv = operationtv;
		notWifiBaseDialog.setCanceledOnTouchOutside(false);
		notWifiBaseDialog.show();
	}
/**
 * 此正在下载 取消
 * @param titleresource		提示的内容
 * @param clickedHashMap	点击的项
 * @param operationiv		点击取消替换图标
 * @param operationtv		替换后的标题
 */
	protected BaseDialog isLoadingBaseDialog;
	private ImageView loadingIv;
	private TextView loadingTv;
	private int loadingNo;
	/**
	 * Asks whether to cancel a running download; confirming reports loadingNo with loadingIv and
	 * loadingTv, all taken from the latest call, while the cancel button only dismisses.
	 */
	protected void showisLoadingBaseDialog(int titleresource,
			HashMap<String, String> clickedHashMap, final ImageView operationiv,
			final TextView operationtv,final int NO) {
		if (isLoadingBaseDialog == null) {
			isLoadingBaseDialog = BaseDialog.showTipDialog(context,
					context.getString(R.string.tips),
					context.getString(titleresource), new OnClickListener() {
						@Override
						public void onClick(View v) {
							HashMap<String, String> clickedHashMap = (HashMap<String, String>) v
									.getTag();
							Log.i("myy", "isLoadingBaseDialog guide_control_cancel:"+ CommonUtil.hashMap2Json(clickedHashMap));
						
							if (isLoadingBaseDialog != null) {
								isLoadingBaseDialog.dismiss();
							}
							if(onDownloadListener!=null){
								onDownloadListener.onOperation(clickedHashMap, loadingIv, loadingTv, loadingNo);
							}
							
						}
					});
			
		}
		TextView tvmsg = (TextView) isLoadingBaseDialog.findViewById(R.id.dialog_message);
		// clickedHashMap must not be null here; a missing DATUM_NAME key is joined into the
		// message as the text "null".
		tvmsg.setText("正在下载"+clickedHashMap.get("DATUM_NAME")+",是否取消");

		Button conformBtn = (Button) isLoadingBaseDialog.findViewById(R.id.confirm_btn);
		conformBtn.setTag(clickedHashMap);
		
		Button leftButton = (Button) isLoadingBaseDialog.findViewById(R.id.cancel_btn);
		// The cancel listener is replaced on every call; it only dismisses, so replacing it
		// changes nothing.
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isLoadingBaseDialog != null) {
					isLoadingBaseDialog.dismiss();
				}
			}
		});
		// Stored for the confirm listener, which was created with the first call's dialog and
		// cannot see later parameters.
		loadingIv = operationiv;
		loadingTv = operationtv;
		loadingNo = NO;
		isLoadingBaseDialog.setCanceledOnTouchOutside(false);
		isLoadingBaseDialog.show();
	}

	/**
	 * 已下载 删除
	 * @param titleresource		提示的内容
	 * @param clicked			点击的项
	 * @param operationiv		操作的对象
	 * @param NO				替换图标的类型
	 */
	protected BaseDialog isDeleteBaseDialog;
	private ImageView deleteIv;
	private TextView deleteTv;
	private int deleteNo;
	/**
	 * Asks before deleting a finished download, with the same build-once pattern; confirming
	 * reports deleteNo and the views stored by the latest call.
	 */
	protected void showisDeleteBaseDialog(int titleresource, HashMap<String, String> clicked,final ImageView operationiv,final TextView operationtv,final int NO) {
		if (isDeleteBaseDialog == null) {
			isDeleteBaseDialog = BaseDialog.showTipDialog(context,context.getString(R.string.tips),
					context.getString(titleresource),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							HashMap<String, String> clicked = (HashMap<String, String>) v.getTag();
							Log.i("myy", "isDeleteBaseDialog :"+ CommonUtil.hashMap2Json(clicked));
							
							if (isDeleteBaseDialog != null) {
								isDeleteBaseDialog.dismiss();
							}
							if (onDownloadListener!=null) {
								onDownloadListener.onOperation(clicked, deleteIv, deleteTv, deleteNo);
							}
						}
					});
		}
		TextView tvmsg = (TextView) isDeleteBaseDialog.findViewById(R.id.dialog_message);
		// The message is the delete label followed by the item's DATUM_NAME, so clicked must not
		// be null.
		tvmsg.setText(context.getString(R.string.getDelete_label)+clicked.get("DATUM_NAME"));

		Button conformBtn = (Button) isDeleteBaseDialog.findViewById(R.id.confirm_btn);
		conformBtn.setTag(clicked);
		Button leftButton = (Button) isDeleteBaseDialog.findViewById(R.id.cancel_btn);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isDeleteBaseDialog != null) {
					isDeleteBaseDialog.dismiss();
				}
			}
		});
		deleteIv = operationiv;
		deleteTv = operationtv;
		deleteNo = NO;
		isDeleteBaseDialog.setCanceledOnTouchOutside(false);
		isDeleteBaseDialog.show();
	}
	
	/**
	 * Holder for row views, grouped under the guid, knowledge and drive comments.
	 */
	protected static class ListItemView { // 自定义控件集合
		/**guid*/
		public TextView item_control;
		public TextView item_guid_iv_tv_title;
		/**knowledge*/
		public LinearLayout knowLedge_pdf_video_ll;
		public ImageView playImageView;
		public LinearLayout knowLedge_pic_ll;
		public TextView item_knowledge_pic_tv;
		public TextView item_knowledge_pic_index;
		/**drive*/
		public ImageView item_iv;
		public TextView item_tv_title;
		public TextView item_tv_size;
	}
	
	
	
/**
 * 判断是否下载完成
 * @param downid		下载Id
 * @return
 */
	@SuppressLint("NewApi")
	protected boolean isFinishDownload(String downid){
		// Converts the id with StringUtils.toLong and queries DownloadManager for that single row;
		// the result is true only when a row exists and its status is STATUS_SUCCESSFUL, so an
		// unknown id or a pending, running, paused or failed download all give false.
		boolean isfinish=false;
		long id=StringUtils.toLong(downid);
		DownloadManager dm=DfnApplication.getInstance().getDownloadManager();
		Query query = new Query();
		query.setFilterById(id);
		Cursor cursor = dm.query(query);
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
			int status = cursor.getInt(columnIndex);
			if (DownloadManager.STATUS_SUCCESSFUL== status) {
				isfinish=true;
			}else{
				isfinish=false;
			}
		}
		// Closed whether or not a row was found.
		cursor.close();
		return isfinish;
	}
	
/**
 * 装载数据
 * @param datas
 */
	public abstract void loadData(ArrayList<HashMap<String, String>> datas);
	
	/**
	 * Operation codes passed as type; the non-Wi-Fi dialog always sends LOAD, while the loading
	 * and delete dialogs forward the NO their caller gave.
	 */
	public interface OnOperationListener{
		/**下载*/
		public static final int LOAD = 0x01;
		/**下载中（取消）*/
		public static final int DOING = 0x02;
		/**已完成（删除）*/
		public static final int FINISHED = 0x03;
		/**取消*/
		public static final int CANCEL = 0x04;
		/**删除*/
		public static final int DELETE = 0x05;
		/**播放*/
		public static final int PLAY = 0x06;
		/**pdf*/
		public static final int PDF = 0x07;
		/**
		 * map is the clicked row's data; iv and tv are the row views the listener may update.
		 */
		public void onOperation(HashMap<String,String> map,ImageView iv,TextView tv,int type);
	}

}
