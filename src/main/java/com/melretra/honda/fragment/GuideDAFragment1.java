/*
 * Shows the guide list for a parent item with two radio tabs, plus a button that switches to a
 * list of locally stored download records. GetGuideDATask fills lvData for ListViewGuidDAAdapter,
 * which reports item operations to this fragment. downloadId, map, progressBar, downloadManager,
 * fileInfoDownloadHelper, lvAdapter and type are inherited. Backing out during a download asks
 * first and, on confirmation, removes the download and clears the item's DOWNLOADID. Hiding or
 * detaching the fragment removes the active download without asking.
 */
package com.melretra.honda.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.melretra.honda.adapter.ListViewDAlinkAdapter;
import com.melretra.honda.adapter.ListViewGuidDAAdapter;
import com.melretra.honda.async.GetGuideDATask;
import com.melretra.honda.db.FileInfoDownloadHelper;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.BaseDialog;
import com.melretra.honda.ui.MainFragmentActivity;
import com.melretra.honda.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @Description 代驾模块(详细)
 */
public class GuideDAFragment1 extends BaseDownloadDfFragment implements BaseOnDownloadAdapter.OnOperationListener  {

	/** 用于数据传输的键值 */
	public static final String HASHMAP_KEY = "HASHMAP_KEY";
	
	@ViewInject(R.id.fragment_guide_rg)
	private RadioGroup fragment_guide_rg;
	
	@ViewInject(R.id.fragment_guide_video_da)
	private RadioButton fragment_guide_video_da;
	
	@ViewInject(R.id.fragment_guide_video_da_video)
	private RadioButton fragment_guide_video_da_video;
	
	@ViewInject(R.id.fragment_guide_video_pdf_drive)
	private RadioButton fragment_guide_video_pdf_drive;
	
	@ViewInject(R.id.fragment_guide_video_da_load)
	private Button fragment_guide_video_da_load;
	
	@ViewInject(R.id.listView)
	private ListView listView;
	
	/** 需要展示的数据 */
	private ArrayList<HashMap<String, String>> lvData = new ArrayList<HashMap<String, String>>();
	
	/** type点击之后缓存的url，用于区分数据源URL */
	private String tag = "3";
	
	/**
	 * Kept so that isStillLoading can reuse a dialog that is showing and clear can dismiss it.
	 */
	private BaseDialog baseDialog;
	
	/** 传递过来的父项 */
	private HashMap<String, String> hashMap;
	
	@ViewInject(R.id.empty_tv)
	private TextView empty_tv;
	
	private ListViewDAlinkAdapter listViewDAlinkAdapter;
	
	/**
	 * Records read from the local database for the download list; replaced on every click of that
	 * button.
	 */
	private ArrayList<HashMap<String, String>> daDownloadData;
	
	/**
	 * 获取实例对象
	 * @return
	 */
	public static GuideDAFragment1 getInstance(String tag, HashMap<String, String> hashMap) {
		GuideDAFragment1 Fragment = new GuideDAFragment1();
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
		/** 进度条 */
		progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
		hashMap = (HashMap<String, String>) getArguments().getSerializable(HASHMAP_KEY);
		
		ViewUtils.inject(this, mView);
		
		// Uses the DownloadManager held by the application rather than a new system service
		// lookup.
		downloadManager = DfnApplication.getInstance().getDownloadManager();
		
		fileInfoDownloadHelper = new FileInfoDownloadHelper(mContext);
		
		initViews();
		
		return mView;
	}

