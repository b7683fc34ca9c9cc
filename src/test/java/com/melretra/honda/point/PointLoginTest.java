/*
 * Covers the mall login: WD0001 with password 123456 reaches an account centre showing the name,
 * 5000 points and gift classes with counts, the account is prefilled on the next login, and
 * confirming the back dialog returns to LoginActivity. A wrong password for WD0002 shows an error
 * and stays on the login screen.
 */
package com.melretra.honda.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melretra.honda.db.R;
import com.melretra.honda.ui.LoginActivity;
import com.melretra.honda.ui.point.PointLoginActivity;
import com.melretra.honda.ui.point.PointPersonActivity;

import org.junit.Test;

public class PointLoginTest extends PointTestBase {
	@Test
	public void staffLogsInSeesAccountCentreAndExits() {
		Activity person = login("WD0001");
		assertTrue(person instanceof PointPersonActivity);
		assertEquals("李员工", text(person, R.id.point_person_tv_name));
		assertEquals("5000分", text(person, R.id.point_person_point_tv));
		assertEquals("生活用品", text(row(adapter(person, R.id.point_gift_lv), 0), R.id.item_point_tv_name));
		assertEquals("(3)", text(row(adapter(person, R.id.point_gift_lv), 0), R.id.item_point_tv_count));

		// the account is remembered for the next login
		PointLoginActivity again = start(PointLoginActivity.class, null);
		assertEquals("WD0001", text(again, R.id.fragment_login_tel));

		// Back shows a confirm dialog; confirming it finishes the account centre and opens
		// LoginActivity.
		person.findViewById(R.id.header_ibtn_back).performClick();
		clickInDialog(R.id.confirm_btn);
		assertTrue(next(person) instanceof LoginActivity);
		assertTrue(person.isFinishing());
	}

	@Test
	public void wrongPasswordStaysOnLogin() {
		PointLoginActivity login = start(PointLoginActivity.class, null);
		type(login, R.id.fragment_login_tel, "WD0002");
		type(login, R.id.fragment_login_pwd, "654321");
		login.findViewById(R.id.fragment_login_loginBtn).performClick();
		done();
		assertEquals("手机号或密码错误", toast());
		// Only the error toast follows, so no next screen was started.
		assertNull(next(login));
	}
}
