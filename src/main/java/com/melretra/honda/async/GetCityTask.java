/*
 * Loads the city list into an indexable list view, either from the local city table or, when that
 * table is empty, from a server call whose rows are then stored locally. onPreExecute opens the
 * CityDownloadHelper and builds the request parameters. doInBackground picks the source and tags
 * the result map with getdata_type. onPostExecute wraps each row in an AMapCityComparator keyed by
 * the pinyin of its CITY value, sorts them, adds an all-nation entry with an empty CITY_CODE and
 * sets a new adapter; server failures replace the activity's content view with an error layout
 * instead. Fields carry state between these callbacks, so the task relies on AsyncTask calling
 * them in order on one instance.
 */
package com.melretra.honda.async;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.log.Logger;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.ListViewAMapCityAdapter;
import com.melretra.honda.bean.ServiceConfigBean;
import com.melretra.honda.db.CityDownloadHelper;
import com.melretra.honda.db.R;
import com.melretra.honda.net.DfnAppHttpClient;
import com.melretra.honda.type.AMapCityComparator;
import com.melretra.honda.ui.DfnSherlockActivity;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.view.IndexableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

public class GetCityTask extends AsyncTask<Void, Void, HashMap> {

	private static final String TAG = "GetCityTask";
	private DfnSherlockActivity activity;
	private DfnApplication application;
	private IndexableListView mListView;
	/**
	 * Inflated once in the constructor; it is attached to the list only when the server reply
	 * holds no rows.
	 */
	private View lvAMapCity_footer;
	// 要返回的数据
	HashMap resultData = new HashMap();
	// 保存数据的帮助类
	CityDownloadHelper cityDownloadHelper = null;
	// 调用服务器的请求参数
	HashMap<String, Object> mapParams = new HashMap<String, Object>();
	// 调用服务器的请求参数配置信息
	ServiceConfigBean serviceConfigBean = null;
	// 要显示的数据
	ArrayList<HashMap<String, String>> lvAMapCityData = new ArrayList<HashMap<String, String>>();
	// 按拼音排序的城市数据
	ArrayList<AMapCityComparator> amapCityListCHN = new ArrayList<AMapCityComparator>();

	/**
	 * 构造方法
	 * 
	 * @param activity
	 *            Activity
	 * @param application
	 *            DfnApplication
	 * @param mListView
	 *            要显示的列表控件
	 */
	public GetCityTask(DfnSherlockActivity activity,
			DfnApplication application, IndexableListView mListView) {
		super();
		this.activity = activity;
		this.application = application;
		this.mListView = mListView;
		// Inflated without a parent so it can later be handed to addFooterView.
		this.lvAMapCity_footer = activity.getLayoutInflater().inflate(R.layout.listview_footer, null);
	}

	@Override
	protected void onPreExecute() {
		// 获取静态配置信息
		DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(activity);
		// The helper opened here is used by doInBackground and closed in onPostExecute on both the
		// database and the network branch.
		cityDownloadHelper = new CityDownloadHelper(activity);
		// 判断是否是第一次下载
		if (cityDownloadHelper.isFirstDownLoad()) {
			// 保存上次获取数据的时间
			Properties pvapp_foursdownload_properties = new Properties();
			pvapp_foursdownload_properties.setProperty("LAST_UPDATED_DATE",
					StringUtils.dateToString(new Date()));
			dfnappConfig.set(pvapp_foursdownload_properties);
		} else {
			String last_updated_date = dfnappConfig.get("LAST_UPDATED_DATE");
			// 上次获取的数据的时间提交到服务器，主要用于增量下载
			mapParams.put("LAST_UPDATED_DATE", last_updated_date);
		}
		// The two identifiers select the server service to call; the remaining request keys are
		// sent as empty strings.
		serviceConfigBean = new ServiceConfigBean("2001", "20010010");// 设置调用的服务端参数
		mapParams.put("USER_INFO_NO", "");
		mapParams.put("CITY_CODE", "");
		mapParams.put("PROVINCE", "");
		mapParams.put("CITY", "");
		mapParams.put("CURRENTPAGE", "");
		mapParams.put("PAGESIZE", "");
		mapParams.put("LAST_ID", "");
		super.onPreExecute();
	}

