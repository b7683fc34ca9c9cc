/*
 * Checks that confirming UIHelper's need-login dialog dismisses it and starts LoginActivity from
 * the host activity.
 */
package com.melretra.honda.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.melretra.honda.AppTestBase;
import com.melretra.honda.db.R;
import com.melretra.honda.ui.LoginActivity;
import com.melretra.honda.ui.point.PointAddComitActvity;
import com.melretra.honda.utils.UIHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The rules the jobs rest on: the dialog's confirm. */
public class SharedRulesTest extends AppTestBase {

	@Test
	public void dialogConfirmRunsCallersListener() {
		// PointAddComitActvity is used only as a host for the dialog.
		PointAddComitActvity host = start(PointAddComitActvity.class, null);
		UIHelper.showNeedLoginDialog(host);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirm_btn).performClick();
		assertFalse(dialog.isShowing());
		// The login start is read from the host's shadow after the click.
		assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}
