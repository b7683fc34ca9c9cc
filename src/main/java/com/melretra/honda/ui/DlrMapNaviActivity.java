/*
 * Puts one dealer on an AMap map and, when a start point is known, asks RouteSearch for a default
 * driving route to it. onCreate reads the intent extras, picks the start point and forwards the
 * map lifecycle; initViews then places the dealer marker and card, and initEvents starts the
 * search. onDriveRouteSearched fills the route text, and onResume, onPause and onDestroy forward
 * to the MapView.
 */
package com.melretra.honda.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.melretra.honda.db.R;
import com.melretra.honda.view.DlrInfoView;

import java.util.HashMap;

/**
 * 经销商地图: the dealer of extra "item" (LAT, LNG, ESP_SHOP_NAME, ESP_SHOP_ADDR) marked on the map with its card, and
 * the drive to it from extra "START_LATLNG" (else the last located position, else no route) with its length, time
 * and tolls.
 */
public class DlrMapNaviActivity extends DfnBaseFragmentActivity implements RouteSearch.OnRouteSearchListener {
	private HashMap<String, String> item;
	private LatLng startLatLng;
	private LatLng dlrLatLng;
	private MapView mapView;
	private AMap aMap;
	private DlrInfoView dlrInfoView;
	private TextView tv_route;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dlr_map_navi);
		item = (HashMap<String, String>) getIntent().getSerializableExtra("item");
		startLatLng = getIntent().getParcelableExtra("START_LATLNG");
		// With no START_LATLNG the application's last location is used; if neither exists,
		// startLatLng stays null and no route is searched.
		if (startLatLng == null && application.aMapLocation != null) {
			startLatLng = new LatLng(application.aMapLocation.getLatitude(), application.aMapLocation.getLongitude());
		}
		mapView = (MapView) findViewById(R.id.dlr_map_navi_map);
		// The MapView needs the lifecycle passed on before getMap and any drawing.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		dlrInfoView = (DlrInfoView) findViewById(R.id.dlr_map_navi_info);
		tv_route = (TextView) findViewById(R.id.dlr_map_navi_route);
		// LAT and LNG must be present as numeric text, or parsing throws and the screen fails to
		// open.
		dlrLatLng = new LatLng(Double.parseDouble(item.get("LAT")), Double.parseDouble(item.get("LNG")));
		dlrInfoView.setDlrName(item.get("ESP_SHOP_NAME"));
		dlrInfoView.setDlrAddress(item.get("ESP_SHOP_ADDR"));
		aMap.addMarker(new MarkerOptions().position(dlrLatLng).title(item.get("ESP_SHOP_NAME"))
				.snippet(item.get("ESP_SHOP_ADDR")));
		// Centred on the dealer at zoom level 14.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(dlrLatLng, 14));
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.dlr_map_navi_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The search runs asynchronously and answers through this activity's onDriveRouteSearched.
		if (startLatLng != null) {
			aMap.addMarker(new MarkerOptions().position(startLatLng));
			RouteSearch routeSearch = new RouteSearch(this);
			routeSearch.setRouteSearchListener(this);
			routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(new RouteSearch.FromAndTo(
					new LatLonPoint(startLatLng.latitude, startLatLng.longitude),
					new LatLonPoint(dlrLatLng.latitude, dlrLatLng.longitude)), RouteSearch.DrivingDefault));
		} else {
			tv_route.setText(R.string.dlr_map_navi_no_start);
		}
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// With no paths the route text stays as it was; rCode is not consulted.
		if (result == null || result.getPaths() == null || result.getPaths().isEmpty()) {
			return;
		}
		DrivePath path = result.getPaths().get(0);
		// Only the first path is shown: its distance divided by 1000, its duration cut to whole
		// minutes (2750 / 60 gives 45), and its tolls rounded to a whole number (12.6 gives 13).
		tv_route.setText(getString(R.string.dlr_map_navi_route, path.getDistance() / 1000,
				(int) (path.getDuration() / 60), Math.round(path.getTolls())));
		// A straight segment from start to dealer, not the driving path's own points.
		aMap.addPolyline(new PolylineOptions().add(startLatLng, dlrLatLng));
	}

	/**
	 * Bus and walk searches are never started here, so these callbacks have nothing to do.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
