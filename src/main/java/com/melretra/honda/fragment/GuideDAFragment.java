/*
 * Shows a detailed guide list and runs at most one DownloadManager download at a time for its
 * items. GetGuideDATask fills lvData for ListViewGuidDAAdapter, and the adapter calls back into
 * onOperation to load, cancel, delete or play an item. A started download stores its id in
 * downloadId and in the item's DOWNLOADID record. The Handler then polls renewProgress every two
 * seconds until the download succeeds, fails or is removed. A downloadId of 0 marks the idle
 * state, and while it is non-zero the back button asks before leaving.
 */
package com.melretra.honda.fragment;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.BaseOnDownloadAdapter;
import com.melretra.honda.adapter.ListViewGuidDAAdapter;
import com.melretra.honda.async.DownloadCompleteTask;
import com.melretra.honda.async.GetGuideDATask;
import com.melretra.honda.db.FileInfoDownloadHelper;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.BaseDialog;
import com.melretra.honda.ui.MainFragmentActivity;
import com.melretra.honda.utils.FileUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @Description 代驾模块(详细)
 */
public class GuideDAFragment extends DfnBaseFragment implements BaseOnDownloadAdapter.OnOperationListener  {

	/** 用于数据传输的键值 */
	public static final String HASHMAP_KEY = "HASHMAP_KEY";
	
	@ViewInject(R.id.fragment_guide_rg)
	private RadioGroup fragment_guide_rg;
	
	@ViewInject(R.id.fragment_guide_video_da)
	private RadioButton fragment_guide_video_da;
	
	@ViewInject(R.id.fragment_guide_video_pdf_drive)
	private RadioButton fragment_guide_video_pdf_drive;
	
	@ViewInject(R.id.fragment_guide_video_da_load)
	private RadioButton fragment_guide_video_da_load;
	
	@ViewInject(R.id.listView)
	private ListView listView;
	
	/** 需要展示的数据 */
	private ArrayList<HashMap<String, String>> lvData = new ArrayList<HashMap<String, String>>();
	
	private ListViewGuidDAAdapter lvAdapter;
	
	/** type点击之后缓存的url，用于区分数据源URL */
	private String tag = "3";
	
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;
	
	/**
	 * Id of the active download; 0 means none. Cancel, deleting the active item and
	 * progressFinished reset it to 0, which lets onOperation start a new download and lets
	 * isStillLoading back out without asking.
	 */
	private long downloadId = 0;
	
	/** 开始下载 */
	private static final int PROGRESSS_START = 1;
	/** 执行中 */
	private static final int PROGRESSS_DOING = 2;
	/** 执行完毕 */
	private static final int PROGRESSS_FINISHED = 3;
	/** 取消下载 */
	private static final int PROGRESSS_CANCEL = 4;
	/** 删除 */
	private static final int PROGRESSS_DELETE = 5;
	
	/** 下载管理器 */
	private DownloadManager downloadManager;
	
	private TextView tvControl;
	
	private ImageView iv;
	
	/** 更新进度条的进度 */
	private int progress = 0;
	
	/** 数据库帮助类 */
	private FileInfoDownloadHelper fileInfoDownloadHelper;
	
	/** 传递过来的父项 */
	private HashMap<String, String> hashMap;
	
	/**
	 * The item being downloaded, set when a load starts; unlike downloadId it is not cleared by
	 * progressFinished.
	 */
	private HashMap<String, String> map;
	
	/**
	 * 获取实例对象
	 * @return
	 */
	public static GuideDAFragment getInstance(String tag, HashMap<String, String> hashMap) {
		// The arguments go into a Bundle under "TAG" and HASHMAP_KEY, so onCreateView can read
		// them back even after the system recreates the fragment.
		GuideDAFragment Fragment = new GuideDAFragment();
		Bundle bundle = new Bundle();
		bundle.putString("TAG", tag);
		bundle.putSerializable(HASHMAP_KEY, hashMap);
		Fragment.setArguments(bundle);
		return Fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		application = DfnApplication.getInstance();
		mContext = getActivity();
		tag = getArguments().getString("TAG");
		mView = inflater.inflate(R.layout.fragment_guide_da, null);
		hashMap = (HashMap<String, String>) getArguments().getSerializable(HASHMAP_KEY);
		
		// Injection must come before initViews, which dereferences the annotated views such as
		// fragment_guide_rg and listView.
		ViewUtils.inject(this, mView);
		
		downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		
		fileInfoDownloadHelper = new FileInfoDownloadHelper(mContext);
		
		initViews();
		
		return mView;
	}

