/*
 * Drives the dealer screens under Robolectric against the local router: the city list, city picker
 * and search, follow and favourite, the dial panel with its error reports, and the detail and map
 * screens. openHome sets the isFirst preference, starts the splash and takes its next screen as
 * home, then waits for the splash's sync to end. Tests reach the dealer list with dealerTile and
 * the person tab's store screen with myStore. Lists are read by asking the adapter for fresh row
 * views, and until() polls a condition while settle() runs the looper and background work.
 */
package com.melretra.honda.dealer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melretra.honda.AppTestBase;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.DialpanelDialog;
import com.melretra.honda.ui.AMapCityPickupActivity;
import com.melretra.honda.ui.DlrDetailActivity;
import com.melretra.honda.ui.DlrMapNaviActivity;
import com.melretra.honda.ui.LoginActivity;
import com.melretra.honda.ui.MainFragmentActivity;
import com.melretra.honda.ui.SplashActivity;
import com.melretra.honda.utils.SharedPreferencesUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

/** Dealers (J11-J13): from the home screen's dealer tile and the person tab's "my store". */
public class DealerTest extends AppTestBase {
	/**
	 * The home screen that openHome brought up; each fragment lookup goes through its fragment
	 * manager.
	 */
	private MainFragmentActivity home;

	/** A later start (the guide seen): the splash syncs the tables and opens the home screen. */
	private void openHome() {
		// Written before start(), so the value is already stored when the splash is created.
		SharedPreferencesUtils.writeString(app(), "isFirst", "isFirst", "1", 0);
		final SplashActivity splash = start(SplashActivity.class, null);
		// peekNextStartedActivity leaves the start queued, so next(splash) can still take it.
		until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		home = (MainFragmentActivity) next(splash);
		// the splash may move on before its sync ends: wait for the sync tasks queued on the app's task thread
		final boolean[] synced = { false };
		new com.melretra.honda.fragment.customtask.AsyncTask<Void, Void, Void>() {
			// doInBackground does nothing; only onPostExecute, run on the main looper that settle
			// drives, sets the flag.
			protected Void doInBackground(Void... v) {
				return null;
			}

			protected void onPostExecute(Void v) {
				synced[0] = true;
			}
		}.execute();
		until(() -> synced[0]);
	}

