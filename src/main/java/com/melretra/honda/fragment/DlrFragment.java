/*
 * Dealer list screen. It settles on a city from one of several sources and loads that city's
 * dealers from the local DlrDownloadHelper into the adapter. The sources are a location cached
 * less than 30 s ago on the application, a fresh AMap location fix, saved preferences when the fix
 * fails, or the city picker's result. Province plus city are turned into a city code by
 * CommonUtil, and the search icon filters by name within that code. One favourite dealer is kept
 * in properties and shown in a panel with cancel, detail, map and dial actions, and follow changes
 * are sent as tasks for logged-in users. initLocate posts this fragment as a 10 s timeout
 * Runnable, and whichever of onLocationChanged or run sees the outcome fills city, province,
 * city_code and lvData.
 */
package com.melretra.honda.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.ListViewDlrAdapter;
import com.melretra.honda.async.AttationDlrTask;
import com.melretra.honda.async.GetDlrAttationInfoTask;
import com.melretra.honda.async.GetDlrTask;
import com.melretra.honda.db.DlrDownloadHelper;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.DialpanelDialog;
import com.melretra.honda.ui.AMapCityPickupActivity;
import com.melretra.honda.ui.MainFragmentActivity;
import com.melretra.honda.utils.CommonUtil;
import com.melretra.honda.utils.SharedPreferencesUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runnable is the location timeout, and the two adapter listeners receive favourite and follow
 * clicks from list rows.
 */
