/*
 * Shows the synced cities in an indexable list filled by GetCityTask and returns the tapped city
 * to the caller as the activity result before finishing.
 */
package com.melretra.honda.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.melretra.honda.async.GetCityTask;
import com.melretra.honda.db.R;
import com.melretra.honda.type.AMapCityComparator;
import com.melretra.honda.view.IndexableListView;

/**
 * 城市选择：已同步的城市按拼音排列（GetCityTask 填充），选中的城市以 intentextra_nametag 返回.
 */
public class AMapCityPickupActivity extends DfnSherlockActivity {

	private IndexableListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amap_city_pickup);
		initViews();
		initEvents();
		// Started after initViews so mListView exists for the task; going through putAsyncTask
		// lets onDestroy cancel it.
		putAsyncTask(new GetCityTask(this, application, mListView));
	}

	@Override
	protected void initViews() {
		setTitle(R.string.amap_city_pickup_title);
		mListView = (IndexableListView) findViewById(R.id.amap_city_pickup_lv);
	}

	@Override
	protected void initEvents() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's items must be AMapCityComparator objects, as
				// ListViewAMapCityAdapter.getItem returns them.
				AMapCityComparator city = (AMapCityComparator) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				// The caller reads the city's map (the one rows read CITY from) under this key,
				// with RESULT_OK.
				intent.putExtra("intentextra_nametag", city.getAmapcity());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