	@Override
	protected void initViews() {
		/**可展示 RadioGroup */
		fragment_guide_rg.setVisibility(View.VISIBLE);
		
		/** 传递适配器 */
		lvAdapter = new ListViewGuidDAAdapter(mContext, lvData, R.layout.item_guide, tag);
		
		fragment_guide_video_da.setChecked(true);
		
		lvAdapter.setEmpty_tv(empty_tv);
		lvAdapter.setOnDownloadListener(this);
		listView.setAdapter(lvAdapter);
		
		/** 条目切换监听 */
		fragment_guide_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.fragment_guide_video_da:
					
					// Red marks the selected entry and gray marks the other two, including the
					// download button.
					fragment_guide_video_da.setTextColor(mContext.getResources().getColor(R.color.text_red_color));
					
					fragment_guide_video_da_video.setTextColor(mContext.getResources().getColor(R.color.gray_text_color));
					
					fragment_guide_video_da_load.setTextColor(mContext.getResources().getColor(R.color.gray_text_color));
					
					if (lvAdapter != null) {
						// The adapter is set again because the download button may have replaced
						// it with ListViewDAlinkAdapter.
						listView.setAdapter(lvAdapter);
						/** DA */
						lvAdapter.setDatum_length("3");
						type = "2";
						// The empty label follows the adapter's count after the filter change.
						if (lvAdapter.getCount() == 0) {
							empty_tv.setVisibility(View.VISIBLE);
							empty_tv.setText(R.string.data_empty);
						} else {
							empty_tv.setVisibility(View.GONE);
						}
					}
					break;
					
				case R.id.fragment_guide_video_da_video:
					
					fragment_guide_video_da.setTextColor(mContext.getResources().getColor(R.color.gray_text_color));
					
					fragment_guide_video_da_video.setTextColor(mContext.getResources().getColor(R.color.text_red_color));
					
					fragment_guide_video_da_load.setTextColor(mContext.getResources().getColor(R.color.gray_text_color));
					
					if (lvAdapter != null) {
						/** 设置适配器 */
						listView.setAdapter(lvAdapter);
						/** VIDEO */
						lvAdapter.setDatum_length("1");
						type = "1";
						if (lvAdapter.getCount() == 0) {
							empty_tv.setVisibility(View.VISIBLE);
							empty_tv.setText(R.string.data_empty);
							// On the video tab the progress bar is hidden when the list is empty
							// and shown otherwise; the DA tab leaves its visibility unchanged.
							progressBar.setVisibility(View.GONE);
						} else {
							empty_tv.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
						}
					}
					break;
					

				default:
					break;
				}
			}
		});
		/** 进度条 */
		progressBar.setMax(100);
		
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
	@OnClick({R.id.back, R.id.fragment_guide_video_da_load})
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			isStillLoading();
			break;
		case R.id.fragment_guide_video_da:
			fragment_guide_video_da.setChecked(true);
			break;
		case R.id.fragment_guide_video_da_video:
			fragment_guide_video_da_video.setChecked(true);
			break;
		case R.id.fragment_guide_video_da_load:
			String datum_type = "4";
			// A missing VALUE_NO becomes an empty string, so the database query always gets a
			// non-null series number.
			String car_series_no = hashMap.get("VALUE_NO");
			if (car_series_no == null) {
				car_series_no = "";
			}
			String datum_length = "12";
			// The query runs on every click, so the list reflects the download records as they are
			// at that moment.
			daDownloadData = fileInfoDownloadHelper.getFileInfo("4", datum_type, car_series_no, datum_length);
			listViewDAlinkAdapter = new ListViewDAlinkAdapter(mContext, daDownloadData, R.layout.item_da_link);
			
		    // Both radio buttons are unchecked so that neither tab looks selected while the
		    // download list is shown.
		    fragment_guide_video_da.setChecked(false);
		    
		    fragment_guide_video_da_video.setChecked(false);
		   
		    fragment_guide_video_da_load.setTextColor(mContext.getResources().getColor(R.color.text_red_color));
			
		    fragment_guide_video_da_video.setTextColor(mContext.getResources().getColor(R.color.gray_text_color));
			
			fragment_guide_video_da.setTextColor(mContext.getResources().getColor(R.color.gray_text_color));
			
		    listView.setAdapter(listViewDAlinkAdapter);
		    // The empty label follows the count of the record list just loaded.
		    if (listViewDAlinkAdapter.getCount() == 0) {
				empty_tv.setVisibility(View.VISIBLE);
				empty_tv.setText(R.string.data_empty);
			} else {
				empty_tv.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}
	
	/** 当正在下载时，提取对话框，并询问是否要退出 */
	public void isStillLoading() {
		// Asks only while a download is active and an item is known; otherwise it backs out at
		// once.
		if ((downloadId != 0) && (map != null)) {
            String msg = "正在下载" + map.get("DATUM_NAME") + "，是否取消？";
            // The dialog is built again whenever it is not showing, so its message names the current
            // item. Its click handler reads map when clicked, so it acts on the last operated item.
            if (baseDialog == null || !baseDialog.isShowing()) {
            	baseDialog = BaseDialog.showTipDialog(mContext, mContext.getString(R.string.tips), 
            			msg, new View.OnClickListener() {
						@Override
						@SuppressLint("NewApi")
						public void onClick(View v) {
							if (baseDialog != null)
								baseDialog.dismiss();
							// The id is read from the item's DOWNLOADID at click time through
							// StringUtils.toLong. It is removed from DownloadManager after the
							// cleared record has been saved.
							long id = StringUtils.toLong(map.get("DOWNLOADID"));
							map.put("DOWNLOADID", "");
							fileInfoDownloadHelper.updateFileInfoRecord(map);
							downloadManager.remove(id);
							if (progressBar != null) {
								progressBar.setProgress(0);
							}
							((MainFragmentActivity)getActivity()).backPressed();
						}
				});
            }
            if (baseDialog != null)
            	baseDialog.show();
		} else {
			((MainFragmentActivity)getActivity()).backPressed();
		}
	}
	
    

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the database helper when the view goes away.
		if (fileInfoDownloadHelper != null)
			fileInfoDownloadHelper.close();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// clear runs on detach, after the view has been destroyed, to end any download that is
		// still active.
		clear();
	}

	@SuppressLint("NewApi")
	public void clear() {
		if (baseDialog != null && baseDialog.isShowing())
			baseDialog.dismiss();
		// Dropping the reference makes a later isStillLoading build a new dialog.
		baseDialog = null;
		// The record is written back only when the item has an ESP_SHOP_NO; the download is
		// removed either way, and downloadId is left unchanged.
		if ((downloadId != 0) && (map != null)) {
			map.put("DOWNLOADID", "");
			downloadManager.remove(downloadId);
			/** 更新数据库 */
			String id = map.get("ESP_SHOP_NO");
			if (id != null) {
				fileInfoDownloadHelper.updateFileInfoRecord(map);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			if ((downloadId != 0) && (map != null)) {
				// Removal uses the id stored in the item's DOWNLOADID rather than the downloadId
				// field. downloadId is then zeroed, so isStillLoading and clear no longer treat a
				// download as active.
				long downloadIdNow = StringUtils.toLong(map.get("DOWNLOADID"));
				/** 清除当前数据 */
				downloadManager.remove(downloadIdNow);
				map.put("DOWNLOADID", "");
				fileInfoDownloadHelper.updateFileInfoRecord(map);
				downloadId = 0;
			}
		}
	}
}