	@Override
	protected void initViews() {
		/**可展示 RadioGroup */
		fragment_guide_rg.setVisibility(View.VISIBLE);
		/** 初始化选中状态，默认DA */
		fragment_guide_video_da.setChecked(true);
		/** 传递适配器 */
		lvAdapter = new ListViewGuidDAAdapter(mContext, lvData, R.layout.item_guide, tag);
		// Registers this fragment as the adapter's OnOperationListener, so the item buttons end up
		// in onOperation.
		lvAdapter.setOnDownloadListener(this);
		listView.setAdapter(lvAdapter);
		
		/** 条目切换监听 */
		fragment_guide_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab only changes the adapter's datum length filter; the data itself is
				// loaded once, below.
				switch (checkedId) {
				case R.id.fragment_guide_video_da:
					if (lvAdapter != null) {
						/** DA */
						lvAdapter.setDatum_length("2");
					}
					break;
					
				case R.id.fragment_guide_video_da_video:
					if (lvAdapter != null) {
						/** VIDEO */
						lvAdapter.setDatum_length("1");
					}
					break;
					
				case R.id.fragment_guide_video_da_load:
					if (lvAdapter != null) {
						lvAdapter.setDatum_length("3");
					}
					break;

				default:
					break;
				}
			}
		});
		/** 进度条 */
		progressBar.setMax(100);
		
		// Loads the rows asynchronously into lvData for listView, using the parent item passed in
		// the arguments.
		new GetGuideDATask(getActivity(), application, listView, lvAdapter, lvData, hashMap).execute(new Void[]{});
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void init() {
	}

	/**
	 * 控件的点击事件
	 * 
	 * @param view
	 */
	@OnClick({R.id.back})
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			isStillLoading();
			break;

		default:
			break;
		}
	}
	
	/** 当正在下载时，提取对话框，并询问是否要退出 */
	public void isStillLoading() {
		// Asks only while a download is active and its item is known; the dialog's button just
		// calls backPressed and does not remove the download from DownloadManager.
		if ((downloadId != 0) && (map != null)) {
			String tip = getActivity().getResources().getString(R.string.tip_data);
			String backStr = getActivity().getResources().getString(R.string.getback_data);
			String loadingStr = getActivity().getResources().getString(R.string.getloading_label);
			String cancel = getActivity().getResources().getString(R.string.getiscancel_data);
			String msg = "正在下载" + map.get("DATUM_NAME") + "，是否取消？";
			BaseDialog.getDialog(mContext, tip,
					msg,
					backStr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((MainFragmentActivity)getActivity()).backPressed();
						}
					}).show();
		} else {
			((MainFragmentActivity)getActivity()).backPressed();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onOperation(HashMap<String, String> map, ImageView iv, TextView tvControl, int operation) {
		
		// The ImageView, TextView and map parameters belong to the row that triggered the
		// operation; they shadow the fields, which keep the row of the active download.
		switch (operation) {
		case LOAD:/** 下载 */
			// The target directory must exist first; if it cannot be created, a toast is shown and
			// nothing is queued.
			boolean success = FileUtils.isCreateDownloadFileDirectory(mContext);
			if (success) {
				String url = map.get("IMAGE_URL");
				
				String filename = FileUtils.getUrlFileName(map);
				
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
				request.setDestinationInExternalPublicDir("dbapp/", filename);
				request.allowScanningByMediaScanner();
				request.setMimeType("video/mp4");
				
				// Only one download runs at a time: a load request while downloadId is non-zero
				// just shows the loading toast.
				if (downloadId == 0) {
					String filePath = FileUtils.getUrlFilePath(map);
					// Any earlier file at the target path is deleted before enqueuing, so the
					// size-based progress starts from zero.
					FileUtils.deleteFile(filePath);
					downloadId = downloadManager.enqueue(request);
					
					this.iv = iv;
					this.tvControl = tvControl;
					// Remembered for renewProgress and isStillLoading, which read the downloading item.
					this.map = map;
					tvControl.setText(com.melretra.honda.db.R.string.guide_control_cancel);
					// The id is saved in the item's record so that a later DELETE can tell whether
					// this item is the active download.
					map.put("DOWNLOADID", String.valueOf(downloadId));
					fileInfoDownloadHelper.updateFileInfoRecord(map);
					
					// START is sent from a posted runnable, so the first poll runs on a later pass
					// of the main loop, after the row label has been updated.
					handler.post(new Runnable () {
						public void run () {
							handler.sendEmptyMessage(PROGRESSS_START);
						}
					});
				} else {
					UIHelper.showToast(mContext, com.melretra.honda.db.R.string.guide_control_loading);
				}
			} else {
				UIHelper.showToast(mContext, com.melretra.honda.db.R.string.guide_control_create_file_fail);
			}
			break;
		case CANCEL:/** 取消下载 */
			// Removing the pending START and DOING messages stops the polling loop at once for the
			// removed id.
			if (downloadId != 0) {
				downloadManager.remove(downloadId);
				handler.removeMessages(PROGRESSS_START);
				handler.removeMessages(PROGRESSS_DOING);
				map.put("DOWNLOADID", "");
				fileInfoDownloadHelper.updateFileInfoRecord(map);
				tvControl.setText(com.melretra.honda.db.R.string.guide_control_load);
				progressBar.setProgress(0);
				downloadId = 0;
			}
			break;
		case DELETE:/** 删除 */
			String sdpath = FileUtils.getUrlFilePath(map);
			boolean success1 = FileUtils.deleteFile(sdpath);
			if (success1) {
				UIHelper.showToast(mContext, com.melretra.honda.db.R.string.guide_control_delete_success);
			} else {
				UIHelper.showToast(mContext, com.melretra.honda.db.R.string.guide_control_delete_fail);
			}
			// Only when the deleted item holds the active id is the download removed and the
			// progress reset. For example, downloadId 42 matches DOWNLOADID "42", while an item
			// with DOWNLOADID "" leaves the running download alone.
			boolean current = downloadId != 0 && String.valueOf(downloadId).equals(map.get("DOWNLOADID"));
			if (current)
				downloadManager.remove(downloadId);
			map.put("DOWNLOADID", "");
			fileInfoDownloadHelper.updateFileInfoRecord(map);
			tvControl.setText(com.melretra.honda.db.R.string.guide_control_load);
			iv.setImageResource(R.drawable.item_gridview_icon_default);
			if (current) {
				progressBar.setProgress(0);
				downloadId = 0;
			}
			break;
		case PLAY:
			FileUtils.getUrlFilePath(map);
     	 	UIHelper.playVideo(mContext, map);
			break;
		default:
			break;
		}
	}
	
	/**
	 * START and DOING each trigger one poll, which schedules the next one itself; FINISHED resets
	 * the download state.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PROGRESSS_START:
				renewProgress();
				break;
				
			case PROGRESSS_DOING:
				renewProgress();
				break;
			case PROGRESSS_FINISHED:
				progressFinished((String)msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	/** 更新进度条进度的方法 */
	@SuppressLint("NewApi")
	private void renewProgress() {
		// 进度条
		DownloadManager.Query query = new DownloadManager.Query();
		// If DownloadManager no longer knows the id, the cursor is empty, nothing is scheduled and
		// polling ends.
		query.setFilterById(downloadId);
		Cursor c = downloadManager.query(query);

		if (c.moveToFirst()) {
			int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
			int columnSizeIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
			int size = c.getInt(columnSizeIndex);
			Double data = 1D;

			try {
				/** 获取文件的大小 */
				Double length = Double.valueOf(map.get("DATUM_SIZE"));
				// Progress comes from the file on disk measured against the item's DATUM_SIZE, not
				// from the cursor. A file size of 500000 with DATUM_SIZE "2000000" gives 500000 *
				// 100 / 2000000 = 25.
				progress = (int) (FileUtils.getFileSize(FileUtils.getUrlFilePath(map)) * 100 / length);
				progressBar.setProgress(progress);

				// 正常下载走这里
				if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
					String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

					tvControl.setText(com.melretra.honda.db.R.string.guide_control_delete);
					

					// 截取视频的缩略图
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
							FileUtils.getUrlFilePath(map),
							2);
					if (iv != null)
						iv.setImageBitmap(bitmap);
					
					// DownloadCompleteTask receives the finished item; FINISHED is then queued, so
					// the state reset runs after this handler call returns.
					putAsyncTask(new DownloadCompleteTask(mContext, application, map));
					
					/** 更新界面 */
					Message msg = handler.obtainMessage();
					msg.what = PROGRESSS_FINISHED;
					msg.obj = uriString;
					handler.sendMessage(msg);
				} else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
					// A failed download is removed and its record cleared, and the state is then
					// reset directly rather than through a message.
					downloadManager.remove(downloadId);
					map.put("DOWNLOADID", "");
					fileInfoDownloadHelper.updateFileInfoRecord(map);
					tvControl.setText(com.melretra.honda.db.R.string.guide_control_load);
					progressFinished(null);
				} else {// 处于正在下载的状态
					// 使用Handler实现延迟更新进度
					handler.sendEmptyMessageDelayed(PROGRESSS_DOING, 2000);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// The cursor is closed on every path, including an empty result.
		c.close();
	}

	/** 下载完毕执行的操作 */
	private void progressFinished(String uriString) {
		// Clearing iv and tvControl drops the row views of the finished download; map keeps the
		// item, but a downloadId of 0 makes isStillLoading skip the dialog.
		progressBar.setProgress(0);
		downloadId = 0;
		iv = null;
		tvControl = null;
	}

	@Override
	public void onDestroy() {
		// Drops the pending polls, so no renewProgress runs against this fragment's views after it
		// is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
