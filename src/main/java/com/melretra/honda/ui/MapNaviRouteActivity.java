/*
 * Hosts a map screen where the user picks a driving destination, previews the route, and then
 * hands off to turn-by-turn guidance. AMap location fixes keep the start point current. The
 * destination comes from a keyword POI search popup, the favorites dialog, or a long press on the
 * map followed by reverse geocoding. Each destination choice, and each change of driving strategy,
 * calls calculateDriveRoute; its asynchronous result arrives in onCalculateRouteSuccess or
 * onCalculateRouteFailure, which draws the route overlay and a distance, toll and time summary.
 * mStartPoints and mEndPoints are the single-element lists every route request reads, and
 * mIsCalculateRouteSuccess gates the navigation button.
 */
package com.melretra.honda.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.BaseDialog;
import com.melretra.honda.dialog.FlippingLoadingDialog;
import com.melretra.honda.dialog.PoiSearchFavoriteDialog;
import com.melretra.honda.dialog.PoiSearchResultPopuWindow;
import com.melretra.honda.utils.CommonUtil;
import com.melretra.honda.utils.SharedPreferencesUtils;
import com.melretra.honda.utils.TTSController;
import com.melretra.honda.utils.UIHelper;
import com.melretra.honda.view.MapNaviSettingView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity registers itself as the listener for navigation, location source, location updates,
 * POI search, map long press and geocoding, so every asynchronous result in this screen comes back
 * to one of its own callbacks.
 */
