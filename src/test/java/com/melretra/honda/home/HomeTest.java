/*
 * Drives the app under Robolectric from SplashActivity onward and checks each step against the
 * router's answers: the tables synced at first start, the guide pages, the home tiles and banner,
 * sign-in, check-in and the offer of a newer version. The splash and home helpers start the
 * splash, run the main looper, and return the activity it launched. Before that, home writes
 * isFirst=1, so the splash goes to MainFragmentActivity instead of GuideActivity. Dialogs are
 * found through ShadowDialog by a view id they contain, so a test that opens the same dialog twice
 * must clear or dismiss the old one first.
 */
package com.melretra.honda.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melretra.honda.AppTestBase;
import com.melretra.honda.db.CityDownloadHelper;
import com.melretra.honda.db.DlrDownloadHelper;
import com.melretra.honda.db.FileInfoDownloadHelper;
import com.melretra.honda.db.R;
import com.melretra.honda.db.SystemValueDownloadHelper;
import com.melretra.honda.service.UpgradeService;
import com.melretra.honda.ui.DetailActivity;
import com.melretra.honda.ui.GuideActivity;
import com.melretra.honda.ui.MainFragmentActivity;
import com.melretra.honda.ui.MapNaviRouteActivity;
import com.melretra.honda.ui.SplashActivity;
import com.melretra.honda.ui.point.PointPersonActivity;
import com.melretra.honda.utils.SharedPreferencesUtils;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.view.MyAdGallery;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs J1-J4: start, home, sign-in, check-in and the version check, from SplashActivity on. */
public class HomeTest extends AppTestBase {

	/**
	 * The splash is started with no intent, and the main looper runs for 5 s so the splash's timed
	 * hand-off fires. The offline test shows that nothing has started at 4 s and the next screen
	 * has started by 5 s. The result is whatever next from AppTestBase reports as started.
	 */
	private Activity splash() {
		SplashActivity splash = start(SplashActivity.class, null);
		settle(5000);
		return next(splash);
	}

	/**
	 * With isFirst set to "1" the splash treats the guide as seen. Without it the splash opens
	 * GuideActivity and the cast below throws ClassCastException. The extra 1.5 s lets the home
	 * screen's own start-up work answer before a test reads its views or dialogs.
	 */
	private MainFragmentActivity home() {
		SharedPreferencesUtils.writeString(app(), "isFirst", "isFirst", "1", 0);
		MainFragmentActivity home = (MainFragmentActivity) splash();
		settle(1500);
		return home;
	}

