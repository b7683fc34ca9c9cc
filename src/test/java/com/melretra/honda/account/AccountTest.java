/*
 * Drives the account screens end to end under Robolectric against the router that AppTestBase
 * starts: login, registration, password reset, the person tab, profile editing with avatar
 * cropping, and points exchange. Every test builds the home screen through home(), which keeps its
 * controller in the main field, then opens LoginActivity from the person tab's header button.
 * logIn hands the login's RESULT_OK back to the home screen. Screens are driven by setting
 * TextView text by id and clicking. settle() gives the background tasks and the router time to
 * answer before toasts or views are read.
 */
package com.melretra.honda.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melretra.honda.AppTestBase;
import com.melretra.honda.db.R;
import com.melretra.honda.ui.LoginActivity;
import com.melretra.honda.ui.MainFragmentActivity;
import com.melretra.honda.ui.PersonInfoModifyActivity;
import com.melretra.honda.ui.SplashActivity;
import com.melretra.honda.ui.point.PointLoginActivity;
import com.melretra.honda.ui.point.PointPersonActivity;
import com.melretra.honda.utils.DfnappConfig;
import com.szlanyou.common.log.LogConfig;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {
	/**
	 * Controller of the home screen that home() last built. It is kept so
	 * mallThenReloginThenLogout can run pause().resume() on that same instance, which a bare
	 * Activity reference cannot do.
	 */
	private ActivityController<MainFragmentActivity> main;

	@Test
	public void loginRefusedThenAcceptedAndStaffToTheMall() {
		// home(false) skips the splash, so system values such as plate prefixes are not synced;
		// login does not need them.
		MainFragmentActivity home = home(false);
		LoginActivity login = loginScreen(home);
		type(login, R.id.fragment_login_tel, "13800000001");
		login.findViewById(R.id.fragment_login_loginBtn).performClick();
		// The phone is filled but the password is empty, and this toast is read with no settle, so
		// it appears during the click itself.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.fragment_login_pwd, "000000");
		login.findViewById(R.id.fragment_login_loginBtn).performClick();
		// A wrong password does go to the router, so its error toast is only read after settle has
		// let the task and the answer run.
		settle(1000);
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(app().isLogin());
		logIn(home, login, "13800000001", "123456");
		// USER_INFO_NO is read from the decrypted login info that the app stored after the
		// accepted login.
		assertEquals("1001", app().getDecryUserLoginInfo().get("USER_INFO_NO"));
		assertEquals("注销", text(person(home).findViewById(R.id.header_layout_rightview_title)));
		// the next login screen offers the remembered account; a "WD" account goes to the points mall
		LoginActivity again = start(LoginActivity.class, null);
		// Clearing the phone field first means the number checked after the pick can only have
		// come from the dropdown.
		type(again, R.id.fragment_login_tel, "");
		again.findViewById(R.id.fragment_login_xiala_layout).performClick();
		// The dropdown is a popup window whose content view holds the ListView of remembered
		// accounts as its first child. Clicking row 0 copies that account into the phone field.
		ListView accounts = (ListView) ((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(0);
		accounts.performItemClick(accounts, 0, 0);
		assertEquals("13800000001", text(again.findViewById(R.id.fragment_login_tel)));
		type(again, R.id.fragment_login_tel, "WD0001");
		type(again, R.id.fragment_login_pwd, "123456");
		again.findViewById(R.id.fragment_login_loginBtn).performClick();
		settle(1000);
		// Only the started intent is checked; the points screen itself is not brought up.
		assertEquals(PointPersonActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerThenLogin() throws Exception {
		MainFragmentActivity home = home(false);
		LoginActivity login = loginScreen(home);
		login.findViewById(R.id.fragment_login_registerBtn).performClick();
		// The register button's screen is taken with next(login) and filled by newPassword, which
		// also waits for it to finish.
		newPassword(next(login), "13900000009", "abc123");
		assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
		// Logging in with the new phone and password shows that the router kept the registered
		// account.
		logIn(home, loginScreen(home), "13900000009", "abc123");
	}

	@Test
	public void newPasswordThenLogin() throws Exception {
		MainFragmentActivity home = home(false);
		LoginActivity login = loginScreen(home);
		login.findViewById(R.id.fragment_login_losePwd).performClick();
		// The forgotten-password form uses the register form's view ids, so the same newPassword
		// helper drives both.
		newPassword(next(login), "13800000002", "xyz789");
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// Logging in with the new password shows that the router applied the change.
		logIn(home, login, "13800000002", "xyz789");
	}

	@Test
	public void mallThenReloginThenLogout() {
		MainFragmentActivity home = home(false);
		logIn(home, loginScreen(home), "13800000001", "123456");
		// a new person tab shows the new-push label, and the old one is removed
		Fragment oldTab = home.getSupportFragmentManager().findFragmentByTag("PersonFragment");
		// Switching to the main tab and back puts a new person fragment in place under the same
		// tag.
		home.findViewById(R.id.rb_main).performClick();
		home.findViewById(R.id.rb_person).performClick();
		settle(1000);
		assertEquals(View.VISIBLE, person(home).findViewById(R.id.personal_push_new_label).getVisibility());
		assertFalse(oldTab.isAdded());
		// the mall drops the owner's session; back on the tab the owner is logged in again
		person(home).findViewById(R.id.personal_point_layout).performClick();
		assertEquals(PointLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Opening the mall leaves the stored userid as an empty string in the app config.
		assertEquals("", DfnappConfig.getAppConfig(home).get("userid"));
		// Pausing and resuming the same controller runs the home screen's resume path, after which
		// the userid reads U1001 again.
		main.pause().resume();
		settle(1000);
		assertEquals("U1001", DfnappConfig.getAppConfig(home).get("userid"));
		person(home).findViewById(R.id.header_layout_rightview_container).performClick();
		// In the logged-in state the header button asks in a dialog first; only the confirm click
		// logs out.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		assertFalse(app().isLogin());
		assertEquals("登录", text(person(home).findViewById(R.id.header_layout_rightview_title)));
	}

	@Test
	public void profileEditReadBack() throws Exception {
		// home(true) runs the splash first, so the synced plate prefixes are there for the edit
		// screen's spinner check below.
		MainFragmentActivity home = home(true);
		logIn(home, loginScreen(home), "13800000001", "123456");
		person(home).findViewById(R.id.personal_layout).performClick();
		settle(1000);
		// Read after settle, because the info fragment fills in its values from the router's
		// answers.
		View info = home.getSupportFragmentManager().findFragmentByTag("PersonInfoFragment").getView();
		// 120 seeded + 5 for the sign-in that the login made, which the calendar counts
		assertEquals("积分:125", text(info.findViewById(R.id.fragment_personinfo_point)));
		assertEquals("1", text(info.findViewById(R.id.fragment_personinfo_count)));
		info.findViewById(R.id.header_layout_rightview_container).performClick();
		Activity edit = next(home);
		// The first plate-prefix spinner shows 粤, matching the stored CAR_NO 粤A12345 that is
		// checked below.
		assertEquals("粤", text(edit.findViewById(R.id.register_spinner_frist)));
		type(edit, R.id.register_email_ed, "new@example.com");
		edit.findViewById(R.id.register_send_code).performClick();
		settle(1000);
		// smsCode reads the code from the activity's randomCode field, since no SMS reaches a
		// phone in the test.
		type(edit, R.id.register_code_ed, smsCode(edit));
		edit.findViewById(R.id.register_btn).performClick();
		settle(1000);
		assertEquals("个人资料修改成功", ShadowToast.getTextOfLatestToast());
		// A newly started edit screen shows the email was saved, not just left in the old form.
		Activity again = start(PersonInfoModifyActivity.class, null);
		assertEquals("new@example.com", text(again.findViewById(R.id.register_email_ed)));
		assertEquals("粤A12345", app().getDecryUserLoginInfo().get("CAR_NO"));
		// avatar: from the gallery, cropped by the second of two crop apps in the chooser
		again.findViewById(R.id.takepic_img).performClick();
		// In this photo dialog the cancel_btn button is the gallery choice; its pick intent is
		// read from the started activities next.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
		Intent pick = shadowOf(again).getNextStartedActivity();
		for (String app : new String[] { "a", "b" }) {
			ResolveInfo r = new ResolveInfo();
			r.activityInfo = new ActivityInfo();
			r.activityInfo.packageName = r.activityInfo.name = "crop." + app;
			r.activityInfo.applicationInfo = app().getApplicationInfo();
			shadowOf(again.getPackageManager()).addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setType("image/*"), r);
		}
		// Returning a file Uri as the gallery result makes the app look for crop apps and show the
		// chooser dialog.
		shadowOf(again).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/p.jpg"))));
		ListView apps = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(2, apps.getAdapter().getCount());
		// Position 1 is crop.b, whose activity name becomes the component class of the crop
		// intent.
		apps.performItemClick(apps, 1, 1);
		Intent crop = shadowOf(again).getNextStartedActivity();
		assertEquals("crop.b", crop.getComponent().getClassName());
		// The crop result carries an 8x8 bitmap in the data extra. The app is expected to write it
		// as avatar_1001.jpg under LogConfig.DIR_PATH, with 1001 being the user number.
		shadowOf(again).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		assertTrue(new File(LogConfig.DIR_PATH, "avatar_1001.jpg").isFile());
	}

	@Test
	public void exchangeLowersPointsAndTooFewIsRefused() {
		MainFragmentActivity home = home(true);
		logIn(home, loginScreen(home), "13800000001", "123456");
		person(home).findViewById(R.id.personal_layout).performClick();
		settle(1000);
		home.getSupportFragmentManager().findFragmentByTag("PersonInfoFragment").getView()
				.findViewById(R.id.fragment_personinfo_point_exchange).performClick();
		settle(1000);
		View ex = home.getSupportFragmentManager().findFragmentByTag("PointExchangeFragment").getView();
		// The balance is the same 125 as in profileEditReadBack. The header text uses an ASCII
		// colon and space here but a full-width colon after the exchange, and both are matched
		// exactly.
		assertEquals("剩余: 125积分", text(ex.findViewById(R.id.header_layout_rightview_title)));
		ListView list = (ListView) ex.findViewById(R.id.listView);
		assertEquals(3, list.getAdapter().getCount());
		exchangeButton(list, 2).performClick(); // 500 points
		// The refusal is read with no settle, so it comes without waiting for the router.
		assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
		exchangeButton(list, 0).performClick(); // 30 points: the rules dialog, then the confirmation
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		settle(1000);
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		// 125 minus the 30-point product leaves 95.
		assertEquals("剩余：95积分", text(ex.findViewById(R.id.header_layout_rightview_title)));
		ex.findViewById(R.id.exchange_history).performClick();
		settle(1000);
		// The history switch reuses the same ListView, which now holds two records.
		assertEquals(2, list.getAdapter().getCount());
		ex.findViewById(R.id.exchange_rule).performClick();
		// The rule tab loads HTML into the WebView through loadDataWithBaseURL; only its mention
		// of 积分 is checked.
		assertTrue(shadowOf((WebView) ex.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("积分"));
	}

	/** The home screen's person tab; synced = after the splash has synced the system values (plate prefixes, rules). */
	private MainFragmentActivity home(boolean synced) {
		// The splash's next screen is dropped from the started-activity queue, so later reads of
		// started activities see only what the test itself opens.
		if (synced) {
			SplashActivity splash = start(SplashActivity.class, null);
			settle(3000);
			shadowOf(splash).clearNextStartedActivities();
		}
		// The home screen is built directly instead of being taken from the splash, and main keeps
		// its controller.
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		// Every caller begins on the person tab that this click selects.
		main.get().findViewById(R.id.rb_person).performClick();
		settle(500);
		return main.get();
	}

	private static View person(MainFragmentActivity home) {
		return home.getSupportFragmentManager().findFragmentByTag("PersonFragment").getView();
	}

	private static LoginActivity loginScreen(MainFragmentActivity home) {
		// When logged out, the person tab's header button opens LoginActivity, taken here as the
		// home screen's next started activity.
		person(home).findViewById(R.id.header_layout_rightview_container).performClick();
		return (LoginActivity) next(home);
	}

	/** Logs in on the screen that the person tab opened, and hands its result back to the tab. */
	private void logIn(MainFragmentActivity home, LoginActivity login, String phone, String pwd) {
		type(login, R.id.fragment_login_tel, phone);
		type(login, R.id.fragment_login_pwd, pwd);
		login.findViewById(R.id.fragment_login_loginBtn).performClick();
		settle(1000);
		assertTrue(app().isLogin());
		// receiveResult passes RESULT_OK for a LoginActivity intent to the home screen's
		// onActivityResult, since the login screen was built as a separate activity.
		shadowOf(home).receiveResult(new Intent(home, LoginActivity.class), Activity.RESULT_OK, null);
	}

	/** The register / forgotten-password form: phone, the SMS code, a password twice. */
	private static void newPassword(Activity form, String phone, String pwd) throws Exception {
		type(form, R.id.register_tel_ed, phone);
		form.findViewById(R.id.register_send_code).performClick();
		settle(1000);
		type(form, R.id.register_code_ed, smsCode(form));
		type(form, R.id.register_settingPwd_ed, pwd);
		type(form, R.id.register_rePwd_ed, pwd);
		form.findViewById(R.id.register_btn).performClick();
		settle(1000);
		// The form finishes itself on success; had it stayed open, this assertion fails the test.
		assertTrue(form.isFinishing());
	}

	private static View exchangeButton(ListView list, int row) {
		// A fresh row view is built through getView, so the click goes to a button made by the
		// adapter and not one on the screen.
		return list.getAdapter().getView(row, null, list).findViewById(R.id.item_point_product_exchange_img);
	}

	/** The SMS code that the screen had the router send (the phone's part). */
	private static String smsCode(Activity a) throws Exception {
		// getDeclaredField finds only fields declared on the activity's own class, not inherited
		// ones.
		java.lang.reflect.Field f = a.getClass().getDeclaredField("randomCode");
		f.setAccessible(true);
		return (String) f.get(a);
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
