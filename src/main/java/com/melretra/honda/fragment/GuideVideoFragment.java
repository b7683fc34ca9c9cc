/*
 * Shows a category's guide videos with a row of tab-like check boxes that filter the list by
 * length group, and lets each row download, cancel, delete or play its video. onCreateView builds
 * the tabs from system values looked up by the argument map's VALUE_NO, then initViews creates the
 * adapter, selects the first tab and starts GetGuideTask to fill lvData. Row actions come in
 * through onOperation, and only one download runs at a time, tracked by downloadId together with
 * that row's map, label and image. After enqueueing, the handler polls DownloadManager, moves the
 * progress bar and, on success or failure, writes the result to the file info record and resets
 * the tracking fields.
 */
package com.melretra.honda.fragment;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.BaseOnDownloadAdapter;
import com.melretra.honda.adapter.ListViewGuidVideoAdapter;
import com.melretra.honda.async.DownloadCompleteTask;
import com.melretra.honda.async.GetGuideTask;
import com.melretra.honda.db.FileInfoDownloadHelper;
import com.melretra.honda.db.R;
import com.melretra.honda.db.SystemValueDownloadHelper;
import com.melretra.honda.dialog.BaseDialog;
import com.melretra.honda.fragment.customtask.Log;
import com.melretra.honda.ui.MainFragmentActivity;
import com.melretra.honda.utils.BaseUtils;
import com.melretra.honda.utils.FileUtils;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the adapter's operation listener so that each row's load, cancel, delete and play
 * taps arrive in onOperation.
 */