	/** The shown dialog holding a view with this id (the newest one). */
	private static Dialog dialogWith(int id) {
		// Every shown dialog is checked and found is overwritten on each match, so the last match
		// in ShadowDialog's list wins. When no showing dialog holds the id, the result is null and
		// the caller's next call throws NullPointerException.
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				found = d;
			}
		}
		return found;
	}

	/**
	 * Takes either a Dialog or an Activity; any other object fails the cast to Activity, and the
	 * found view must be a TextView.
	 */
	private static String text(Object dialogOrActivity, int id) {
		View v = dialogOrActivity instanceof Dialog ? ((Dialog) dialogOrActivity).findViewById(id)
				: ((Activity) dialogOrActivity).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/**
	 * Sends a down at x=200 and then moves at x=150 and x=100, all at y=100: a 100 px leftward
	 * drag with no up event. t is the down time, and the moves are stamped t+10 and t+20 ms.
	 */
	private static void drag(View v, long t) {
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
	}

	@Test
	public void firstStartSyncsTablesThenGuideOpensHome() {
		// With no isFirst flag the splash opens the guide, and by that point it has already filled
		// the local tables from the router.
		GuideActivity guide = (GuideActivity) splash();

		// Each helper reads back one table the splash filled. The counts and values asserted here
		// are the router's seeded rows, including the hotline that the home test later dials.
		assertEquals(2, new DlrDownloadHelper(app()).getDlrByCityCode("420100").size());
		assertEquals("420100", new CityDownloadHelper(app()).getCityCodeByProvinceCity("湖北省", "武汉市").get("CITY_CODE"));
		assertEquals(2, new FileInfoDownloadHelper(app()).getFileInfo("1", "2", "S01", "").size());
		assertEquals("400-555-0101", new SystemValueDownloadHelper(app()).getSystemValueByValueType("厂家热线").get(0).get("VALUE_NAME"));
		assertEquals(2, app().lvSignGift.size());

		// swipe to the last of the 4 pages, then on past it
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Jumps to the last page (index 3) without animation, so the drags below start from there.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3, false);
		drag(pager, 0);
		// The first drag is released with an up event at x=100, and no activity starts; one drag
		// past the last page is not enough.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 100, 0));
		assertNull(shadowOf(guide).getNextStartedActivity());
		// The second drag, starting at t=100 and never released, is what makes the guide start
		// MainFragmentActivity and store isFirst=1 so later starts skip the guide.
		drag(pager, 100);
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", SharedPreferencesUtils.getString(app(), "isFirst", "isFirst", "0", 0));
	}

	@Test
	public void splashWaitsOutAnOfflineStartAndOpensTheMallWhenAutoLogin() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline, so the splash skips the table sync
		// but still hands off on its timer.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = start(SplashActivity.class, null);
		// Main-looper time is advanced in two steps: nothing has started at 4 s, and the guide has
		// started after 5 s in total.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// The dealer table is still empty, which shows that no sync ran while offline.
		assertTrue(new DlrDownloadHelper(app()).isTableEmpty());

		// On a second start with the guide seen and AUTO_LOGIN set to "true", the splash opens
		// PointPersonActivity rather than the home screen.
		SharedPreferencesUtils.writeString(app(), "isFirst", "isFirst", "1", 0);
		SharedPreferencesUtils.writeString(app(), "AUTO_LOGIN", "AUTO_LOGIN", "true", 0);
		splash = start(SplashActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(PointPersonActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterStartShowsBannerNewDotsTilesAndHotline() {
		MainFragmentActivity home = home();
		MyAdGallery banner = (MyAdGallery) home.findViewById(R.id.adgallery);
		// The two banner rows give two gallery items and two indicator dots in ovalLayout.
		assertEquals(2, banner.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.ovalLayout)).getChildCount());
		// a row with TBD2 opens its link, one without opens its TBD5 html
		banner.performItemClick(null, 0, 0);
		// Row 0 carries a link, so the started intent's CONTENT is that link ending in
		// /files/notice.html. Row 1 has none and opens DetailActivity with its html text instead.
		assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("CONTENT").endsWith("/files/notice.html"));
		banner.performItemClick(null, 1, 1);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("CONTENT").contains("新车上市"));

		// The new-message dot on the dealer tile is visible before the dealer screen has been
		// opened.
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_dlr_new_msg).getVisibility());
		// tiles and screens are paired by index. The guide tile and the parts tile both show the
		// fragment tagged CarFragment, which differs only in the title it shows.
		int[] tiles = { R.id.main_message, R.id.main_dlr, R.id.main_guid, R.id.main_compons, R.id.main_knowledge };
		String[] screens = { "NewMessageFragment", "DlrFragment", "CarFragment", "CarFragment", "KnowledgeFragment" };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			settle(500);
			// The tag doubles as the failure message. back is pressed after each screen so the
			// next tile is tapped on the home screen itself.
			assertTrue(screens[i], home.getSupportFragmentManager().findFragmentByTag(screens[i]).isVisible());
			home.onBackPressed();
			settle(300);
		}
		// Opening the dealer screen hides the dot, and the dot is set INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.main_dlr_new_msg).getVisibility());
		home.findViewById(R.id.main_map).performClick();
		assertEquals(MapNaviRouteActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The call tile opens a dialog. Its hotline row starts ACTION_CALL on the number synced
		// into the system value table ("厂家热线") at start.
		home.findViewById(R.id.main_call).performClick();
		settle(500);
		dialogWith(R.id.view_phone_ll_hot_phone).findViewById(R.id.view_phone_ll_hot_phone).performClick();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-555-0101", call.getDataString());

		// The first back press only shows the press-again toast; the second one finishes the
		// activity.
		home.onBackPressed();
		assertEquals(home.getString(R.string.click_back_again), ShadowToast.getTextOfLatestToast());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void signInFromHomeThenAlreadySignedBothWays() {
		MainFragmentActivity home = home();
		// not logged in: the sign-in dialog leads to the login screen
		dialogWith(R.id.sign_img).findViewById(R.id.confirm_btn).performClick();
		// next(home) is the login screen. Logging in with the seeded owner's number and password
		// also completes the pending sign-in, which the success toast confirms.
		Activity login = next(home);
		((TextView) login.findViewById(R.id.fragment_login_tel)).setText("13800000001");
		((TextView) login.findViewById(R.id.fragment_login_pwd)).setText("123456");
		login.findViewById(R.id.fragment_login_loginBtn).performClick();
		settle(2000);
		assertEquals(home.getString(R.string.signsuccessmessage), ShadowToast.getTextOfLatestToast());

		// signed today, as the app knows
		home.findViewById(R.id.main_sign).performClick();
		// CHECK_REC_DATE already holds today's date, so the app answers on its own with the
		// already-signed message and does not offer the sign-in dialog.
		assertEquals(home.getString(R.string.signmessage), text(dialogWith(R.id.dialog_message), R.id.dialog_message));
		dialogWith(R.id.dialog_message).dismiss();

		// a record from an earlier day: the app offers the sign-in, the router answers "already signed"
		HashMap<String, Object> user = app().getDecryUserLoginInfo();
		// Moves CHECK_REC_DATE back by 86,400,000 ms (one day), so the app no longer sees a
		// sign-in for today and shows the sign dialog again.
		user.put("CHECK_REC_DATE", StringUtils.dateToString(new Date(System.currentTimeMillis() - 86400000L)));
		app().setDecryUserLoginInfo(user);
		home.findViewById(R.id.main_sign).performClick();
		dialogWith(R.id.sign_img).findViewById(R.id.confirm_btn).performClick();
		settle(1500);
		assertEquals(home.getString(R.string.signmessage), text(dialogWith(R.id.dialog_message), R.id.dialog_message));
		// The router's already-signed answer also stores a new CHECK_REC_DATE. Only the first 10
		// characters of today's formatted date are compared, so the time of day does not matter.
		assertTrue(app().getDecryUserLoginInfo().get("CHECK_REC_DATE").toString().startsWith(StringUtils.dateToString(new Date()).substring(0, 10)));
	}

	@Test
	public void checkInSendsTheLocatedCityOnResume() {
		// setLocation from AppTestBase places the device in 广州. On resume, the home screen sends
		// that city and those coordinates with its check-in.
		setLocation(23.1291, 113.2644, "广东省", "广州市");
		home();
		// The request and the router's answer are both read back from log output: the first entry
		// logged under each of the two tags.
		String sent = ShadowLog.getLogsForTag("MainFragmentActivity").get(0).msg;
		assertTrue(sent, sent.contains("CITY=广州市") && sent.contains("LAT=23.1291") && sent.contains("LNG=113.2644"));
		String answer = ShadowLog.getLogsForTag("GetCheckInTask").get(0).msg;
		// The answer has to carry both codes that the router returns for this check-in; the whole
		// message is printed if the check fails.
		assertTrue(answer, answer.contains("\"errorCode\":\"0000\"") && answer.contains("\"businessErrorCode\":\"20010000\""));
	}

	@Test
	public void newerVersionOfferedDownloadedAndShownInAboutUs() throws Exception {
		MainFragmentActivity home = home();
		// The version offer is the newest dialog with a title view. It names version 1.2, while
		// the running app is 1.0, as About Us shows further down.
		Dialog offer = dialogWith(R.id.dialog_title);
		assertEquals(home.getString(R.string.version_update), text(offer, R.id.dialog_title));
		assertTrue(text(offer, R.id.dialog_message).startsWith(home.getString(R.string.version) + ":1.2"));
		// In this dialog, tapping cancel_btn is what starts the download. After 2 s the app starts
		// an install intent for the saved package.
		offer.findViewById(R.id.cancel_btn).performClick();
		settle(2000);
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved file has to match, byte for byte, the package the router serves from
		// stubs/router/files.
		assertArrayEquals(Files.readAllBytes(new File("stubs/router/files/app-update.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		home.findViewById(R.id.rb_person).performClick();
		settle(1000);
		home.findViewById(R.id.personal_aboutus_layout).performClick();
		settle(500);
		assertEquals(home.getString(R.string.current_version) + ":1.0", text(home, R.id.about_us_curr_version));
		assertEquals(home.getString(R.string.newest_version) + ":1.2", text(home, R.id.about_us_new_version));
		// Clearing ShadowDialog's list means dialogWith below can only find a dialog raised by the
		// About Us button, not the earlier offer that is still recorded.
		ShadowDialog.reset();
		home.findViewById(R.id.about_us_btn).performClick();
		settle(1000);
		assertNotNull(dialogWith(R.id.dialog_title));
	}

	@Test
	public void upgradeServiceFetchesThePackageThroughUpdateManager() {
		// UpgradeService is started directly, with flags 0 and start id 1. It downloads the
		// package and starts the install from the application, so the intent is read from app()
		// rather than from an activity.
		Robolectric.buildService(UpgradeService.class).create().startCommand(0, 1);
		settle(2000);
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("app-update.apk"));
		// Length above zero shows the package was actually written, not just named.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}
}