	/** Runs the app (its tasks, the router's answers, the clock) until the condition holds, for at most 20 s. */
	private static void until(BooleanSupplier done) {
		// 100 rounds of settle(200) give the 20 s bound. If the condition still fails, the final
		// assertTrue fails with no message.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			settle(200);
		}
		assertTrue(done.getAsBoolean());
	}

	private static void untilToast(String text) {
		// Only the latest toast is compared, so an earlier toast with the same text also satisfies
		// it; favouriteDialPanelAndWrongPhoneInMyDealer resets toasts where that matters.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private View dealerTile() {
		// The dealer tile shows the fragment tagged DlrFragment.
		home.findViewById(R.id.main_dlr).performClick();
		settle(500);
		return screen("DlrFragment");
	}

	private View myStore() {
		home.findViewById(R.id.rb_person).performClick();
		settle(300);
		screen("PersonFragment").findViewById(R.id.personal_mystore_layout).performClick();
		settle(300);
		return screen("MyDlrFragment");
	}

	private View screen(String tag) {
		return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static ListView list(View screen) {
		View v = screen.findViewById(R.id.listView);
		// On some screens the list is the pull-to-refresh wrapper, whose inner ListView holds the
		// adapter.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** The list's rows as the adapter draws them. */
	private static List<View> rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Header or footer views wrap the adapter in a HeaderViewListAdapter; unwrapping it leaves
		// only the dealer rows.
		a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
		List<View> l = new ArrayList<View>();
		// A list with no adapter yet gives no rows instead of failing, so until() can keep
		// polling.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			l.add(a.getView(i, null, lv));
		}
		return l;
	}

	private static String names(View screen) {
		List<String> l = new ArrayList<String>();
		for (View r : rows(list(screen))) {
			l.add(text(r, R.id.item_dlr_name));
		}
		// List.toString gives the "[a, b]" form that the tests compare against; an empty list
		// gives "[]".
		return l.toString();
	}

	private static View row(View screen, String name) {
		for (View r : rows(list(screen))) {
			if (name.equals(text(r, R.id.item_dlr_name))) {
				return r;
			}
		}
		throw new AssertionError(name + " not in " + names(screen));
	}

	private static boolean followed(View screen, String name) {
		return ((CheckBox) row(screen, name).findViewById(R.id.item_dlr_attention)).isChecked();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void search(View dlr, String name) {
		((TextView) dlr.findViewById(R.id.fragment_dlr_all_et_input)).setText(name);
		dlr.findViewById(R.id.fragment_dlr_all_iv_search).performClick();
	}

	/** Opens the city picker from the city label, picks the city there and hands its answer back. */
	private void pickCity(View dlr, String city) {
		dlr.findViewById(R.id.fragment_dlr_all_tv_city).performClick();
		// The label starts the picker for a result, which is read from the home screen's queue of
		// started activities.
		ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(AMapCityPickupActivity.class.getName(), asked.intent.getComponent().getClassName());
		AMapCityPickupActivity picker = start(AMapCityPickupActivity.class, asked.intent);
		ListView cities = (ListView) picker.findViewById(R.id.amap_city_pickup_lv);
		until(() -> cities.getCount() > 0);
		for (int i = 0; i < cities.getCount(); i++) {
			if (city.equals(text(cities.getAdapter().getView(i, null, cities), R.id.amapcity_listitem_name))) {
				// Each row whose name matches is clicked. performItemClick with a null view goes
				// to the list's item-click listener, and the picker is then expected to be
				// finishing.
				cities.performItemClick(null, i, i);
			}
		}
		assertTrue(picker.isFinishing());
		// The picker's result code and intent are handed to the home screen by hand, as input to
		// its onActivityResult.
		shadowOf(home).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void listsTheLocatedCityAPickedCityAndSearches() {
		openHome();
		View dlr = dealerTile();
		// The label shows the city from the location extras that AppTestBase sets up, 武汉市.
		assertEquals("武汉市", text(dlr, R.id.fragment_dlr_all_tv_city));
		assertEquals("[武汉江汉店, 武汉洪山店]", names(dlr));
		// a search keeps to the shown city
		search(dlr, "洪山");
		assertEquals("[武汉洪山店]", names(dlr));
		search(dlr, "天河");
		assertEquals("[]", names(dlr));

		pickCity(dlr, "广州市");
		assertEquals("广州市", text(dlr, R.id.fragment_dlr_all_tv_city));
		assertEquals("[广州天河店, 广州番禺店, 广州白云店]", names(dlr));
		// 全国 lists every city's dealers and searches them all
		pickCity(dlr, "全国");
		// Picking 全国 lists nine dealers, the total across all cities.
		assertEquals(9, rows(list(dlr)).size());
		search(dlr, "北京");
		assertEquals("[北京朝阳店, 北京海淀店]", names(dlr));
	}

	@Test
	public void withoutAFixOrSyncedDealersTheRouterIsAsked() throws Exception {
		// no location fix, and the router down while the splash syncs: the dealer table stays empty
		shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		// Stopping the router before openHome makes the splash's sync fail. A new router on the
		// same port then answers the dealer screen's own requests.
		router.stop();
		openHome();
		router = new RouterStandIn();
		router.start(Integer.parseInt(System.getProperty("router.port")));
		View dlr = dealerTile();
		// Advances the main looper's clock by 10 s, so that delayed work from the dealer screen
		// runs before the toast is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("定位失败!", ShadowToast.getTextOfLatestToast());
		// With no fix the label shows 武汉, without the 市 of the located name.
		assertEquals("武汉", text(dlr, R.id.fragment_dlr_all_tv_city));
		// the last city has no code without synced cities: the router's dealers are listed and stored
		until(() -> rows(list(dlr)).size() == 9);
		search(dlr, "洪山");
		assertEquals("[武汉洪山店]", names(dlr));
	}

	@Test
	public void cityPickerSaysSoWhenTheRouterHasNoCities() throws Exception {
		// The router's field t maps table names to data; removing cities leaves it with no city
		// data to answer with.
		java.lang.reflect.Field tables = RouterStandIn.class.getDeclaredField("t");
		tables.setAccessible(true);
		((java.util.Map<?, ?>) tables.get(router)).remove("cities");
		AMapCityPickupActivity picker = start(AMapCityPickupActivity.class, null);
		// Waits for either an error view or an adapter. The assertion below requires the adapter
		// path, with no error view.
		until(() -> picker.findViewById(R.id.error_msg) != null
				|| ((ListView) picker.findViewById(R.id.amap_city_pickup_lv)).getAdapter() != null);
		assertNull(picker.findViewById(R.id.error_msg));
		ListView cities = (ListView) picker.findViewById(R.id.amap_city_pickup_lv);
		// The empty state is the footer row, whose listview_foot_more text is the getdata_empty
		// string.
		assertEquals(picker.getString(R.string.getdata_empty), text(cities.getAdapter().getView(0, null, cities), R.id.listview_foot_more));
	}

	@Test
	public void followNeedsLoginThenShowsInMyDealer() {
		openHome();
		View dlr = dealerTile();
		row(dlr, "武汉江汉店").findViewById(R.id.item_dlr_attention).performClick();
		// While logged out the click leaves the box unchecked and shows the need-login dialog.
		assertFalse(followed(dlr, "武汉江汉店"));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		// Confirming the dialog starts LoginActivity from the home screen.
		LoginActivity login = (LoginActivity) next(home);
		((TextView) login.findViewById(R.id.fragment_login_tel)).setText("13800000001");
		((TextView) login.findViewById(R.id.fragment_login_pwd)).setText("123456");
		login.findViewById(R.id.fragment_login_loginBtn).performClick();
		until(() -> app().isLogin());

		// row() builds fresh views from the adapter, so the follow state after login is current.
		row(dlr, "武汉江汉店").findViewById(R.id.item_dlr_attention).performClick();
		untilToast(home.getString(R.string.item_dlr_attation_success));
		// my dealer lists the account's follows from the router: the seeded one and the new one
		View mine = myStore();
		until(() -> names(mine).equals("[武汉江汉店, 广州天河店]"));
		row(mine, "广州天河店").findViewById(R.id.item_dlr_attention).performClick();
		untilToast(home.getString(R.string.item_dlr_cancel_attation_success));
		// Read with no further wait: the unfollowed row is gone as soon as the success toast
		// shows.
		assertEquals("[武汉江汉店]", names(mine));

		home.onBackPressed();
		// Going back and reopening the store screen lists the follows again, which shows the
		// unfollow was kept.
		View again = myStore();
		until(() -> names(again).equals("[武汉江汉店]"));
		// the dealer list shows the follow states too
		home.findViewById(R.id.rb_main).performClick();
		View list = dealerTile();
		until(() -> followed(list, "武汉江汉店"));
		assertFalse(followed(list, "武汉洪山店"));
	}

	@Test
	public void favouriteDialPanelAndWrongPhoneInMyDealer() {
		openHome();
		View dlr = dealerTile();
		// The favourite star fills the favourite info block at the top of the same fragment.
		row(dlr, "武汉江汉店").findViewById(R.id.item_dlr_favorite).performClick();
		assertEquals(View.VISIBLE, dlr.findViewById(R.id.item_dlr_favorite_info).getVisibility());
		assertEquals("武汉江汉店", text(dlr, R.id.item_dlr_favorite_name));

		// the dial panel calls through the phone app and takes one report a number
		row(dlr, "武汉洪山店").findViewById(R.id.item_dlr_call).performClick();
		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue(panel instanceof DialpanelDialog);
		assertEquals("厂家热线:400-555-0101", text(panel.getWindow().getDecorView(), R.id.fragment_dlr_tv_hot_phone));
		panel.findViewById(R.id.fragment_dlr_ll_sale_phone).performClick();
		Intent call = shadowOf(home).getNextStartedActivity();
		// ACTION_CALL dials at once. The sale number of 武汉洪山店 is 027-5550702.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:027-5550702", call.getDataString());
		panel.findViewById(R.id.fragment_dlr_ll_ll_hot_phone).performClick();
		assertEquals("tel:400-555-0101", shadowOf(home).getNextStartedActivity().getDataString());
		View saleError = panel.findViewById(R.id.fragment_dlr_tv_sale_phone_error);
		// Each error button works once: after a report succeeds it is disabled, and a second click
		// only shows the already-reported toast.
		assertTrue(saleError.isEnabled());
		saleError.performClick();
		untilToast(home.getString(R.string.item_dlr_error_phone_success));
		assertFalse(saleError.isEnabled());
		saleError.performClick();
		assertEquals("您已经反馈过错误了.", ShadowToast.getTextOfLatestToast());

		// my dealer shows the favourite with its numbers; a report there disables that number's button
		View mine = myStore();
		assertEquals("武汉江汉店", text(mine, R.id.fragment_dlr_name));
		assertEquals("027-5550603", text(mine, R.id.fragment_dlr_tv_service_phone));
		View servError = mine.findViewById(R.id.fragment_dlr_tv_service_phone_error);
		assertTrue(servError.isEnabled());
		// Reset so that untilToast cannot be satisfied by the identical success toast from the
		// earlier report.
		ShadowToast.reset();
		servError.performClick();
		untilToast(home.getString(R.string.item_dlr_error_phone_success));
		assertFalse(servError.isEnabled());
		mine = myStore();
		// The rebuilt store screen still has the button disabled, so the report state outlives the
		// view.
		assertFalse(mine.findViewById(R.id.fragment_dlr_tv_service_phone_error).isEnabled());
		mine.findViewById(R.id.fragment_dlr_ll_sale_phone).performClick();
		// On the store screen the sale number is 027-5550602 and the service number is
		// 027-5550603.
		assertEquals("tel:027-5550602", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void detailAndMapOfOneDealer() {
		openHome();
		View dlr = dealerTile();
		pickCity(dlr, "广州市");
		// Clicking the name opens DlrDetailActivity; further on, clicking the address opens
		// DlrMapNaviActivity.
		row(dlr, "广州天河店").findViewById(R.id.item_dlr_name).performClick();
		DlrDetailActivity detail = (DlrDetailActivity) next(home);
		assertEquals("广州天河店", text(detail.getWindow().getDecorView(), R.id.tv_title));
		assertEquals(2, ((Gallery) detail.findViewById(R.id.adgallery)).getAdapter().getCount());
		// The dealer's description is loaded as HTML data into the detail screen's WebView.
		assertEquals("天河区的特约店，销售与维修。", shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);

		row(dlr, "广州天河店").findViewById(R.id.item_dlr_address).performClick();
		Activity map = next(home);
		assertTrue(map instanceof DlrMapNaviActivity);
		// settle lets the map screen post its route text before the 全程约 prefix is checked.
		settle(300);
		View v = map.getWindow().getDecorView();
		assertEquals("广州天河店", text(v, R.id.item_dlr_name));
		assertEquals("广州市天河区天河路100号", text(v, R.id.item_dlr_tv_address));
		assertTrue(text(v, R.id.dlr_map_navi_route).startsWith("全程约"));
	}
}