public class DlrFragment extends DfnBaseFragment implements AMapLocationListener, Runnable,ListViewDlrAdapter.OnFavoriteClickedListener,ListViewDlrAdapter.OnAttationClickedListener{
	public static final String CITY = "CITY";
	public static final String LOCATION = "LOCATION";
	public static final String PROVINCE = "PROVINCE";
	@ViewInject(R.id.listView)
	private PullToRefreshListView listView;
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.fragment_dlr_all_tv_city)
	private TextView fragment_dlr_all_tv_city;
	@ViewInject(R.id.fragment_dlr_all_et_input)
	private EditText fragment_dlr_all_et_input;
	@ViewInject(R.id.fragment_dlr_all_iv_search)
	private ImageView fragment_dlr_all_iv_search;
	@ViewInject(R.id.item_dlr_favorite)
	private CheckBox item_dlr_favorite;
	@ViewInject(R.id.item_dlr_favorite_name)
	private TextView item_dlr_favorite_name;
	@ViewInject(R.id.item_dlr_favorite_tv_address)
	private TextView item_dlr_favorite_tv_address;
	/**
	 * 收藏的经销商的信息 包括地址 电话
	 * */
	@ViewInject(R.id.item_dlr_favorite_address)
	private LinearLayout item_dlr_favorite_address;
	@ViewInject(R.id.item_dlr_favorite_call)
	private LinearLayout item_dlr_favorite_call;
	@ViewInject(R.id.item_dlr_favorite_info)
	private LinearLayout item_dlr_favorite_info;

	private ListViewDlrAdapter lvdAdapter;
	public static final String FAVORITE_DLR = "FAVORITE_DLR";
	private CompoundButton favoriteCheckedView;
	private DlrDownloadHelper dlrDownloadHelper;
	private ArrayList<HashMap<String, String>> lvData = new ArrayList<HashMap<String, String>>();
	
	private Handler handler = new Handler();
	// 定位相关
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Stays null until a fix arrives; run() uses null to recognise a timeout.
	 */
	private AMapLocation aMapLocation; // 用于判断定位超时
	/**
	 * Replaced only by a non-zero fix, and passed to showInMap as the current position.
	 */
	private LatLng currentLatLng = new LatLng(30.584355, 114.298572); // 初始化为武汉市中心的经纬度
	private String city = "";
	private String city_code = "0";
	private String province = "";
	/**
	 * Set by any fix or any picker result. run() falls back to saved preferences only while it is
	 * still false.
	 */
	private boolean isLocated = false;
	
	public static synchronized DlrFragment getInstance(String tag) {
		DlrFragment dlrFragment = new DlrFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		dlrFragment.setArguments(bundle);
		return dlrFragment;
	}
	
	private DialpanelDialog dialpanelDialog ;
	
	public void onCretate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			String tag = bundle.getString("tag");
			Log.i("my", "onCretate  mCategory_id:" + tag);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_drl, null);
		ViewUtils.inject(this, mView);
		application = DfnApplication.getInstance();
		mContext = getActivity();
		// Runs before the adapter is built so that mapFavorite is already set when the adapter
		// marks the favourite row.
		initFavoriteDlr();
		listView = (PullToRefreshListView) mView.findViewById(R.id.listView);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		lvdAdapter = new ListViewDlrAdapter(getActivity(), lvData, R.layout.item_dlr,dialpanelDialog);
		// The adapter marks the favourite in the list by its ESP_SHOP_NO.
		if (mapFavorite != null) {
			String esp_shop_no = mapFavorite.get("ESP_SHOP_NO");
			if (esp_shop_no != null) {
				lvdAdapter.setEsp_shop_no_favorite(esp_shop_no);
			}
		}
		lvdAdapter.setOnFavoriteClickedListener(this);
		lvdAdapter.setOnAttationClickedListener(this);
		listView.setAdapter(lvdAdapter);
		
		application = DfnApplication.getInstance();
		mContext = getActivity();
		long nowTime = System.currentTimeMillis();
		// locatedTime is set on each real fix. For example, if the last fix was 12000 ms ago,
		// 12000 < 30000, so the cached city is reused and no location request is made. Only the
		// province is read from preferences.
		if (nowTime - DfnApplication.getInstance().locatedTime < 30000) { //如果定位时间 不超过30秒 直接选择上次的城市
			city = DfnApplication.getInstance().city;
			province = SharedPreferencesUtils.getString(mContext, LOCATION, PROVINCE, "湖北省", 0);
			if(TextUtils.isEmpty(province)){
				province = "湖北省";
			}
			if(TextUtils.isEmpty(city)){
				city = "武汉";
			}
			// If the city label was not injected, nothing is loaded on this path.
			if(fragment_dlr_all_tv_city !=null){
				fragment_dlr_all_tv_city.setText(city);
				city_code = CommonUtil.getCityCodeByCity(getActivity(), province, city);
				if(dlrDownloadHelper ==null){
					dlrDownloadHelper = new DlrDownloadHelper(getActivity());
				}
				// lvData is replaced by the database result, so tasks created afterwards receive
				// this new list.
				lvData =dlrDownloadHelper.getDlrByCityCode(city_code);
				lvdAdapter.loadData(lvData);
			}
		}else{
			showLoadingDialog("正在定位当前城市...");
			initLocate();
		}
		
		// Follow state is fetched only for a logged-in user, for the list as it stands at this
		// point.
		if(application.isLogin()){
			GetDlrAttationInfoTask getMainInfoAsyncTask = new GetDlrAttationInfoTask(mContext,application, lvdAdapter,lvData);
			putAsyncTask(getMainInfoAsyncTask);
		}
		
		return mView;
	}

	/***
	 * 初始化定位，设置定位方式
	 * */
	private void initLocate() {
		aMapLocManager = LocationManagerProxy.getInstance(getActivity());
		aMapLocManager.requestLocationData("lbs", -1, 10, this);
		// After 10000 ms, run() checks whether a fix came in. The callback is removed in
		// onDestroyView.
		handler.postDelayed(this, 10000);// 设置超过10秒还没有定位到就停止定位
	}
	
	/**
	 * 初始化收藏的经销商，并显示在界面上
	 * */
	private void initFavoriteDlr(){
		mapFavorite = CommonUtil.getFavoriteDlrFromProperties(getActivity());
		setFavoriteDlr(mapFavorite);
	}
	
	/***
	 * 设置收藏的经销商在界面上显示
	 * */
	HashMap<String, String> mapFavorite;
	/**
	 * A null map only hides the panel and leaves mapFavorite unchanged. A non-null map must
	 * contain ESP_SHOP_NAME and ESP_SHOP_ADDR, because toString is called on both.
	 */
	private void setFavoriteDlr(HashMap<String, String> map){
		if(map==null){
			item_dlr_favorite_info.setVisibility(View.GONE);
		}else{
			mapFavorite =map;
			item_dlr_favorite_info.setVisibility(View.VISIBLE);
			String name = map.get("ESP_SHOP_NAME").toString();
			String address = map.get("ESP_SHOP_ADDR").toString();
			item_dlr_favorite_name.setText(name);
			item_dlr_favorite_tv_address.setText(address);
			
			
		}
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

	@OnClick({ R.id.back, R.id.fragment_dlr_all_iv_search,
			R.id.fragment_dlr_all_tv_city, R.id.item_dlr_favorite,
			R.id.item_dlr_favorite_name, R.id.item_dlr_favorite_address,
			R.id.item_dlr_favorite_call })
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			((MainFragmentActivity) getActivity()).backPressed();
			break;
		case R.id.fragment_dlr_all_tv_city:
			// 进入城市选择界面
			Intent intent = new Intent();
			intent.setClass(getActivity(), AMapCityPickupActivity.class);
			// Request code 24 is the one onActivityResult checks for.
			startActivityForResult(intent, 24);
			break;
		case R.id.fragment_dlr_all_iv_search:
			// 根据查询条件查询
			
			String name = fragment_dlr_all_et_input.getText().toString().trim();
			if(dlrDownloadHelper == null){
				dlrDownloadHelper = new DlrDownloadHelper(getActivity());
			}
			String mycity_code = "";
			// For the city value 全国, an empty code is passed to the helper. Otherwise the city is
			// re-read from the label and converted with the current province.
			if("全国".equals(city)){
				mycity_code = ""; 
			}else{
				city = fragment_dlr_all_tv_city.getText().toString();
				mycity_code = CommonUtil.getCityCodeByCity(mContext, province, city);
			}
			if(dlrDownloadHelper ==null){
				dlrDownloadHelper = new DlrDownloadHelper(getActivity());
			}
			lvData =dlrDownloadHelper.getDlrByCityCodeKyeValue(mycity_code, name);
			lvdAdapter.loadData(lvData);
			break;
		
		// Cancelling the favourite clears the panel and the stored properties, and resets the
		// adapter's marker to an empty shop number.
		case R.id.item_dlr_favorite://	item_dlr_favorite取消收藏
			UIHelper.showToast(mContext, "取消收藏成功.");
			item_dlr_favorite_info.setVisibility(View.GONE);
			mapFavorite = null;
			setFavoriteDlr(mapFavorite);
			CommonUtil.deleteFavoriteDlrFromProperties(mContext);
			if(lvdAdapter!=null){
				lvdAdapter.setEsp_shop_no_favorite("");
			}
			break;
			
		case R.id.item_dlr_favorite_name://DetailActivity
			if(mapFavorite!=null){
				UIHelper.showDetailActivity(getActivity(), mapFavorite);
			}
			break;
			
		case R.id.item_dlr_favorite_address://查看地图
			// Uses currentLatLng, which is still the initial coordinates when no fix has arrived.
			UIHelper.showInMap(getActivity(), new LatLng(currentLatLng.latitude, currentLatLng.longitude), mapFavorite);
			break;
			
		case R.id.item_dlr_favorite_call://打电话
			// One dial dialog is created and then reused with new data on later clicks.
			if(dialpanelDialog ==null){
				dialpanelDialog =new DialpanelDialog(getActivity(), mapFavorite);
			}else{
				dialpanelDialog.changeData(mapFavorite);
			}
			dialpanelDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("my", "onActivityResult:requestCode"+ requestCode + "  resultCode:" + resultCode);
		// Runs for any result, including a cancelled pick, so a pending timeout will not overwrite
		// the city afterwards.
		dismissLoadingDialog();
		isLocated = true;		
		if (requestCode == 24 && data != null) {
			// The picker's map must contain CITY and CITY_CODE; PROVINCE may be absent and then
			// defaults to 湖北省.
			HashMap item = (HashMap) data.getSerializableExtra("intentextra_nametag");
			if(fragment_dlr_all_tv_city !=null){
				String selectedCity = item.get("CITY").toString();
				String selectedCity_code = item.get("CITY_CODE").toString();
				fragment_dlr_all_tv_city.setText(selectedCity);
				// The picker's own code is used directly rather than recomputed from province and
				// city.
				city_code = selectedCity_code;
				city = selectedCity;
				Object ob = item.get("PROVINCE");
				if(ob==null){
					province ="";
				}else{
					province = ob.toString();
				}
				if(TextUtils.isEmpty(province)){
					province = "湖北省";
				}
				if(TextUtils.isEmpty(city)){
					city = "武汉";
				}
				
				if(dlrDownloadHelper ==null){
					dlrDownloadHelper = new DlrDownloadHelper(getActivity());
				}
				lvData =dlrDownloadHelper.getDlrByCityCode(city_code);
				lvdAdapter.loadData(lvData);
			}
		}
	}
	/**
	 * 这里的所有方法用自动定位的 用于定位城市
	 * */
	@Override
	public void onPause() {
		super.onPause();
		// Nothing restarts location in onResume. A pause before any fix therefore leaves the
		// pending timeout to apply the preference fallback.
		stopLocation();// 停止定位
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		// Releases the dial dialog, the database helper and the loading dialog. super.onDestroy
		// cancels the tracked platform tasks.
		super.onDestroy();
		stopLocation();// 停止定位
		if (dialpanelDialog != null && dialpanelDialog.isShowing()) {
			dialpanelDialog.dismiss();
		}
		dialpanelDialog = null;
		if(dlrDownloadHelper!=null){
			dlrDownloadHelper.close();
		}
		dismissLoadingDialog();
	}
	/**
	 * Nulling the manager makes repeated calls from onPause, onDestroy and run do nothing.
	 */
	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}
	/**
	 * Fixes arrive through the AMapLocation overload below; this platform callback does nothing.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	@Override
	public void run() {
		// Example: no fix within 10 s leaves aMapLocation null, so the dialog closes, a failure
		// toast shows and location stops. If no picker result set isLocated, the saved city
		// (default 武汉) is shown and dealers are requested through GetDlrTask rather than the local
		// helper.
		if (aMapLocation == null) {
			dismissLoadingDialog();
			UIHelper.showToast(getActivity(), "定位失败!");
			stopLocation();
			if (!isLocated) {
				city_code = "";
				city = SharedPreferencesUtils.getString(mContext, LOCATION, CITY, "武汉", 0);
				province = SharedPreferencesUtils.getString(mContext, LOCATION, PROVINCE, "湖北省", 0);
		        city_code = CommonUtil.getCityCodeByCity(getActivity(), province, city);
				fragment_dlr_all_tv_city.setText(city);
				putAsyncTask(new GetDlrTask(getActivity(), application,listView, lvdAdapter, lvData, city_code));			//获取经销商列表
				// These defaults are applied after the city code has already been computed and
				// passed to the task, so they affect only later searches.
				if(TextUtils.isEmpty(province)){
					province = "湖北省";
				}
				if(TextUtils.isEmpty(city)){
					city = "武汉";
				}
			}
		}
	}
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			dismissLoadingDialog();
			aMapLocation = location;
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			// 若定位结果为0，则使用上次保存的城市
			if (geoLat == 0.0 && geoLng == 0.0) {
				isLocated = true;
				city_code = "";
				city = SharedPreferencesUtils.getString(mContext, LOCATION, CITY, "武汉", 0);
				province = SharedPreferencesUtils.getString(mContext, LOCATION, PROVINCE, "湖北省", 0);
				if(TextUtils.isEmpty(province)){
					province = "湖北省";
				}
				if(TextUtils.isEmpty(city)){
					city = "武汉";
				}
			} else {
				isLocated = true;
				currentLatLng = new LatLng(geoLat, geoLng);
				city = location.getCity();
				// Caching the city and time on the application lets a reopen within 30 s skip
				// locating.
				DfnApplication.getInstance().city = city;
				DfnApplication.getInstance().locatedTime = System.currentTimeMillis();
				province = location.getProvince();
				if(TextUtils.isEmpty(province)){
					province = "湖北省";
				}
				if(TextUtils.isEmpty(city)){
					city = "武汉";
				}
				// Saved so that the timeout, zero-fix and null-fix paths can fall back to the last
				// real city.
				SharedPreferencesUtils.writeString(mContext, LOCATION, CITY, city, 0);
				SharedPreferencesUtils.writeString(mContext, LOCATION, PROVINCE, province, 0);
			}
			fragment_dlr_all_tv_city.setText(city);
	        // Both fix branches end here: the code is computed from province and city, and dealers
	        // are loaded from the local database.
	        city_code = CommonUtil.getCityCodeByCity(getActivity(), province, city);
			if(dlrDownloadHelper ==null){
				dlrDownloadHelper = new DlrDownloadHelper(getActivity());
			}
			lvData =dlrDownloadHelper.getDlrByCityCode(city_code);
			lvdAdapter.loadData(lvData);		    //查询本地数据库经销商列表
		} else { 
			// A null location takes the same preference fallback as the timeout and fetches
			// dealers through GetDlrTask.
			city_code = "";
			city = SharedPreferencesUtils.getString(mContext, LOCATION, CITY, "武汉", 0);
			province = SharedPreferencesUtils.getString(mContext, LOCATION, PROVINCE, "湖北省", 0);
			if(TextUtils.isEmpty(province)){
				province = "湖北省";
			}
			if(TextUtils.isEmpty(city)){
				city = "武汉";
			}
	        city_code = CommonUtil.getCityCodeByCity(getActivity(), province, city);
			fragment_dlr_all_tv_city.setText(city);
			putAsyncTask(new GetDlrTask(getActivity(), application,listView, lvdAdapter, lvData, city_code));			//获取经销商列表
		}
	}
	@Override
	public void OnFavoriteClicked(HashMap map, CompoundButton view,
			boolean isChecked) {
		if(map!=null){
			LogUtils.i(" OnFavoriteClicked:"+CommonUtil.hashMap2Json(map).toString()+"   isChecked:"+isChecked+"   favoriteCheckedView："+favoriteCheckedView);
		}
		
		// Keeps at most one row checkbox checked by unchecking the previous one when a different
		// row is checked.
		if(favoriteCheckedView!=null&& favoriteCheckedView!=view){
				favoriteCheckedView.setChecked(false);
		}
		favoriteCheckedView =view;
		// Checking a row shows it in the panel and saves it to properties. Unchecking hides the
		// panel and deletes the stored favourite.
		if(isChecked){
			setFavoriteDlr(map);
			if(item_dlr_favorite !=null){
				item_dlr_favorite.setChecked(true);
			}
			CommonUtil.saveFavoriteDlr2Properties(mContext, map);
			UIHelper.showToast(mContext, "收藏成功.");
		}else{
			UIHelper.showToast(mContext, "取消收藏成功.");
			item_dlr_favorite_info.setVisibility(View.GONE);
			mapFavorite = null;
			CommonUtil.deleteFavoriteDlrFromProperties(mContext);
		}
	}
	@Override
	public void OnAttationClicked(HashMap map, boolean isAttation) {
		if(application.isLogin()){
			// "1" requests follow and "0" unfollow, sent with the user number from the decrypted
			// login info and the dealer's ESP_SHOP_NO.
			String post_Type = isAttation?"1":"0";
			putAsyncTask(new AttationDlrTask(getActivity(),application,application.getDecryUserLoginInfo().get("USER_INFO_NO").toString(),map.get("ESP_SHOP_NO").toString(),post_Type));
		}else{
			UIHelper.showNeedLoginDialog(mContext);
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing the pending timeout keeps run() from touching views once the view is gone.
		handler.removeCallbacks(this);
	}

}