	@Override
	protected HashMap doInBackground(Void... params) {
		// 如果是第一次进入则从服务端获取数据，否则读取数据库
		int getdata_type = 0;
		// An empty table forces a network fetch; getdata_type 1 marks that path and 0 marks rows
		// read from the database.
		if (cityDownloadHelper.isTableEmpty()) {
			try {
				DfnAppHttpClient hc = new DfnAppHttpClient(activity,
						application);
				// openSend replaces resultData with its own map; if it throws, the field keeps its
				// initial empty map and only gets return_type 3.
				resultData = hc.openSend(mapParams, serviceConfigBean);
			} catch (Exception e) {
				e.printStackTrace();
				resultData.put("return_type", 3);
			}
			getdata_type = 1;
		} else {
			getdata_type = 0;
			// The rows are also kept in the field because onPostExecute reads lvAMapCityData, not
			// the city_list entry.
			lvAMapCityData = cityDownloadHelper.getCityByKeyValue(null);
			resultData.put("city_list", lvAMapCityData);
		}
		resultData.put("getdata_type", getdata_type);
		return resultData;
	}

	@Override
	protected void onPostExecute(HashMap result) {
		super.onPostExecute(result);
		// Safe to parse because doInBackground puts getdata_type on both paths.
		int getdata_type = Integer.parseInt(result.get("getdata_type")
				.toString());
		// Database branch: the rows are already in lvAMapCityData, so only sorting and display are
		// left.
		if (1 != getdata_type) {
			Logger.i(TAG, "获取城市成功,城市数组长度：" + lvAMapCityData.size());
			cityDownloadHelper.close();
			amapCityListCHN.clear();
			// 把“全国”加入到城市列表中
			AMapCityComparator allamapcity_comparator = new AMapCityComparator();
			HashMap<String, String> allamapcity = new HashMap<String, String>();
			String allNotion = activity.getResources().getString(
					R.string.getallnation_data);
			allamapcity.put("CITY", allNotion);
			allamapcity.put("CITY_CODE", "");
			allamapcity_comparator.setAmapcity(allamapcity);
			// Inserted at index 0 only after the sort below, so on this branch the all-nation
			// entry is first whatever its pinyin.
			allamapcity_comparator.setPinyin("a");
			for (int i = 0; i < lvAMapCityData.size(); i++) {
				AMapCityComparator amapcity_comparator = new AMapCityComparator();
				HashMap<String, String> amapcity = lvAMapCityData.get(i);
				// Each city's pinyin is the value the comparator's natural ordering works on when
				// Collections.sort runs.
				amapcity_comparator.setPinyin(StringUtils
						.converterToPinYin(amapcity.get("CITY")));
				amapcity_comparator.setAmapcity(amapcity);
				amapCityListCHN.add(amapcity_comparator);
			}
			// 按拼音排序
			Collections.sort(amapCityListCHN);
			// 把“全国”加入到第一个位置
			amapCityListCHN.add(0, allamapcity_comparator);
			ListViewAMapCityAdapter adapter = new ListViewAMapCityAdapter(
					activity, amapCityListCHN, R.layout.amapcity_listitem);
			mListView.setAdapter(adapter);
		} else {
			try {
				// return_type 0 shows the network error text, 3 (also set locally when openSend
				// throws) shows the return-data error, and any other value means a reply to parse.
				int return_type = StringUtils.toInt(result.get("return_type"));
				if (return_type == 0) {
					activity.setContentView(R.layout.network_error_layout);
					TextView error_msg = (TextView) activity
							.findViewById(R.id.error_msg);
					error_msg.setText(R.string.network_error);
				} else if (3 == return_type) {
					activity.setContentView(R.layout.network_error_layout);
					TextView error_msg = (TextView) activity
							.findViewById(R.id.error_msg);
					error_msg.setText(R.string.network_returndata_error);
				} else {
					// 返回的数据不是空，则解析json
					DataResult dataResult = (DataResult) result
							.get("return_data");
					// Any error code other than "0000" shows an error layout and returns; the
					// finally block still closes the helper.
					if (!"0000"
							.equalsIgnoreCase(dataResult.getErrorCode())) {
						Logger.e(TAG, "获取城市失败：" + dataResult.toString());
						activity.setContentView(R.layout.network_error_layout);
						TextView error_msg = (TextView) activity
								.findViewById(R.id.error_msg);
						error_msg.setText(R.string.getamapcity_error);
						return;
					} else {
						// A result of exactly two quote characters, a JSON empty string, means the
						// server has no rows, and the else branch shows an empty list.
						if (!"\"\"".equals(dataResult.getResult())) {
							ObjectMapper mapper = JsonUtil
									.getJsonObjectMapper();
							lvAMapCityData = mapper.readValue(
									dataResult.getResult(), ArrayList.class);
							Logger.i(TAG,
									"获取城市成功：" + dataResult.getResult());
							// Storing the rows makes the table non-empty, so the next run reads
							// the database instead of the network.
							cityDownloadHelper.initCityRecord(lvAMapCityData);
							// 加入全国数据
							String allNotion = activity.getResources()
									.getString(R.string.getallnation_data);
							amapCityListCHN.clear();
							// 把“全国”加入到城市列表中
							AMapCityComparator allamapcity_comparator = new AMapCityComparator();
							HashMap<String, String> allamapcity = new HashMap<String, String>();
							allamapcity.put("CITY", allNotion);
							allamapcity.put("CITY_CODE", "");
							allamapcity_comparator
									.setAmapcity(allamapcity);
							allamapcity_comparator.setPinyin("a");
							// On this branch the all-nation entry is added before sorting, so its
							// place comes from how the comparator ranks "a" against the city
							// pinyins.
							amapCityListCHN.add(allamapcity_comparator);
							for (int i = 0; i < lvAMapCityData.size(); i++) {
								AMapCityComparator amapcity_comparator = new AMapCityComparator();
								HashMap<String, String> amapcity = lvAMapCityData
										.get(i);
								amapcity_comparator.setPinyin(StringUtils
										.converterToPinYin(amapcity
												.get("CITY")));
								amapcity_comparator
										.setAmapcity(amapcity);
								amapCityListCHN.add(amapcity_comparator);
							}
							// 按拼音排序
							Collections.sort(amapCityListCHN);
							ListViewAMapCityAdapter adapter = new ListViewAMapCityAdapter(
									activity, amapCityListCHN,
									R.layout.amapcity_listitem);
							mListView.setAdapter(adapter);
						} else {
							// Empty reply: the footer shows the empty-data text, both lists are
							// cleared and an adapter over the empty list is set before the footer
							// is added.
							TextView lvAMapCity_foot_more = (TextView) lvAMapCity_footer
									.findViewById(R.id.listview_foot_more);
							lvAMapCity_foot_more.setText(R.string.getdata_empty);
							lvAMapCityData.clear();
							amapCityListCHN.clear();
							ListViewAMapCityAdapter adapter = new ListViewAMapCityAdapter(
									activity, amapCityListCHN,
									R.layout.amapcity_listitem);
							mListView.setAdapter(adapter);
							mListView.addFooterView(lvAMapCity_footer);
						}
					}
				}
			}
			// 返回值有问题，转换失败
			catch (Exception e) {
				// Any exception while parsing or storing the reply, including a missing
				// return_data, shows the return-data error layout.
				activity.setContentView(R.layout.network_error_layout);
				TextView error_msg = (TextView) activity
						.findViewById(R.id.error_msg);
				error_msg.setText(R.string.network_returndata_error);
			} finally {
				// Runs for every network-branch outcome, including the early return on a bad error
				// code.
				cityDownloadHelper.close();
			}
		}
	}
}