public class GuideVideoFragment extends DfnBaseFragment implements BaseOnDownloadAdapter.OnOperationListener{
	/**
	 * getInstance stores the category map under this key and onCreateView reads it back.
	 */
	public static final String HASHMAP_KEY = "HASHMAP_KEY"; 
	/**
	 * One box per length group; index i matches index i of dateLengthStrings and the box's tag.
	 */
	private CheckBox[] checkBoxs;
	/**
	 * Each row supplies a tab label under VALUE_NAME and a group key under ALLY_NO.
	 */
	private ArrayList<HashMap<String, String>> dateLengthList;
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;
	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.fragment_guide_rg_ll)
	private LinearLayout fragment_guide_rg_ll;
	
	@ViewInject(R.id.empty_tv)
	private TextView empty_tv;
	/**
	 * The same list instance goes to both the adapter and GetGuideTask, so rows the task adds are
	 * the rows the adapter shows.
	 */
	private ArrayList<HashMap<String, String>> lvData = new ArrayList<HashMap<String, String>>();
	private ListViewGuidVideoAdapter lvAdapter;
	private DownloadManager downloadManager;
    private String tag = "1";
    /**
     * Zero means no download is in flight; LOAD only enqueues while it is zero, and back and hide
     * only cancel while it is not.
     */
    private long downloadId = 0;
    /**
     * Percent for the progress bar, whose max is set to 100 in initViews.
     */
    private int progress = 0;
    private FileInfoDownloadHelper fileInfoDownloadHelper;
    private SystemValueDownloadHelper systemValueDownloadHelper;
    private ArrayList<String> dateLengthStrings;
    
    private HashMap<String, String> hashMap;
    /**
     * Only fragments made here carry the arguments; onCreateView calls getArguments() and then
     * hashMap.get without null checks.
     */
    public static GuideVideoFragment getInstance(String tag, HashMap<String, String> hashMap) {
    	GuideVideoFragment fragment = new GuideVideoFragment();
		Bundle b = new Bundle();
		b.putString("TAG", tag);
		b.putSerializable(HASHMAP_KEY, hashMap);
		fragment.setArguments(b);
		return fragment;
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		application = DfnApplication.getInstance();
		mContext = getActivity();
		mView = inflater.inflate(R.layout.fragment_guide_video,null);
		hashMap = (HashMap<String, String>) getArguments().getSerializable(HASHMAP_KEY);
		ViewUtils.inject(this, mView);
    	
    	downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
    	fileInfoDownloadHelper = new FileInfoDownloadHelper(mContext);
		systemValueDownloadHelper = new SystemValueDownloadHelper(mContext);
		
		systemValueDownloadHelper = new SystemValueDownloadHelper(mContext);
	
		// Groups are looked up by the category's VALUE_NO; a null or empty result shows the empty
		// text instead of tabs.
		dateLengthList = systemValueDownloadHelper
				.getSystemTBD1NoValueType(hashMap.get("VALUE_NO"),"电子用户手册视频篇幅");
		if (dateLengthList != null && dateLengthList.size() > 0) {
			empty_tv.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			
			int size = dateLengthList.size();

			checkBoxs = new CheckBox[size];
			dateLengthStrings = new ArrayList<String>();
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			
			layoutParams.gravity = Gravity.CENTER;
			// At most ten tabs are built; with more, only a toast appears, checkBoxs stays all
			// nulls and initViews skips selecting the first tab.
			if (size <= 10) {
				for (int i = 0; i < size; i++) {

					final CheckBox cb = new CheckBox(mContext);
					// Final copy of the index for the listeners; it also becomes the box tag that
					// they parse back.
					final int tag = i;
					cb.setTag(tag);
					cb.setGravity(Gravity.CENTER);
					// After a tap toggles the box, a now-checked box becomes the only checked one,
					// and the group key at its tag is sent to the adapter; the selected box is
					// disabled, so it cannot be tapped off.
					cb.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							boolean isChecked = cb.isChecked();
							Log.i("my", "isChecked:" + isChecked);
							if (isChecked) {
								setCheckBoxsEnable(tag);
							}
							int tag = StringUtils.toInt(v.getTag().toString());
							if (lvAdapter != null) {
								
								if (dateLengthStrings != null
										&& dateLengthStrings.size() > tag
										&& tag >= 0) {

									lvAdapter.setDatum_length(dateLengthStrings
											.get(tag));
								}
							}
						}
					});
					// This also fires when setCheckBoxsEnable calls setChecked(true), so a tab
					// picked in code filters the list too, and the empty text shows when the
					// filtered adapter has no rows.
					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if(isChecked){
								if(lvAdapter != null){
									int	tag = StringUtils.toInt(buttonView.getTag().toString());
									if (dateLengthStrings != null
											&& tag < dateLengthStrings.size()) {
										lvAdapter.setDatum_length(dateLengthStrings.get(tag));
									} 
									
									if (lvAdapter != null
											&& lvAdapter.getCount() == 0) {

										empty_tv.setVisibility(View.VISIBLE);
										empty_tv.setText(R.string.data_empty);
									} else {
										empty_tv.setVisibility(View.GONE);
									}
									
								}
							}
							
						}
					});
					cb.setBackgroundColor(Color.TRANSPARENT);
					// The button image is removed so only the label shows, making the boxes look
					// like text tabs.
					cb.setButtonDrawable(getResources().getDrawable(
							android.R.color.transparent));//去掉左侧的按钮图标 
					cb.setTextSize(15f);
					cb.setSingleLine(true);
					cb.setText(dateLengthList.get(i).get("VALUE_NAME"));
					// The key is appended in the same pass as the box, which keeps its index equal
					// to the box tag.
					dateLengthStrings.add(dateLengthList.get(i).get("ALLY_NO"));
					ColorStateList colorStateList = this.getResources().getColorStateList(R.drawable.textview_selector);
					cb.setTextColor(colorStateList);
					cb.setButtonDrawable( null );
					String version = android.os.Build.VERSION.RELEASE ;
					// Only on release 4.1.2 the box gets 9 dp of right padding, converted to
					// pixels by dip2px.
					if("4.1.2".equals(version)){
						int paddingRight = BaseUtils.dip2px(mContext, 9);
						cb.setPadding(0, 0, paddingRight, 0);
					}
					
					checkBoxs[i] = cb;
					fragment_guide_rg_ll.addView(cb,layoutParams);
				}
			} else {

				Toast.makeText(mContext, "部分篇幅将不能正常显示!", Toast.LENGTH_SHORT).show();
			}
		} else {
			empty_tv.setVisibility(View.VISIBLE);
			empty_tv.setText(R.string.data_empty);
			progressBar.setVisibility(View.GONE);
		}
		
		// Runs after the tabs exist, because initViews selects checkBoxs[0].
		initViews();
		return mView;
	}

	@Override
	protected void initEvents() {
		
	}

	@Override
	protected void init() {
		
	}
	
	@Override
	protected void initViews() {
		// The adapter has to exist before setCheckBoxsEnable(0) below, since onCheckedChanged only
		// filters when lvAdapter is not null.
		lvAdapter = new ListViewGuidVideoAdapter(mContext, lvData, R.layout.item_guide,tag);
		lvAdapter.setOnDownloadListener(this);
		lvAdapter.setEmpty_tv(empty_tv);
		if(checkBoxs != null && checkBoxs.length>0 && checkBoxs[0] != null){
			setCheckBoxsEnable(0);
			
		}
		lvAdapter.setDateLengthStrings(dateLengthStrings);
		listView.setAdapter(lvAdapter);
		progressBar.setMax(100);
		// Loading starts only after the adapter is attached, with the same list and adapter that
		// the view uses.
		new GetGuideTask(getActivity(), application, listView, lvAdapter, lvData,
				hashMap).execute();
	}
	
	/**
	 * Makes one tab the selected one. For example, position 1 of three boxes leaves boxes 0 and 2
	 * enabled and unchecked and box 1 disabled and checked.
	 */
	private void setCheckBoxsEnable(int position){
		if(checkBoxs != null){
			int size = checkBoxs.length;
			for(int i = 0 ; i < size ; i++){
				CheckBox cb = checkBoxs[i];
				if(i != position){
					cb.setEnabled(true);
					cb.setChecked(false);
				}else{
					cb.setEnabled(false);
					cb.setChecked(true);
				}
			}
		}
	}
	/**
	 * The back button goes through isStillLoading so that an active download can be confirmed
	 * first.
	 */
	@OnClick({R.id.back})
    public void OnClick(View view) {
        switch (view.getId()) 
        {
        case R.id.back:
        	isStillLoading();
        	break;
        default:
            break;
        }
    }
    
    /**
     * Back asks for confirmation while a download is in flight. Confirming removes the download,
     * clears the stored DOWNLOADID and then goes back. The dialog is built again whenever it is not
     * showing, so its message names the current file.
     */
    public void isStillLoading(){
    	String tipData =getActivity().getResources().getString(R.string.tip_data);
		String getBackData = getActivity().getResources().getString(R.string.getback_data);
		String getloadingLabel = getActivity().getResources().getString(R.string.getloading_label);
		String getIscanceData = getActivity().getResources().getString(R.string.getiscancel_data);
		// The prompt names the active row's DATUM_NAME.
		if(downloadId != 0 && map != null){
			String msg = "正在下载" + map.get("DATUM_NAME") + "，是否取消？";
			if(baseDialog == null || !baseDialog.isShowing()){
				baseDialog = BaseDialog.showTipDialog(mContext, mContext.getString(R.string.tips),
			        	msg,
				        new View.OnClickListener() {
				            @SuppressLint("NewApi")
							@Override
				            public void onClick(View v) {
				            	if(baseDialog != null){
				            		baseDialog.dismiss();
				            	}
				            	// The id is read before DOWNLOADID is cleared, and the cleared
				            	// record is saved before the download is removed.
				            	long id = StringUtils.toLong(map.get("DOWNLOADID"));
	        	    	        map.put("DOWNLOADID","");
	        	    	        fileInfoDownloadHelper.updateFileInfoRecord(map);
	        	    	        downloadManager.remove(id);
				            	if(progressBar != null){
				            		progressBar.setProgress(0);
	        	    	        }
				            	((MainFragmentActivity)getActivity()).backPressed();
				            }
				        });
			}
			if(baseDialog != null){
				baseDialog.show();
			}
		}else{
			((MainFragmentActivity)getActivity()).backPressed();
		}
    }

	private BaseDialog baseDialog;
	@Override
	@SuppressLint("NewApi")
	public void onOperation(HashMap<String, String> map, ImageView iv, TextView tvControl, int operation) {
		if(map != null){
			boolean success = false;
	        // The row's own stored id, which CANCEL and DELETE act on, unlike LOAD, which checks
	        // the fragment's downloadId.
	        long downloadNow = StringUtils.toLong(map.get("DOWNLOADID"));
	        switch (operation) {
	        case LOAD:
		        	// Nothing is enqueued unless the download directory exists or can be made.
		        	success = FileUtils.isCreateDownloadFileDirectory(mContext);
		        	if(success){
		        		String url = map.get("IMAGE_URL");
			            String filename = FileUtils.getUrlFileName(map);
			            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			            // The file is saved under the public Downloads folder in dbapp, with the
			            // name FileUtils derives from the row.
			            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "dbapp/" + filename);
			            request.allowScanningByMediaScanner();
			            request.setMimeType("video/mp4");
			            // A second LOAD while one is running only shows a toast.
			            if(downloadId == 0){
			            	String filePath = FileUtils.getUrlFilePath(map);
	    	    	        // Any old file at the target path is deleted first, because progress
	    	    	        // is read from that file's size on disk.
	    	    	        FileUtils.deleteFile(filePath);
			            	downloadId = downloadManager.enqueue(request);
			            	this.map = map;
			            	this.iv = iv;
			            	this.tvControl = tvControl;
			            	tvControl.setText(R.string.guide_control_cancel);
	    	    	        map.put("DOWNLOADID", downloadId + "");
	    	    	        fileInfoDownloadHelper.updateFileInfoRecord(map);
			            	// The start message goes through the message queue, so the first poll
			            	// runs on the handler's looper after this method returns.
			            	handler.post(new Runnable() {
			    				public void run() {
			    					handler.sendEmptyMessage(PROGRESSS_START);
			    				}
			    			});
			            	
			            }else{
		            		UIHelper.showToast(mContext, R.string.guide_control_loading);
			            }
		        	}else{
		        		UIHelper.showToast(mContext, R.string.guide_control_create_file_fail);
		        	}
	        	break;
	        case CANCEL:
	        	// Does nothing when the row has no stored id.
	        	if(downloadNow != 0){
		        	downloadManager.remove(downloadNow);
		        	// Pending polls are dropped so that renewProgress never queries the removed
		        	// id.
		        	handler.removeMessages(PROGRESSS_START);
		        	handler.removeMessages(PROGRESSS_DOING);
		        	map.put("DOWNLOADID","");
		        	fileInfoDownloadHelper.updateFileInfoRecord(map);
		        	if(tvControl != null){
		        		tvControl.setText(R.string.guide_control_load);
		        	}
		        	progressBar.setProgress(0);
		        	downloadId = 0;
					this.iv = null;
	            	this.tvControl = null;
	            	this.map = null;
	        	}
	        	break;
	        case DELETE:
	        	// The file is deleted and the download removed whether or not this row is the
	        	// active one.
	        	String sdpath = FileUtils.getUrlFilePath(map);
	        	FileUtils.deleteFile(sdpath);
	        	downloadManager.remove(downloadNow);
	        	map.put("DOWNLOADID","");
	        	fileInfoDownloadHelper.updateFileInfoRecord(map);
	        	if(lvAdapter != null){
					try {
						Thread.sleep(50);
						lvAdapter.notifyDataSetChanged();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	        	}
	        	tvControl.setText(R.string.guide_control_load);
	        	// Tracking is cleared only when the deleted row is the download that is in flight.
	        	if(downloadNow != 0 && downloadNow == downloadId){
	        		downloadId = 0;
	        		this.map = null;
	        	}
	        	break;
	        case PLAY:
	        	sdpath = FileUtils.getUrlFilePath(map);
	        	// Playback gets the whole row map.
	        	UIHelper.playVideo(mContext, map);
	        	break;
	        }
		}
	}
	/**
	 * Row data, label and image of the download in flight, set on LOAD and cleared on cancel or
	 * finish.
	 */
	private HashMap<String, String> map;
	private TextView tvControl;
	private ImageView iv;
	/**
	 * Message codes for the handler; START and DOING both run a poll and FINISHED resets the
	 * tracking.
	 */
	private static final int PROGRESSS_START = 1;
	private static final int PROGRESSS_DOING = 2;
	private static final int PROGRESSS_FINISHED = 3;
	private static final int PROGRESSS_CANCEL = 4;
	private static final int PROGRESSS_DELETE = 5;
	@SuppressLint("NewApi")
	private void renewProgress() {
		// Reads one status row for downloadId; when no row exists, nothing updates and no next
		// poll is scheduled.
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor c = downloadManager.query(query);
		if (c.moveToFirst()) {
			int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

			int sizeIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
			@SuppressWarnings("unused")
			int downloaded = c.getInt(sizeIndex);
			Double progressd = 1.0;

			try {
				
				if(map.get("DATUM_SIZE") != null){
						try {
							Double size = Double.valueOf(map.get("DATUM_SIZE"));
							// progress is measured from the file on disk against the expected size
							final long fileSize = FileUtils.getFileSize(FileUtils.getUrlFilePath(map));
							// Size is a Double, so the division is in floating point: 5,000,000
							// bytes on disk against a DATUM_SIZE of 20,000,000 gives 25.
							progress = (int)(fileSize * 100 / size);
						} catch (final Exception e) {
							e.printStackTrace();
							// A DATUM_SIZE that will not parse lands here and leaves the bar at 0.
							progressd = 1.0;
							progress = 0;
						}
					
					if(progressBar != null){
						progressBar.setProgress(progress);
					}
				}
				// On success the row's label offers delete, the id stays in the record, a
				// completion task is queued and a FINISHED message resets the tracking.
				if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
	                String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
	                tvControl.setText(R.string.guide_control_delete);
	        	    map.put("DOWNLOADID", downloadId + "");
	        	    fileInfoDownloadHelper.updateFileInfoRecord(map);
	                String filePath = FileUtils.getUrlFilePath(map);
	                if(tvControl != null){
	            		tvControl.setText(R.string.guide_control_delete);
	            	}
	                progress = 0;
					progressBar.setProgress(progress);
					putAsyncTask(new DownloadCompleteTask(mContext, application, map));
					Message msg = handler.obtainMessage();
		            msg.what = PROGRESSS_FINISHED;
					msg.obj = uriString;
					handler.sendMessage(msg);
	        	}else if(DownloadManager.STATUS_FAILED == c.getInt(columnIndex)){
	        		downloadManager.remove(downloadId);
	        		map.put("DOWNLOADID","");
	        		fileInfoDownloadHelper.updateFileInfoRecord(map);
	        		if(tvControl != null){
	        			tvControl.setText(R.string.guide_control_load);
	        		}
	        		progressFinished(null);
	        	}else{
	        		// Polling repeats every 2 seconds until the status is successful or failed. If the
	        		// query finds no row for downloadId, no further message is sent and polling stops.
	        		handler.sendEmptyMessageDelayed(PROGRESSS_DOING, 2000);
	        	}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// The cursor is closed whether or not a row was found.
		c.close();
	}
	/**
	 * Resetting downloadId to zero lets the next LOAD enqueue.
	 */
	private void progressFinished(String uriString) {
		progressBar.setProgress(0);
    	downloadId = 0;
    	iv = null;
    	tvControl = null;
    	hashMap = null;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onHiddenChanged(boolean hidden) {//监听其隐藏和可见情况
	    // Hiding the fragment cancels the active download and clears its stored id, but leaves map
	    // set.
	    if(hidden){// fragment 隐藏的方法
	    	if(downloadId != 0 && map != null){
	    		long downloadIdNow = StringUtils.toLong(map.get("DOWNLOADID"));
	        	downloadManager.remove(downloadIdNow);
	        	map.put("DOWNLOADID","");
	        	fileInfoDownloadHelper.updateFileInfoRecord(map);
	        	downloadId = 0;
	    	}
	    }
	}
	
    /**
     * Handler made without a looper argument, so it uses the looper of the thread that creates the
     * fragment, and polls run on that thread.
     */
    private Handler handler = new Handler(){
    	@Override
	    public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
		    	case PROGRESSS_START:
		    		renewProgress();
		    		break;
				case PROGRESSS_DOING:
		    		renewProgress();
				    break;
				case PROGRESSS_FINISHED:
				    progressFinished((String) msg.obj);
				    break;
				default:
					break;
			}
	    }
	};
	@Override
	public void onDestroy() {
		// Drops queued polls so that none run against a destroyed fragment.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The file info helper is closed with the view, after its last record updates.
		if (fileInfoDownloadHelper != null) {
			fileInfoDownloadHelper.close();
		}
	}
}
