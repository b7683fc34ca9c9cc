// Stand-in for the maker's widget library (com.szlanyou.widget.app.BaseFragmentActivity, not available):
// the app's activity base, an ActionBarSherlock SherlockFragmentActivity. needNotificationToBack() is the
// hook the app overrides (it answers false, so Back behaves as usual and nothing here acts on it).
package com.szlanyou.widget.app;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.szlanyou.common.app.BaseApplication;

public abstract class BaseFragmentActivity extends SherlockFragmentActivity {

	public BaseApplication getBaseApplication() {
		return (BaseApplication) getApplication();
	}

	protected boolean needNotificationToBack() {
		return false;
	}
}
