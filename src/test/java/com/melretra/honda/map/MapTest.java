/*
 * Checks the map screen reached from the home screen's map tile: keyword search and its result
 * popup, the route summary for each strategy, favourites saved from a long press, and starting
 * navigation. map() writes the isFirst flag straight into preferences so the splash skips the
 * guide, then taps the tile. All place and route text comes from the map classes the tests run on,
 * with the device placed near 黄鹤楼 in 武汉.
 */
package com.melretra.honda.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melretra.honda.AppTestBase;
import com.melretra.honda.db.R;
import com.melretra.honda.ui.SimpleNaviActivity;
import com.melretra.honda.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** J21: the map screen from the home screen's map tile, on the AMap stand-ins (the fix is near 黄鹤楼, 武汉). */
public class MapTest extends AppTestBase {

	private Activity map() {
		app().getSharedPreferences("isFirst", Context.MODE_PRIVATE).edit().putString("isFirst", "1").commit();
		Activity splash = start(SplashActivity.class, null);
		settle(3500);
		Activity home = next(splash);
		settle(500);
		home.findViewById(R.id.main_map).performClick();
		Activity map = next(home);
		settle(300);
		return map;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String row(ListView list, int position, int id) {
		// The row view is built fresh from the adapter with a null convertView, so this works for
		// rows the popup never laid out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Types the keyword and taps search; 300 ms lets the result popup or the no-result toast
	 * appear.
	 */
	private static void search(Activity map, String keyword) {
		((EditText) map.findViewById(R.id.map_et_input)).setText(keyword);
		map.findViewById(R.id.map_iv_search).performClick();
		settle(300);
	}

	@Test
	public void searchPicksPlaceAndRoutesEachStrategy() {
		Activity map = map();
		// A keyword with no match shows the toast and opens no popup.
		search(map, "不存在的地方");
		assertEquals(app().getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getLatestPopupWindow());

		search(map, "武汉站");
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.ListView_nav_search_list_poi);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("武汉站", row(list, 0, R.id.poi_search_item_title));
		// Picking the single result closes the popup, fills in the place details and plans a route
		// to it.
		list.performItemClick(null, 0, 0);
		settle(300);
		assertFalse(popup.isShowing());
		assertEquals("湖北省武汉市武汉站", text(map, R.id.map_poi_detail_name));
		assertEquals("湖北省武汉市洪山区白云路", text(map, R.id.map_poi_detail_address));
		// from the location fix, not the screen's default start
		assertEquals("总长:17公里   总费用:7元   总时长:17分钟", text(map, R.id.map_poi_detail_distance));

		// Choosing the lowest-cost strategy in the settings dialog relabels the settings button
		// and replans. The route goes from 17 km, 7 yuan and 17 min to 18 km, 0 yuan and 25 min.
		map.findViewById(R.id.map_settings).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_map_navi_setting_cost_less).performClick();
		settle(300);
		assertEquals(app().getString(R.string.navi_strategy_cost), text(map, R.id.map_settings));
		assertEquals("总长:18公里   总费用:0元   总时长:25分钟", text(map, R.id.map_poi_detail_distance));
	}

	@Test
	public void longPressAddressSavedAsFavouriteAndListed() {
		Activity map = map();
		// The favourites list starts empty. The second open is checked through the list taken from
		// the first dialog, so the dialog has to reuse the same views.
		map.findViewById(R.id.map_btn_address_favorite).performClick();
		Dialog favourites = ShadowDialog.getLatestDialog();
		ListView list = (ListView) favourites.findViewById(R.id.poi_favorite_list);
		assertEquals(0, list.getAdapter().getCount());
		favourites.dismiss();

		// A long press on the map view fills the details with the address near the current
		// location, and the favourite button saves it.
		map.findViewById(R.id.map_mapView).performLongClick();
		settle(300);
		assertEquals("湖北省武汉市武昌区", text(map, R.id.map_poi_detail_name));
		assertEquals("湖北省武汉市武昌区蛇山西山坡特1号黄鹤楼附近", text(map, R.id.map_poi_detail_address));
		map.findViewById(R.id.btn_route_favorite).performClick();
		assertEquals(app().getString(R.string.getsavefavorite_label), ShadowToast.getTextOfLatestToast());

		map.findViewById(R.id.map_btn_address_favorite).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("湖北省武汉市武昌区", row(list, 0, R.id.poi_search_item_title));
		assertEquals("湖北省武汉市武昌区蛇山西山坡特1号黄鹤楼附近", row(list, 0, R.id.poi_search_item_snippet));
	}

	@Test
	public void pinnedButtonsNavigateAndGoBack() {
		Activity map = map();
		// Navigating before any route has been planned only shows a toast and starts nothing.
		map.findViewById(R.id.map_navi).performClick();
		assertEquals("请先进行相对应的路径规划，再进行导航", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(map).getNextStartedActivity());

		search(map, "汉口火车站");
		((ListView) shadowOf(app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ListView_nav_search_list_poi)).performItemClick(null, 0, 0);
		settle(300);
		map.findViewById(R.id.map_navi).performClick();
		Activity navi = next(map);
		assertTrue(navi instanceof SimpleNaviActivity);
		// Navigation starts in real mode (isemulator false) with activityindex 3.
		assertFalse(navi.getIntent().getBooleanExtra("isemulator", true));
		assertEquals(3, navi.getIntent().getIntExtra("activityindex", 0));
		// Running 6 s lets the route play through to arrival, whose spoken line is read back from
		// the last TextToSpeech instance.
		settle(6000);
		assertEquals("到达目的地", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

		map.findViewById(R.id.back).performClick();
		assertTrue(map.isFinishing());
	}
}
