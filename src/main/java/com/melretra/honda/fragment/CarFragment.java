/*
 * Shows a grid of cars whose title and click target depend on the CAR_TAG argument. Tag "1" opens
 * ComponsFragment and tag "2" opens ChoosePicVideoFragment with the clicked item's map; tag "3"
 * only sets the title. getInstance stores the tag and car_tag in the arguments. onCreateView
 * inflates the layout, injects views with xUtils, reads car_tag, then builds the grid and starts
 * GetCarsTask with the shared data list. The back button is wired through the xUtils @OnClick
 * annotation, not a listener set in code.
 */
package com.melretra.honda.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.GridViewCarAdapter;
import com.melretra.honda.async.GetCarsTask;
import com.melretra.honda.db.R;
import com.melretra.honda.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class CarFragment extends DfnBaseFragment {

	public static final String CAR_TAG = "CAR_TAG";
	// 维修指南
	public static final String CAR_GUIDE = "2";
	public static final String CAR_COMPOS = "1";
	public static final String CAR_KNOWLEDGE = "3";
	
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.gridView)
	private GridView gridView;
	@ViewInject(R.id.back)
	private ImageView back;
	
	/**
	 * Shared list handed to both the grid adapter and GetCarsTask.
	 */
	private ArrayList<HashMap<String, String>> lvData = new ArrayList<HashMap<String, String>>();
	private GridViewCarAdapter lvdAdapter;
	private View lvAMapCity_footer;
	// 标识用户的点击选择
	private String car_tag = "";
	
	/**
	 * Use this factory: onCreateView reads CAR_TAG from the arguments and throws
	 * NullPointerException when the fragment has none.
	 */
	public static CarFragment getInstance(String tag, String car_tag) {
        CarFragment f = new CarFragment();
        Bundle args = new Bundle();
        args.putString("TAG", tag);
        args.putString(CAR_TAG, car_tag);
        f.setArguments(args);
        return f;
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_car, null);
        mContext = getActivity();
		application = DfnApplication.getInstance();
		// Injection must come before initGridView and initTitle, because both use the injected
		// gridView and tv_title.
		ViewUtils.inject(this, mView);
		car_tag = getArguments().getString(CAR_TAG);
		initGridView();
		initTitle();
        return mView;
    }
	
	private void initTitle() {
		// An unrecognized tag leaves the layout's default title.
		if(CAR_COMPOS.equals(car_tag)) {
			tv_title.setText(R.string.compons_title);
		} else if(CAR_GUIDE.equals(car_tag)) {
			tv_title.setText(R.string.guide_title);
		} else if(CAR_KNOWLEDGE.equals(car_tag)) {
			tv_title.setText(R.string.knowledge_title);
		}
	}
	
	@SuppressLint("NewApi")
	private void initGridView() {
		// Declared final so the click listener can read it; items are read from this adapter by
		// position.
		final GridViewCarAdapter lvdAdapter = new GridViewCarAdapter(getActivity(), lvData, R.layout.item_gridview_car);
		gridView.setAdapter(lvdAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(lvdAdapter != null) {
					HashMap<String, String> hashMap = lvdAdapter.getItem(position);
					if(CAR_COMPOS.equals(car_tag)){
						((MainFragmentActivity) getActivity()).addFragment(ComponsFragment
	                            .getInstance("",hashMap));
					} else if(CAR_GUIDE.equals(car_tag)) {
						((MainFragmentActivity) getActivity()).addFragment(ChoosePicVideoFragment
	                            .getInstance("",hashMap));
					} else if(CAR_KNOWLEDGE.equals(car_tag)) {
						
					}
				}
			}
		});
		// Receives the same adapter and list, so the task can populate the grid after creation.
		GetCarsTask async = new GetCarsTask(getActivity(), application, gridView, lvAMapCity_footer, lvdAdapter, lvData);
		async.execute();
	}
	
	/**
	 * These base-class hooks are left empty; all setup happens in onCreateView.
	 */
	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initEvents() {
		
	}

	@Override
	protected void init() {
		
	}
	
	@OnClick(R.id.back)
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			((MainFragmentActivity) getActivity()).backPressed();
			break;
		}
	}
}
