/*
 * Lists knowledge items in three categories chosen by a radio group and downloads one item at a
 * time through the system DownloadManager. The adapter sends load, play, cancel and delete
 * requests back through onOperation. A load enqueues a request, keeps the row's map, icon and
 * control label in fields, and starts a Handler loop. renewProgress polls that download every 2000
 * ms, derives the bar's percentage from the file's size on disk, and on success or failure writes
 * the row's DOWNLOADID through FileInfoDownloadHelper and frees the slot. The back button asks
 * before removing a running download, while hiding the fragment removes it at once.
 */
package com.melretra.honda.fragment;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import com.melretra.honda.adapter.ListViewKnowledgeAdapter;
import com.melretra.honda.async.DownloadCompleteTask;
import com.melretra.honda.async.GetKnowledgeTask;
import com.melretra.honda.db.FileInfoDownloadHelper;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.BaseDialog;
import com.melretra.honda.ui.MainFragmentActivity;
import com.melretra.honda.utils.FileUtils;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类说明： 知识学习界面
 */
@SuppressLint("NewApi")
public class KnowledgeFragment extends DfnBaseFragment implements
		BaseOnDownloadAdapter.OnOperationListener {
	/**
	 * Bundle key for the row map: getInstance stores it, onCreateView reads it back into hashMap,
	 * and initViews passes it to GetKnowledgeTask.
	 */
	public static final String HASHMAP_KEY = "HASHMAP_KEY";
	private ListViewKnowledgeAdapter lvAdapter;
	/**
	 * Video thumbnails keyed by DATUM_NO, filled when a video download succeeds. Being static, the
	 * cache is shared by every instance of this fragment.
	 */
	public static HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	private ArrayList<HashMap<String, String>> lvVData;
	/**
	 * Current category, kept in step with the adapter's datum type by the radio listener: "1" for
	 * the video button, "2" for the picture button, "3" for the pdf button. It picks the MIME type
	 * on load and decides whether the row icon is changed.
	 */
	private String type = "2";
	@ViewInject(R.id.fragment_knowledge_tv_pdf)
	private RadioButton fragment_knowledge_tv_pdf;
	@ViewInject(R.id.fragment_knowledge_listView)
	private ListView fragment_knowledge_listView;
	@ViewInject(R.id.rg)
	private RadioGroup rg;
	@ViewInject(R.id.empty_tv)
	private TextView empty_tv;
	private BaseDialog baseDialog;

	/**
	 * Callers must use this factory, because onCreateView reads HASHMAP_KEY from the arguments and
	 * expects it to be present.
	 */
	public static KnowledgeFragment getInstance(String tag,
			HashMap<String, String> hashMap) {
		KnowledgeFragment f = new KnowledgeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("TAG", tag);
		bundle.putSerializable(HASHMAP_KEY, hashMap);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Zero means no download is running. LOAD refuses to start another while it is nonzero, so
	 * map, iv and tvControl always describe the single running download.
	 */
	private long downloadId = 0;
	private HashMap<String, String> map;
	private TextView tvControl;
	private DownloadManager downloadManager;
	private FileInfoDownloadHelper fileInfoDownloadHelper;
	private ImageView iv;
	private HashMap<String, String> hashMap;
	/**
	 * 正在加载
	 */
	private static final int PROGRESSS_START = 1;
	/**
	 * 正在加载中
	 */
	private static final int PROGRESSS_DOING = 2;
	/**
	 * 加载完成
	 */
	private static final int PROGRESSS_FINISHED = 3;
	/**
	 * 取消加载
	 */
	private static final int PROGRESSS_CANCEL = 4;
	/**
	 * 删除项
	 */
	private static final int PROGRESSS_DELETE = 5;
	/**
	 * Drives the polling loop. START and DOING both run renewProgress, which schedules DOING again
	 * while the download is unfinished. FINISHED frees the slot. The CANCEL and DELETE codes are
	 * never sent here.
	 */
	private Handler handler = new Handler() {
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

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_knowledge, null);
		application = DfnApplication.getInstance();
		mContext = getActivity();
		// Views must be injected before initViews runs, because initViews uses rg, empty_tv and
		// the list view.
		ViewUtils.inject(this, mView);
		progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
		// The DownloadManager and record helper are created here, so onOperation can only be used
		// after the view exists.
		downloadManager = DfnApplication.getInstance().getDownloadManager();
		fileInfoDownloadHelper = new FileInfoDownloadHelper(mContext);

		hashMap = (HashMap<String, String>) getArguments().getSerializable(
				HASHMAP_KEY);
		initViews();
		return mView;
	}

	@Override
	protected void initViews() {
		// The adapter and GetKnowledgeTask share this list. The task fills it and the adapter
		// displays it.
		lvVData = new ArrayList<HashMap<String, String>>();
		lvAdapter = new ListViewKnowledgeAdapter(mContext, lvVData,
				R.layout.item_knowledge);
		lvAdapter.setOnDownloadListener(this);
		lvAdapter.setEmpty_tv(empty_tv);
		fragment_knowledge_listView.setAdapter(lvAdapter);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.fragment_knowledge_tv_video:
					lvAdapter.setDatum_type("1");
					type = "1";
					break;
				case R.id.fragment_knowledge_tv_pic:
					lvAdapter.setDatum_type("2");
					type = "2";
					break;
				case R.id.fragment_knowledge_tv_pdf:
					lvAdapter.setDatum_type("3");
					type = "3";
					break;
				}

			}
		});
		// 获取知识数据并展示
		new GetKnowledgeTask(mContext, application, lvAdapter, lvVData,
				hashMap).execute();

	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void init() {
	}

	/**********************************
	 * 注意：使用注解Injection时就不需要findViewById
	 **********************************/
	@OnClick(R.id.back)
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			isStillLoading();
			break;
		}
	}

	/**
	 * Goes back at once when nothing is downloading. Otherwise it shows a confirm dialog.
	 * Confirming removes the download, clears DOWNLOADID in the record, resets the icon and bar,
	 * and then goes back.
	 */
	public void isStillLoading() {
		if (downloadId == 0 || map == null) {
			downloadId = 0;
			map = null;
			((MainFragmentActivity) getActivity()).backPressed();
			return;
		}
		String tip_data = getActivity().getResources().getString(
				R.string.tip_data);
		String getback_data = getActivity().getResources().getString(
				R.string.getback_data);
		String getloading_label = getActivity().getResources().getString(
				R.string.getloading_label);
		String getiscancel_data = getActivity().getResources().getString(
				R.string.getiscancel_data);
		String msg = "正在下载" + map.get("DATUM_NAME") + "，是否取消？";

		// The dialog is built again each time, so its message names the item that is
		// downloading now.
		if (baseDialog != null) {
			baseDialog.dismiss();
			baseDialog = null;
		}
		if (baseDialog == null) {
			baseDialog = BaseDialog.showTipDialog(mContext,
					mContext.getString(R.string.tips), msg,
					new View.OnClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(View v) {
							if (baseDialog != null) {
								baseDialog.dismiss();
							}

							// The id is taken from the row map. LOAD sets it there together with
							// the downloadId field.
							long downloadIdNow = StringUtils.toLong(map
									.get("DOWNLOADID"));

							map.put("DOWNLOADID", "");
							fileInfoDownloadHelper.updateFileInfoRecord(map);

							downloadManager.remove(downloadIdNow);
							if (iv != null && type.equals("1")) {
								iv.setBackgroundResource(R.drawable.item_gridview_icon_default);
							}
							if (progressBar != null) {
								progressBar.setProgress(0);
							}
							((MainFragmentActivity) getActivity())
									.backPressed();
						}
					});
		}
		if (baseDialog != null) {
			baseDialog.show();
		}
	}

	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;

	private int progress = 0;

	/**
	 * Handles an action on one list row. map is that row's data, and iv and tvControl are its icon
	 * and button label. A null map is ignored.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onOperation(HashMap<String, String> map, ImageView iv,
			TextView tvControl, int operation) {
		if (map == null) {
			return;
		}
		// DOWNLOADID is stored as a string. Cancel, delete and failure reset it to an empty
		// string.
		long downloadIdNow = StringUtils.toLong(map.get("DOWNLOADID"));

		switch (operation) {
		case LOAD:
			// 创建文件夹
			boolean isCreateFile = FileUtils
					.isCreateDownloadFileDirectory(mContext);
			if (isCreateFile) {
				String url = map.get("IMAGE_URL");

				String fileName = FileUtils.getUrlFileName(map);
				Uri resource = Uri.parse(url);
				DownloadManager.Request request = new DownloadManager.Request(resource);
				// The file is saved as Download/dbapp/<fileName> in public external storage.
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "dbapp/" + fileName);
				request.allowScanningByMediaScanner();
				if (type.equals("1")) {
					request.setMimeType("video/mp4");
				}

				if (downloadId == 0) {
					String sdpath = FileUtils.getUrlFilePath(map);
					// Deletes any old file at the same path before enqueueing. renewProgress
					// measures progress by that path's size, so a leftover file would distort it.
					FileUtils.deleteFile(sdpath);
					downloadId = downloadManager.enqueue(request);
					this.map = map;
					this.iv = iv;
					this.tvControl = tvControl;
					tvControl.setText(R.string.guide_control_cancel);
					// The id is saved in the record so the row can find the running download
					// again.
					map.put("DOWNLOADID", new StringBuilder(String
							.valueOf(downloadId)).toString());
					fileInfoDownloadHelper.updateFileInfoRecord(map);
					// The poll starts on a later pass of the message loop, after this method
					// returns.
					handler.post(new Runnable() {
						@Override
						public void run() {
							handler.sendEmptyMessage(PROGRESSS_START);
						}
					});

				} else {
					UIHelper.showToast(mContext,
							R.string.guide_control_loading);
				}
			} else {
				UIHelper.showToast(mContext,
						R.string.guide_control_create_file_fail);
			}
			break;
		case PLAY:
			String sdpath = FileUtils.getUrlFilePath(map);
			UIHelper.playVideo(mContext, map);
			break;
		case CANCEL:
			// Cancel only works for a row that records a download id.
			if (downloadIdNow == 0) {
				return;
			}
			downloadManager.remove(downloadIdNow);
			handler.removeMessages(PROGRESSS_START);
			handler.removeMessages(PROGRESSS_DOING);

			map.put("DOWNLOADID", "");
			fileInfoDownloadHelper.updateFileInfoRecord(map);

			if (tvControl != null) {
				tvControl.setText(R.string.guide_control_load);
			}
			if (iv != null) {
				if (type.equals("2")) {

				} else if (type.equals("1")) {
					iv.setImageResource(R.drawable.item_gridview_icon_default);
				} else if (type.equals("3")) {
				}
			}

			if (lvAdapter != null) {
				try {
					Thread.sleep(50);
					lvAdapter.notifyDataSetChanged();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			progressBar.setProgress(0);

			// Clearing the shared fields frees the slot, so the next LOAD is accepted.
			this.downloadId = 0;
			this.iv = null;
			this.tvControl = null;
			this.map = null;
			break;
		case DELETE:
			// Delete removes the local file and any DownloadManager entry for the row.
			sdpath = FileUtils.getUrlFilePath(map);
			FileUtils.deleteFile(sdpath);
			downloadManager.remove(downloadIdNow);

			map.put("DOWNLOADID", "");
			fileInfoDownloadHelper.updateFileInfoRecord(map);

			tvControl.setText(R.string.guide_control_load);

			if (lvAdapter != null) {
				try {
					Thread.sleep(50);
					lvAdapter.notifyDataSetChanged();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (iv != null) {
				if (type.equals("2")) {

				} else if (type.equals("1")) {
					iv.setImageResource(R.drawable.item_gridview_icon_default);
				} else if (type.equals("3")) {

				}
			}

			if (tvControl != null) {
				tvControl.setText(R.string.guide_control_load);
			}
			// The slot is freed only when the deleted row owns the running download. For example,
			// with downloadId 7, deleting the row holding "7" frees it. Deleting a finished row
			// holding "3" leaves download 7 running.
			if (downloadIdNow != 0 && downloadIdNow == downloadId) {
				downloadId = 0;
				this.map = null;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 进度条完成操作
	 */
	private void progressFinished(String uriString) {

		// Runs from the FINISHED message after a success. Zeroing downloadId lets a new LOAD
		// start.
		progressBar.setProgress(0);

		this.downloadId = 0;
		this.iv = null;
		this.tvControl = null;
		this.hashMap = null;
	}

	/**
	 * 获取文件下载状态 刷新进度条
	 */
	@SuppressLint("NewApi")
	private void renewProgress() {

		DownloadManager.Query query = new DownloadManager.Query();
		// The query is filtered by the current downloadId. If no row matches, nothing changes and
		// polling stops.
		query.setFilterById(downloadId);
		Cursor cursor = downloadManager.query(query);
		if (cursor.moveToFirst()) {
			int statusIndex = cursor
					.getColumnIndex(DownloadManager.COLUMN_STATUS);
			int totalBytes = cursor.getInt(cursor
					.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			Double totalSize = 1.0;
			try {
				try {
					// The percentage compares the file's size on disk with DATUM_SIZE, in whatever
					// unit getFileSize uses. For example, 500000 of 2000000 gives
					// 500000*100/2000000 = 25. A missing or non-numeric DATUM_SIZE throws, and the
					// catch sets progress to 0.
					totalSize = Double
							.valueOf(map.get("DATUM_SIZE"));
					String filePath = FileUtils.getUrlFilePath(map);
					long fileSize = FileUtils.getFileSize(filePath);
					progress = (int) (fileSize * 100 / totalSize);
				} catch (Exception e) {
					e.printStackTrace();
					totalSize = 1.0;
					progress = 0;
				}
				if (progressBar != null) {
					progressBar.setProgress(progress);
				}

				if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(statusIndex)) {
					String uriString = cursor.getString(cursor
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					// Rewrites the finished id into the record, so the row keeps pointing at its
					// download.
					map.put("DOWNLOADID", new StringBuilder(String
							.valueOf(downloadId)).toString());
					fileInfoDownloadHelper.updateFileInfoRecord(map);
					// Only videos (type "1") get a thumbnail. A frame is saved beside the file
					// with its extension replaced by ".jpg" and cached under DATUM_NO.
					if (type.equals("1")) {
						String sdPath = FileUtils.getUrlFilePath(map);
						Bitmap bitmap = UIHelper.getBitmapFromVideo(sdPath);
						int index = sdPath.lastIndexOf(".");
						if (index > 0) {
							String newFileName = sdPath.substring(0, index) + ".jpg";
							UIHelper.saveBitmapToFile(bitmap, newFileName);
						}
						bitmaps.put(map.get("DATUM_NO"), bitmap);
					}
					// The label changes to the delete action, because the file now exists.
					tvControl.setText(R.string.guide_control_delete);
					if (iv != null) {
						if (type.equals("2")) {

						} else if (type.equals("1")) {
							iv.setImageBitmap(bitmaps.get(map
									.get("DATUM_NO")));
						} else if (type.equals("3")) {
						}
					}
					if (lvAdapter != null) {
						lvAdapter.notifyDataSetChanged();
					}
					progress = 0;
					if (progressBar != null) {
						progressBar.setProgress(0);
					}
					// Hands the completed row's map to DownloadCompleteTask through the base
					// class's putAsyncTask.
					putAsyncTask(new DownloadCompleteTask(mContext, application,
							map));

					// Sending FINISHED instead of resetting here lets the rest of this pass run
					// first.
					Message msg = handler.obtainMessage();
					msg.what = PROGRESSS_FINISHED;
					msg.obj = uriString;
					handler.sendMessage(msg);

				} else if (DownloadManager.STATUS_FAILED == cursor.getInt(statusIndex)) {
					// On failure the download is removed, the record is cleared, and the slot is
					// freed right here, without a FINISHED message.
					downloadManager.remove(downloadId);
					map.put("DOWNLOADID", "");
					fileInfoDownloadHelper.updateFileInfoRecord(map);
					if (tvControl != null) {
						tvControl.setText(R.string.guide_control_load);
					}
					if (lvAdapter != null) {
						lvAdapter.notifyDataSetChanged();
					}
					progress = 0;
					if (progressBar != null) {
						progressBar.setProgress(0);
					}
					this.downloadId = 0;
					this.iv = null;
					this.tvControl = null;
					this.map = null;
				} else {
					// Polls again every 2000 ms until the status is STATUS_SUCCESSFUL or
					// STATUS_FAILED. Each pass queries by the current downloadId.
					handler.sendEmptyMessageDelayed(PROGRESSS_DOING, 2000);
				}

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		}
		// The cursor is closed whether or not a row was found.
		cursor.close();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding the fragment during a download removes it and clears its record. Only downloadId
		// is reset, which is enough for LOAD to accept a new download.
		if (hidden && downloadId != 0 && map != null) {
			long downloadIdNow = StringUtils.toLong(map.get("DOWNLOADID"));
			downloadManager.remove(downloadIdNow);

			map.put("DOWNLOADID", "");
			fileInfoDownloadHelper.updateFileInfoRecord(map);
			downloadId = 0;
		}
	}

	@Override
	public void onDestroy() {
		// Drops any pending START or DOING message, so no poll runs after the fragment is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The record helper is closed with the view. onCreateView creates a new one when the view
		// is created again.
		if (fileInfoDownloadHelper != null) {
			fileInfoDownloadHelper.close();
		}
	}
}
