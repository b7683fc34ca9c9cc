package com.melretra.honda.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.melretra.honda.AppTestBase;
import com.melretra.honda.async.LoginAsyncTask;
import com.melretra.honda.db.R;
import com.melretra.honda.type.UserInfo;
import com.melretra.honda.ui.LoginActivity;
import com.melretra.honda.ui.point.PointAddComitActvity;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The rules the jobs rest on: form checks, the kept config, task delivery, the dialog's confirm. */
public class SharedRulesTest extends AppTestBase {

	@Test
	public void loginAndAddressFormChecks() {
		assertTrue(StringUtils.phoneCheck("13800000001"));
		assertFalse(StringUtils.phoneCheck("12800000001"));
		assertFalse(StringUtils.phoneCheck("1380000000"));
		assertTrue(StringUtils.passwordCheck("abc123"));
		assertFalse(StringUtils.passwordCheck("12345"));
		assertFalse(StringUtils.passwordCheck("abc!23"));
		assertFalse(StringUtils.passwordCheck("12345678901234567"));
		assertTrue(StringUtils.zipCodeCheck("430000"));
		assertFalse(StringUtils.zipCodeCheck("43000a"));
		assertTrue(StringUtils.isCheckFiveCarNo("A1234"));
		assertFalse(StringUtils.isCheckFiveCarNo("A123"));
		assertTrue(StringUtils.isCheckCarNo("A12"));
		assertFalse(StringUtils.isCheckCarNo("A1#"));
	}

	@Test
	public void configSurvivesRestart() {
		DfnappConfig.getAppConfig(app()).set("EAP_USERNAME", "13800000001");
		app().onCreate();
		assertEquals("13800000001", DfnappConfig.getAppConfig(app()).get("EAP_USERNAME"));
	}

	@Test
	public void taskPostsOnMainThread() {
		final Thread[] posted = new Thread[1];
		new LoginAsyncTask(app(), "13800000001", "123456") {
			@Override
			protected void onPostExecute(HashMap result) {
				posted[0] = Thread.currentThread();
				super.onPostExecute(result);
			}
		}.execute();
		for (int i = 0; i < 50 && posted[0] == null; i++) {
			settle(100);
		}
		assertEquals(Looper.getMainLooper().getThread(), posted[0]);
		assertEquals("U1001", UserInfo.getInstance(app()).getUserId());
		app().logOut(); // UserInfo outlives the test's application
	}

	@Test
	public void dialogConfirmRunsCallersListener() {
		PointAddComitActvity host = start(PointAddComitActvity.class, null);
		UIHelper.showNeedLoginDialog(host);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirm_btn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}
