// Stand-in for the maker's common library (com.szlanyou.common.app.BaseApplication, not available):
// the Application base; gives the device token to DataManager and leaves the app to name its device
// type, icon, name, database and message service.
package com.szlanyou.common.app;

import android.app.Activity;
import android.app.Application;

import com.szlanyou.common.data.DataManager;
import com.szlanyou.common.enums.DeviceType;
import com.szlanyou.common.gcm.BaseMessageService;
import com.szlanyou.common.mobile.MobileUtil;
import com.szlanyou.common.sql.SQLiteCreator;
import com.szlanyou.common.sql.SQLiteHelper;
import com.szlanyou.common.sql.SQLiteUpdater;

public abstract class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		String deviceId = MobileUtil.getDeviceId(this);
		DataManager.getInstance().setDeviceToken(deviceId != null ? deviceId : "");
	}

	/** The signed-in user's id and display text; nothing here reads them back, so nothing is kept. */
	public void setUserId(String userId) {
	}

	public void setUserText(String userText) {
	}

	public abstract DeviceType getDeviceType();

	public abstract int getIcon();

	public abstract String getName();

	public abstract SQLiteCreator getSQLiteCreator();

	/** The database every helper opens. */
	public abstract SQLiteHelper getSQLiteHelper();

	public abstract SQLiteUpdater getSQLiteUpdater();

	public abstract Class<? extends BaseMessageService> getMessageServiceClass();

	/** Hook: an activity tells the application it started; nothing kept here. */
	public void addActivity(Activity activity) {
	}

	/** Hook: restore state for an activity recreated after the process was killed; nothing kept here. */
	public void restoreData(Activity activity) {
	}

	/** Hook: called before the application exits; nothing to release here. */
	protected <T> void onBeforeExit(T arg) {
	}
}
