/*
 * Shows a list for one entry passed in as a serialized map. The entry's "VALUE_NAME" value becomes
 * the header text, and a GetComponsTask started through the base class fills the list. getInstance
 * stores the tag and map in the arguments. onCreateView inflates and injects the views, and
 * onActivityCreated then runs the three base hooks, reading the arguments back in initViews. The
 * back icon hands control to the hosting MainFragmentActivity.
 */
package com.melretra.honda.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.ListViewComponsAdapter;
import com.melretra.honda.async.GetComponsTask;
import com.melretra.honda.db.R;
import com.melretra.honda.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ComponsFragment extends DfnBaseFragment {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.compons_cars)
	private TextView compons_cars;
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.empty_tv)
	private TextView empty_tv;
	private ListViewComponsAdapter lvAdapter;
	private ArrayList<HashMap<String, String>> lvData = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> hashMap;
	
	public static final String HASMAP_key = "HASMAP_key";
	
	/**
	 * The map is stored under HASMAP_key and read back unchecked in initViews, so it must be
	 * non-null and should hold a "VALUE_NAME" entry for the header.
	 */
	public static ComponsFragment getInstance(String tag, HashMap<String, String> hashMap) {
		ComponsFragment Fragment = new ComponsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("TAG", tag);
		bundle.putSerializable(HASMAP_key, hashMap);
		Fragment.setArguments(bundle);
		return Fragment;
	}
	
	/**
	 * Does not call the base onCreateView, so the hooks do not run here; they run once from
	 * onActivityCreated, after the injected views exist.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		application = DfnApplication.getInstance();
		mContext = getActivity();
		mView = inflater.inflate(R.layout.fragment_compons, null);
		ViewUtils.inject(this, mView);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		initViews();
		initEvents();
		init();
	}
	
	@Override
	protected void initViews() {
		// Arguments come from getInstance, so a fragment created any other way has no map here and
		// fails on the next line.
		hashMap = (HashMap<String, String>) getArguments().getSerializable(HASMAP_key);
		compons_cars.setText(hashMap.get("VALUE_NAME"));
		// The same lvData list goes to both the adapter and the task, and the empty view is handed
		// to the adapter to manage.
		lvAdapter = new ListViewComponsAdapter(mContext, lvData, R.layout.item_compons);
		lvAdapter.setEmpty_tv(empty_tv);
		listView.setAdapter(lvAdapter);
		putAsyncTask(new GetComponsTask(getActivity(), application, lvAdapter, lvData, hashMap));
	}
	
	@OnClick({ R.id.back})
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			((MainFragmentActivity) getActivity()).backPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initEvents() {
		
	}

	@Override
	protected void init() {
		
	}
}