public class MapNaviRouteActivity extends Activity implements AMapNaviListener,
		RouteSearch.OnRouteSearchListener,LocationSource,
		AMapLocationListener, PoiSearch.OnPoiSearchListener,AMap.OnMapLongClickListener,GeocodeSearch.OnGeocodeSearchListener {
	/**
	 * Injected from the same layout id that initView later looks up into mMapView, so both fields
	 * refer to one view.
	 */
	@ViewInject(R.id.map_mapView)
	private MapView mapView;
	@ViewInject(R.id.map_cb_traffic)
	private CheckBox map_cb_traffic;

	private FlippingLoadingDialog mLoadingDialog;
	/**
	 * Initial route endpoints; the first location fix replaces mNaviStart, and any destination
	 * choice replaces mNaviEnd.
	 */
	private NaviLatLng mNaviStart = new NaviLatLng(30.584355, 114.298572);
	private NaviLatLng mNaviEnd = new NaviLatLng(30.594355, 114.398572);
	/**
	 * Each list always holds exactly one point, because every writer clears it before adding the
	 * replacement.
	 */
	private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
	private AMapNavi mAMapNavi;
	private MapView mMapView;
	private AMap aMap;
	/**
	 * Only set to true in this screen; startGPSNavi checks it together with the success flag to
	 * decide whether the last plan matches the requested navigation kind.
	 */
	private boolean mIsDriveMode = true;
	/**
	 * Reset to false when a calculation starts and set to true only after a non-null path arrives,
	 * so navigation cannot start from a stale or failed plan.
	 */
	private boolean mIsCalculateRouteSuccess = false;
	private RouteOverLay mRouteOverLay;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.btn_route_favorite)
	private Button btn_favorite;
	/**
	 * Animated marker that follows each location fix; created in setUpMap with six frame icons.
	 */
	private Marker marker;// 自定义点标记物
	@ViewInject(R.id.map_et_input)
	private EditText map_et_input;
	@ViewInject(R.id.map_iv_search)
	private ImageView map_iv_search;
	private PoiSearchResultPopuWindow popuWindow;
	@ViewInject(R.id.map_include_navi)
	private LinearLayout map_include_navi;
	@ViewInject(R.id.map_poi_detail_distance)
	private TextView map_poi_detail_distance;
	@ViewInject(R.id.map_poi_detail_address)
	private TextView map_poi_detail_address;
	@ViewInject(R.id.map_poi_detail_name)
	private TextView map_poi_detail_name;
	/**
	 * Destination that the favorite button saves; it comes from a search result, a favorite entry,
	 * or the reverse geocoded long-press point.
	 */
	private PoiItem poiItem;
	private GeocodeSearch geocoderSearch;
	@ViewInject(R.id.map_settings)
	private Button map_settings;
	/**
	 * Kept so onPoiSearched can drop responses that belong to an earlier query.
	 */
	private PoiSearch.Query query;
	private PoiSearch poiSearch;
	private PoiResult poiResult; // poi返回的结果
	private Dialog mapSettingsdialog;
	private MapNaviSettingView mapNaviSettingView;
	private LinearLayout.LayoutParams layoutParams;
	List<PoiItem> poiItems;
	private PoiSearchFavoriteDialog dialog;
	/**
	 * Passed to each route calculation; the settings dialog overwrites it, and the settings button
	 * label is chosen from it.
	 */
	private int mDrivingMode = AMapNavi.DrivingDefault; // 默认为速度优先
    /**
     * Labels indexed 0 to 4 in the order the settings callback maps driving modes onto them.
     */
    private String[] mStrategyMethods;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		// Injection must run before initView, which uses the injected views map_include_navi and
		// map_cb_traffic.
		ViewUtils.inject(this);
		initView(savedInstanceState);
		DfnApplication.getInstance().addActivity(this);
		// initView first registers this activity as a navigation listener, and the speech
		// controller is registered after it.
		TTSController.getInstance(this).init();
		AMapNavi.getInstance(this).setAMapNaviListener(TTSController.getInstance(this));
		TTSController.getInstance(this).startSpeaking();
	}

	/**
	 * Builds the map, the route overlay, the geocoder and the strategy labels; the overlay needs
	 * aMap, so the map view must be created first.
	 */
	private void initView(Bundle savedInstanceState) {
		mLoadingDialog =new  FlippingLoadingDialog(this, "请求提交中");
		mAMapNavi = AMapNavi.getInstance(this);
		mAMapNavi.setAMapNaviListener(this);

		// 数据
		mStartPoints.clear();
		mEndPoints.clear();
		mStartPoints.add(mNaviStart);
		mEndPoints.add(mNaviEnd);
		mMapView = (MapView) findViewById(R.id.map_mapView);
		mMapView.onCreate(savedInstanceState);// 此方法必须重写
		aMap = mMapView.getMap();
		// A single overlay is reused for every calculated route; onCalculateRouteSuccess feeds it
		// each new path.
		mRouteOverLay = new RouteOverLay(aMap, null);
		setUpMap();
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		mStrategyMethods = new String[] {
				getResources().getString(R.string.navi_strategy_speed),
				getResources().getString(R.string.navi_strategy_cost),
				getResources().getString(R.string.navi_strategy_distance),
				getResources().getString(R.string.navi_strategy_nohighway),
				getResources().getString(R.string.navi_strategy_timenojam) };

		// The route summary panel stays hidden until a search returns results or a route is
		// calculated.
		map_include_navi.setVisibility(View.GONE);
		map_cb_traffic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			 @Override
                 public void onCheckedChanged(CompoundButton buttonView,
                                                                              boolean isChecked) {
                       aMap.setTrafficEnabled(isChecked);
                }
        });
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// The six frames are played in turn every 50 ms by the marker's period setting, which
		// gives the current-position marker its animation.
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6));
		marker = aMap.addMarker((new MarkerOptions())
				.anchor(0.5f,0.5f)
				.icons(giflist)
				.period(50));

		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.point6));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(180, 190, 220, 250));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(0.1f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationRotateAngle(180);
		// Makes the map call activate and deactivate on this activity when the location layer is
		// turned on or off.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.getUiSettings().setAllGesturesEnabled(true);
		aMap.getUiSettings().setZoomControlsEnabled(true);//是否允许显示缩放按钮
		aMap.getUiSettings().setZoomGesturesEnabled(true);//是否允许缩放手势
		aMap.getUiSettings().setZoomPosition(0);//设置缩放按钮的位置
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		aMap.setOnMapLongClickListener(this);
	}
	/**
	 * Reuses one dialog and only changes its text; the context argument is not used, and the
	 * activity itself is passed.
	 */
	private void showLoadingDialog(Context context, String msg) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new FlippingLoadingDialog(this, msg);
		}
		mLoadingDialog.setText(msg);
		mLoadingDialog.show();
	}

	private void dismissLoadingDialog() {
		if (mLoadingDialog != null) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		}
	}

	/**
	 * 计算汽车导航路线
	 */
	private void calculateDriveRoute() {
		showLoadingDialog(this,"正在计算导航路线...");
		// Cleared first, so a navigation tap made during the calculation is refused.
		mIsCalculateRouteSuccess = false;
		mIsDriveMode = true;
		boolean isRequestAccepted = mAMapNavi.calculateDriveRoute(mStartPoints,
				mEndPoints, null, mDrivingMode);
		if (!isRequestAccepted) {
			dismissLoadingDialog();
			showToast("路线计算失败,检查参数情况");
		}
	}

	private void showToast(String msg) {
		UIHelper.showToast(this, msg);
	}

	/**
	 * Opens the guidance screen only when the last plan succeeded and matches the requested kind.
	 * For example, startGPSNavi(true) after a successful drive plan passes the first clause, while
	 * the same call after onCalculateRouteFailure shows the toast.
	 */
	private void startGPSNavi(boolean isGps) {
		if ((isGps && mIsDriveMode && mIsCalculateRouteSuccess)
				|| (!isGps && !mIsDriveMode && mIsCalculateRouteSuccess)) {

			Intent gpsintent = new Intent(MapNaviRouteActivity.this,
					SimpleNaviActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isemulator", false);
			bundle.putInt("activityindex", 3);
			
			gpsintent.putExtras(bundle);
			// Reorder-to-front brings an existing guidance screen forward instead of stacking a
			// new copy.
			gpsintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);// 设置不要刷新将要跳到的界面
			startActivity(gpsintent);
		} else {
			showToast("请先进行相对应的路径规划，再进行导航");
		}
	}

	/**
	 * Dispatches by view id for the back, search, favorites, save-favorite, strategy and navigate
	 * controls.
	 */
	@OnClick({2131165283, 2131165311, 2131165312, 2131165313, 2131165636, 2131165634, 2131165635, 2131165316})
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.map_iv_search:
			String et_input=map_et_input.getText().toString().trim();
			// A blank or whitespace-only keyword is ignored without starting a search.
			if(!TextUtils.isEmpty(et_input)){
				doSearchQuery();
			}
			break;
		case R.id.map_btn_address_favorite:
			showFavoriteAddressDialog();
			break;
		case R.id.btn_route_favorite:
			// Nothing is saved until a destination has been chosen by search, favorite or long
			// press.
			if(poiItem!=null){
				boolean isSuccess=CommonUtil.saveFavoriteAddress2Sharepreference(this,poiItem);
				if(isSuccess){
					UIHelper.showToast(this, R.string.getsavefavorite_label);
				}else{
					UIHelper.showToast(this, R.string.getsaveFavoriteerror_label);
				}
				
			}
			break;
		case R.id.map_settings:
			showMapNaviSettiingsDialog();
			break;
		case R.id.map_navi:
			startGPSNavi(true);
			break;
		}
	}

	/**
	 * 显示设置导航方式
	 */
	private void showMapNaviSettiingsDialog() {
		if(mapNaviSettingView==null){
			mapNaviSettingView = new MapNaviSettingView(
					MapNaviRouteActivity.this);
			mapNaviSettingView.setOnClickListener(new MapNaviSettingView.OnItemClick() {
				
				@Override
				public void onItemClick(int drivingMode) {
					if(mapSettingsdialog!=null){
						mapSettingsdialog.dismiss();
						mDrivingMode = drivingMode;
						if (mDrivingMode == AMapNavi.DrivingDefault) { // 默认
							map_settings.setText(mStrategyMethods[0]);
						} else if (mDrivingMode == AMapNavi.DrivingSaveMoney) { // 省钱
							map_settings.setText(mStrategyMethods[1]);
						} else if (mDrivingMode == AMapNavi.DrivingShortDistance) { // 最短距离
							map_settings.setText(mStrategyMethods[2]);
						} else if (mDrivingMode == AMapNavi.DrivingNoExpressways) { // 不走高速
							map_settings.setText(mStrategyMethods[3]);
						} else if (mDrivingMode == AMapNavi.DrivingFastestTime) { // 最快的
							map_settings.setText(mStrategyMethods[4]);
						} else {
							map_settings.setText(mStrategyMethods[0]);
						}
						
						calculateDriveRoute();
					}
					
				}
			});
		}
		if(layoutParams==null){
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		}
		if(mapSettingsdialog==null){
			 mapSettingsdialog = BaseDialog.getDialog(this, "", "");
			 mapSettingsdialog.addContentView(mapNaviSettingView, layoutParams);
		}
		mapSettingsdialog.show();
		
	}
	 /**
	  * Asks for the first page of up to 10 POIs matching the trimmed input. The new query object
	  * replaces the field before the request, so only its matching response is shown.
	  */
	 protected void doSearchQuery() {
		 String et_input=map_et_input.getText().toString().trim();
		 showLoadingDialog(this,"正在搜索:\n" + et_input);
		    // 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		 query = new PoiSearch.Query(et_input, "", "");
		 query.setPageSize(10);// 设置每页最多返回多少条poiitem
		 query.setPageNum(0);// 设置查第一页

		 poiSearch = new PoiSearch(this, query);
		 poiSearch.setOnPoiSearchListener(this);
		 poiSearch.searchPOIAsyn();
		}

	// 显示搜索到的地址信息
	private void showPoiItemsPopuWindow(List<PoiItem> poiItems) {
		this.poiItems=poiItems;
		if (popuWindow == null) {
			popuWindow = new PoiSearchResultPopuWindow(this, poiItems);
			// A background drawable is set so outside touches can dismiss the popup.
			popuWindow.setBackgroundDrawable(new ColorDrawable(0));
			popuWindow.setFocusable(true);// 设置PopuWindow可获得焦点
			popuWindow.setOutsideTouchable(true);
			popuWindow.setOnListClickListener(new PoiSearchResultPopuWindow.OnListItemClick() {
				
				@Override
				public void onListItemClick(
						PoiSearchResultPopuWindow popuWindow, PoiItem poiItem) {
					MapNaviRouteActivity.this.poiItem=poiItem;
					mNaviEnd = new NaviLatLng(poiItem.getLatLonPoint()
							.getLatitude(), poiItem.getLatLonPoint()
							.getLongitude());
					mEndPoints.clear();
					mEndPoints.add(mNaviEnd);
					calculateDriveRoute();
					ArrayList<PoiItem> itemList=new ArrayList<PoiItem>();
					Log.i("my", "poiItems:"+poiItem.toString());
					itemList.add(poiItem);
					renewAddressInfo(poiItem);
					
					
				}
			});
		} else {
			popuWindow.changePoiItems(poiItems);
		}
		popuWindow.showAsDropDown(map_et_input);

	}
	//显示收藏夹中的地址
	private void showFavoriteAddressDialog() {
		ArrayList<PoiItem> poiItems2=CommonUtil.readFavoriteAddressFromSharePrefence(this);
		if(dialog==null){
			dialog = new PoiSearchFavoriteDialog(
					this, poiItems2);
			dialog.setOnListClickListener(new PoiSearchFavoriteDialog.OnListItemClick() {
				
				@Override
				public void onListItemClick(
						PoiSearchFavoriteDialog popuWindow, PoiItem poiItem) {
					MapNaviRouteActivity.this.poiItem=poiItem;
					mNaviEnd = new NaviLatLng(poiItem.getLatLonPoint()
							.getLatitude(), poiItem.getLatLonPoint()
							.getLongitude());
					mEndPoints.clear();
					mEndPoints.add(mNaviEnd);
					calculateDriveRoute();
					ArrayList<PoiItem> itemList=new ArrayList<PoiItem>();
					Log.i("my", "poiItems:"+poiItem.toString());
					itemList.add(poiItem);
					renewAddressInfo(poiItem);
				}
			});
		}else{
			dialog.changePoiItems(poiItems2);
		}
		dialog.show();
	}
	/**
	 * Fills the header with the province and city prefix. A null province or city is skipped, so
	 * the prefix may be empty. The name field uses the item's toString, and the address field uses
	 * its snippet.
	 */
	private void renewAddressInfo(PoiItem poiItem2) {
		if(poiItem2!=null){
			// Clears the search box once a destination is chosen.
			map_et_input.setText("");
			String province=poiItem2.getProvinceName();
			String city=poiItem2.getCityName();
			String Address="";
			if(province!=null){
				Address+=province;
			}
			if(city!=null){		
				Address+=city;
			}
			map_poi_detail_address.setText(Address+poiItem2.getSnippet());
			map_poi_detail_name.setText(Address+poiItem2.toString());
		}
		
	}

	/**
	 * 更新倒数地址导航界面信息
	 * 
	 * @param naviPath
	 */
	private void renewAddressInfo(AMapNaviPath naviPath) {
		int time = naviPath.getAllTime();
		if (time >= 0) {
			time /= 60;
		} else {
			time = -1;
		}

		map_poi_detail_distance.setText("总长:" + naviPath.getAllLength() / 1000
				+ "公里" + "   总费用:" + naviPath.getTollCost() + "元" + "   总时长:"
				+ time + "分钟");

	}

	@Override
	public void onArriveDestination() {

	}

	@Override
	public void onArrivedWayPoint(int arg0) {

	}

	@Override
	public void onCalculateRouteFailure(int arg0) {
		// The spinner opened by calculateDriveRoute must be closed on both outcomes.
		dismissLoadingDialog();
		showToast("路径规划出错" + arg0);
		mIsCalculateRouteSuccess = false;
	}

	@Override
	public void onCalculateRouteSuccess() {
		// If the path is null, the success flag stays false from when the calculation started, and
		// the panel is not shown.
		dismissLoadingDialog();
		AMapNaviPath naviPath = mAMapNavi.getNaviPath();
		if ( naviPath != null) {
			map_include_navi.setVisibility(View.VISIBLE);
			// 显示路线信息
			renewAddressInfo(naviPath);
			// The overlay is given the new path, the camera fits the route, and then the route is
			// drawn.
			mRouteOverLay.setRouteInfo(naviPath);
			mRouteOverLay.zoomToSpan();
			mRouteOverLay.addToMap();
			mIsCalculateRouteSuccess = true;
		}
	}

	@Override
	public void onEndEmulatorNavi() {

	}

	@Override
	public void onGetNavigationText(int arg0, String arg1) {

	}

	@Override
	public void onGpsOpenStatus(boolean arg0) {

	}

	@Override
	public void onInitNaviFailure() {

	}

	@Override
	public void onInitNaviSuccess() {

	}

	@Override
	public void onLocationChange(AMapNaviLocation arg0) {

	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {

	}

	@Override
	public void onReCalculateRouteForTrafficJam() {

	}

	@Override
	public void onReCalculateRouteForYaw() {

	}

	@Override
	public void onStartNavi(int arg0) {

	}

	@Override
	public void onTrafficStatusUpdate() {

	}

	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~生命周期
	@Override
	public void onResume() {
		super.onResume();
		// The map view must get each lifecycle call forwarded to it.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Stops location updates and releases the location proxy before the navigator listener and
		// speech controller are released.
		deactivate();
		AMapNavi.getInstance(this).removeAMapNaviListener(this);
		TTSController.getInstance(this).destroy();
		// Nulling the references makes a later instance build fresh popups rather than reuse ones
		// tied to this context.
		dialog=null;
		popuWindow=null;
	}

	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult arg0, int arg1) {

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {

	}

	@Override
	public void onLocationChanged(Location arg0) {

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

	/**
	 * Each fix moves the marker, becomes the new route start, turns the location icon to the
	 * camera bearing, and records the city, the time and the province for the rest of the app.
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes are ignored after deactivate clears mListener and before the map's first activate
		// sets it.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			marker.setPosition(new LatLng(aLocation.getLatitude(), aLocation
					.getLongitude()));
			mNaviStart = new NaviLatLng(aLocation.getLatitude(),
					aLocation.getLongitude());
			mStartPoints.clear();
			mStartPoints.add(mNaviStart);
			float  bearing =aMap.getCameraPosition().bearing;
			aMap.setMyLocationRotateAngle(bearing);
			
			DfnApplication.getInstance().city=aLocation.getCity();
			DfnApplication.getInstance().locatedTime=System.currentTimeMillis();
			SharedPreferencesUtils.writeString(this, "LOCATION", "CITY", aLocation.getCity(),Context.MODE_PRIVATE);
			SharedPreferencesUtils.writeString(this, "LOCATION", "PROVINCE", aLocation.getProvince(),Context.MODE_PRIVATE);
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
		mListener = onLocationChangedListener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			/*
			 * 第一个参数是定位provider，第二个参数时间最短是2000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
			 */
			mAMapLocationManager.requestLocationUpdates(
					LocationProviderProxy.AMapNetwork, 2000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
		
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		dismissLoadingDialog();
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Responses for a superseded query are dropped without any message.
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

					if (poiItems != null && poiItems.size() > 0) {
						map_include_navi.setVisibility(View.VISIBLE);
						showPoiItemsPopuWindow(poiItems);
	
					} else if (suggestionCities != null
							&& suggestionCities.size() > 0) {
						UIHelper.showToast(this,
								R.string.no_result_need_more_info);
					} else {
						UIHelper.showToast(this, R.string.no_result);
					}
				}
			} else {
				UIHelper.showToast(this, R.string.no_result);
			}
		} else if (rCode == 27) {
			UIHelper.showToast(this, R.string.error_network);
		} else if (rCode == 32) {
			UIHelper.showToast(this, R.string.error_key);
		} else {
			UIHelper.showToast(this, getString(R.string.error_other)+"错误代码为:"+rCode);
		}
	}

	/**
	 * Makes the pressed point the destination and starts two asynchronous requests: a reverse
	 * geocode for the header text and a route calculation. They may finish in either order.
	 */
	@Override
	public void onMapLongClick(LatLng latLng) {
		mNaviEnd = new NaviLatLng(latLng.latitude,
				latLng.longitude);
		getAddress(new LatLonPoint(latLng.latitude, latLng.longitude));
		mEndPoints.clear();
		mEndPoints.add(mNaviEnd);
		 calculateDriveRoute();
		
	}
	/**
	 * 响应逆地理编码
	 */
	private void getAddress(LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}
	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		
	}
	/**
	 * Builds the header from province, city and district, skipping nulls, and appends a suffix to
	 * the formatted address. It then makes a PoiItem at the current mNaviEnd so the favorite
	 * button can save the pressed point.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {

				
				RegeocodeAddress regeocodeAddress=result.getRegeocodeAddress();
				String addressName = regeocodeAddress.getFormatAddress() + "附近";
				String province=regeocodeAddress.getProvince();
				String city=regeocodeAddress.getCity();
				String district=regeocodeAddress.getDistrict();
				String snippet="";
				if(province!=null){
					snippet+=province;
				}
				if(city!=null){		
					snippet+=city;
				}
				if(district!=null){
					snippet+=district;
				}
				map_poi_detail_name.setText(snippet);
				map_poi_detail_address.setText(addressName);
				poiItem=new  PoiItem("", new LatLonPoint(mNaviEnd.getLatitude(), mNaviEnd.getLongitude()), snippet, addressName);
				} else {
				UIHelper.showToast(this, R.string.no_result);
			}
		} else if (rCode == 27) {
			UIHelper.showToast(this, R.string.error_network);
		} else if (rCode == 32) {
			UIHelper.showToast(this, R.string.error_key);
		} else {
			// Unlike the POI handler, the error code is appended to the message with no label
			// text.
			UIHelper.showToast(this, getString(R.string.error_other)+rCode);
		}
		
	}

}
