package com.melretra.honda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import router.RouterStandIn;

/**
 * Runs the app as it starts (DfnApplication from the manifest) against a fresh router stand-in on 127.0.0.1.
 * The router's port is reserved by the build and handed to the app through the router.ip / router.port setting
 * (surefire's system properties), so it is set before the application is created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected RouterStandIn router;

	@Before
	public void startRouter() throws Exception {
		router = new RouterStandIn();
		router.start(Integer.parseInt(System.getProperty("router.port")));
		setLocation(30.5447, 114.3026, "湖北省", "武汉市");
	}

	@After
	public void stopRouter() throws Exception {
		router.stop();
		// each test is a fresh process: drop the singletons that outlive Robolectric's new application
		for (Class<?> c : new Class<?>[] { com.melretra.honda.type.UserInfo.class,
				com.melretra.honda.type.point.PointUserInfo.class, com.szlanyou.common.update.UpdateManager.class,
				com.amap.api.navi.AMapNavi.class, com.szlanyou.common.sql.DatabaseHelper.class,
				com.melretra.honda.utils.TTSController.class }) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())
						&& !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		Thread.setDefaultUncaughtExceptionHandler(null); // the next application's CrashHandler starts from none
	}

	protected DfnApplication app() {
		return (DfnApplication) RuntimeEnvironment.getApplication();
	}

	/** The device's location fix, as the location stand-in reads it. */
	protected void setLocation(double lat, double lng, String province, String city) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		Bundle extras = new Bundle();
		extras.putString("province", province);
		extras.putString("city", city);
		l.setExtras(extras);
		LocationManager lm = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Lets background tasks and the router answer, running the main looper meanwhile. */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	/** The activity that a started one opened next, brought up for real. */
	protected static Activity next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			return start(cls, i);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
