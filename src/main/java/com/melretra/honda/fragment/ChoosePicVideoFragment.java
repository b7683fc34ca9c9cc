/*
 * Offers three branches for one car item: pdf, video and an ll_da screen. Each click writes
 * DATUM_TYPE into the map taken from the arguments ("3", "1" or an empty string), then adds
 * GuidePdfFragment with tag "2", GuideVideoFragment with tag "1" or GuideDAFragment1 with tag "2".
 * The same map instance is changed and passed on, so the last choice decides its DATUM_TYPE.
 */
package com.melretra.honda.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.db.R;
import com.melretra.honda.ui.MainFragmentActivity;

import java.util.HashMap;

public class ChoosePicVideoFragment extends DfnBaseFragment {
	@ViewInject(R.id.ll_pdf)
	private LinearLayout ll_pic;
	@ViewInject(R.id.ll_video)
	private LinearLayout ll_video;
	@ViewInject(R.id.ll_da)
	private LinearLayout ll_da;
	private HashMap<String, String> hashMap;
	
	public static final String HASHMAP_KEY = "HASHMAP_KEY";
	
	public static ChoosePicVideoFragment getInstance(String tag, HashMap<String, String> hashMap) {
		ChoosePicVideoFragment f = new ChoosePicVideoFragment();
		Bundle args = new Bundle();
		args.putString("TAG", tag);
		args.putSerializable(HASHMAP_KEY, hashMap);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		application = DfnApplication.getInstance();
		mContext = getActivity();
		mView = inflater.inflate(R.layout.fragment_choose_pic_or_video, null);
		// Unchecked cast of the map that CarFragment passes; it is null when the argument is
		// missing.
		hashMap = (HashMap<String, String>) getArguments().getSerializable(HASHMAP_KEY);
		ViewUtils.inject(this, mView);
		return mView;
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void init() {

	}

	/**
	 * xUtils binds these four ids to OnClick during ViewUtils.inject in onCreateView.
	 */
	@OnClick({R.id.back,R.id.ll_pdf,R.id.ll_video,R.id.ll_da})
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			((MainFragmentActivity) getActivity()).backPressed();
			break;
		case R.id.ll_pdf:
			// With a null map DATUM_TYPE is skipped, but the next fragment still opens and
			// receives null.
			if(hashMap != null) {
				hashMap.put("DATUM_TYPE", "3");
			}
			((MainFragmentActivity) getActivity())
					.addFragment(GuidePdfFragment.getInstance("2",hashMap));
			break;
		case R.id.ll_video:
			if(hashMap != null) {
				hashMap.put("DATUM_TYPE", "1");
			}
			((MainFragmentActivity) getActivity())
					.addFragment(GuideVideoFragment.getInstance("1",hashMap));
			break;
		case R.id.ll_da:
			if(hashMap != null) {
				hashMap.put("DATUM_TYPE", "");
			}
			((MainFragmentActivity) getActivity()).addFragment(GuideDAFragment1
					.getInstance("2", hashMap));
			break;

		}
	}

}
