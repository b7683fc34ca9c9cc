// Stand-in for the maker's widget library (com.szlanyou.widget.app.BaseFragmentActivity, not available):
// the app's activity base, an ActionBarSherlock SherlockFragmentActivity. When needNotificationToBack()
// says so, Back from the task's only activity (e.g. one opened from a notification) opens the app's
// launcher activity instead of leaving the app.
package com.szlanyou.widget.app;

import android.content.Intent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.szlanyou.common.app.BaseApplication;

public abstract class BaseFragmentActivity extends SherlockFragmentActivity {

	public BaseApplication getBaseApplication() {
		return (BaseApplication) getApplication();
	}

	protected boolean needNotificationToBack() {
		return false;
	}

	@Override
	public void onBackPressed() {
		if (needNotificationToBack() && isTaskRoot()) {
			Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
			if (launch != null) {
				startActivity(launch);
			}
		}
		super.onBackPressed();
	}
}
