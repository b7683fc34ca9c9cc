/*
 * Hosts the app's main screen, which stacks fragments in the R.id.fl frame and uses two checkboxes
 * as tabs for the home and person pages. addFragment adds or shows a fragment, hides the current
 * one and records newly added fragments in lastestFragments. backPressed uses that list to step
 * back, and with one or no entries it needs a second press within 2.5 seconds to finish. onCreate
 * also starts a version check when the network is up and requests AMap location updates, which
 * stop after 12 seconds without a fix, or on pause. Location fixes are copied into the application
 * object, and each onResume sends a check-in task built from them.
 */
package com.melretra.honda.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.async.GetCheckInTask;
import com.melretra.honda.async.GetVersionTask;
import com.melretra.honda.db.R;
import com.melretra.honda.fragment.GuideDAFragment;
import com.melretra.honda.fragment.GuideDAFragment1;
import com.melretra.honda.fragment.GuidePdfFragment;
import com.melretra.honda.fragment.GuideVideoFragment;
import com.melretra.honda.fragment.KnowledgeFragment;
import com.melretra.honda.fragment.MainFragment;
import com.melretra.honda.fragment.PersonFragment;
import com.melretra.honda.fragment.PushListFragment;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.SharedPreferencesUtils;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @todo 整个APP的UI框架
 * 
 */
public class MainFragmentActivity extends DfnBaseFragmentActivity implements AMapLocationListener, Runnable
{
	/**
	 * 类名
	 */
	private static final String TAG = "MainFragmentActivity";
	

	/**
	 * These fields are filled by ViewUtils.inject(this) in onCreate, so initViews and the tab
	 * listeners must not run before that call.
	 */
	@ViewInject(R.id.fl)
	private FrameLayout flFrameLayout;
	@ViewInject(R.id.rg_tabs)
	private LinearLayout rg_tabs;
	@ViewInject(R.id.rb_main)
	private CheckBox rb_main;
	@ViewInject(R.id.rb_person)
	private CheckBox rb_person;
	
	/**
	 * Holds fragments in the order addFragment first added them, and its last element is the one
	 * backPressed hides. Adding a MainFragment or PersonFragment empties it, so either becomes the
	 * root of a new history.
	 */
	private ArrayList<Fragment> lastestFragments;
	
	/**
	 * Holds the last fix from onLocationChanged(AMapLocation), and run() reads it to decide
	 * whether the 12-second timeout should stop location.
	 */
	private AMapLocation aMapLocation;
	/**
	 * Set in initLocaate and reset to null by stopLocation, so a second stop call does nothing.
	 */
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Used only to post this activity as the Runnable whose run() is the location timeout.
	 */
	protected Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragmentactivity_main);
		ViewUtils.inject(this);
		
		// The version check is queued before any view work, and it is skipped when offline.
		getVersion();
		initViews();
		
		// Only a notification launch with extra "1" and a logged-in user opens the push list. This
		// runs after initViews(), so the push list goes in front of the home fragment.
		if (StringUtils.getNoEmpty(getIntent().getStringExtra("notification")).equals("1") && application.isLogin())
		{
			addFragment(new PushListFragment());
		}
		
		initEvents();
		initLocaate();
	}
	
	private void initLocaate()
	{
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Requests "lbs" updates with the same argument order as Android's LocationManager: 20000
		// ms minimum time and 10000 minimum distance. Results arrive in
		// onLocationChanged(AMapLocation).
		aMapLocManager.requestLocationUpdates("lbs", 20000, 10000, this);
		// When run() fires and a fix has already been stored, updates keep running until onPause.
		handler.postDelayed(this, 1000 * 12);// 设置超过12秒还没有定位到就停止定位
	}
	
	private void getVersion()
	{
		// The application field may not be set yet, so it falls back to the DfnApplication
		// singleton.
		if (application == null)
		{
			application = (DfnApplication) DfnApplication.getInstance();
		}
		if (application.isNetworkConnected())
		{
			PackageInfo packageInfo;
			try
			{
				packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
				// The versionName string is what gets compared, not the numeric versionCode.
				String currVersionCode = packageInfo.versionName;
				
				GetVersionTask getVersionTask = new GetVersionTask(application, this, currVersionCode, false);
				this.putAsyncTask(getVersionTask);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// If the package lookup fails, only the stack trace is printed and no version task
				// is queued.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void initViews()
	{
		// The list is recreated here, so any history recorded before initViews is dropped.
		this.lastestFragments = new ArrayList<Fragment>();
		
		// addFragment begins its own transaction and overwrites this field before anything is
		// committed.
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.swip_in,
				R.anim.swip_in);
		// currentFragment is still null at this point, so nothing is hidden; the home page becomes
		// the only entry in the list.
		addFragment(MainFragment
				.getInstance(MainFragment.class.getSimpleName()));
		
		rb_main.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// A click on the tab that is already showing skips the fragment switch and only
				// resets the checkboxes.
				if(currentFragment != null && !currentFragment.getTag().equals(MainFragment.class.getSimpleName())){
					// If the returned instance is already added, addFragment only shows it; after
					// clearing, the list then stays empty.
					addFragment(MainFragment.getInstance(""), MainFragment.class.getSimpleName());
				}
				// The checkboxes sit in a LinearLayout, not a RadioGroup, so each listener has to
				// keep them mutually exclusive by hand.
				rb_main.setChecked(true);
				rb_person.setChecked(false);
			}
		});
		
		rb_person.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if(currentFragment != null && !currentFragment.getTag().equals(PersonFragment.class.getSimpleName())){
					// Any earlier PersonFragment is removed in its own transaction, so every
					// switch to this tab builds a fresh one.
					Fragment personFragment = getSupportFragmentManager().findFragmentByTag(PersonFragment.class.getSimpleName());
					if (personFragment != null) {
						getSupportFragmentManager().beginTransaction().remove(personFragment).commit();
					}
					addFragment(new PersonFragment(), PersonFragment.class.getSimpleName());
				}
				rb_person.setChecked(true);
				rb_main.setChecked(false);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Reads the stored user number and phone on every resume, so a login that happened while
		// paused is picked up.
		String userInfoNo=StringUtils.getNoEmpty(DfnappConfig.getAppConfig(MainFragmentActivity.this).get("CURRENTUSER_USER_INFO_NO"));
		String phone=StringUtils.getNoEmpty(DfnappConfig.getAppConfig(MainFragmentActivity.this).get("PHONE"));
		String city=DfnApplication.getInstance().city;
		// These coordinates come from the application object. On the first resume after onCreate
		// the asynchronous fix has usually not arrived, so earlier values are sent.
		double lat = DfnApplication.getInstance().latitude;
        double lng = DfnApplication.getInstance().longitude;
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("USER_INFO_NO", userInfoNo);
		params.put("PHONE", phone);
		params.put("CITY", StringUtils.getNoEmpty(city));
		// Coordinates are sent as strings through concatenation; for example, 30.5 becomes "30.5".
		params.put("LAT", lat+"");
		params.put("LNG", lng+"");
		Log.i(TAG, "params==="+params.toString());
		// A check-in task is queued on every resume, not only the first.
		this.putAsyncTask(new GetCheckInTask(application, MainFragmentActivity.this, params));
	}
	
	@Override
	protected void initEvents()
	{
	
	}
	
	/**
	 * fragment操作栈
	 */
	private FragmentTransaction fragmentTransaction;
	/**
	 * 当前fragment
	 */
	private Fragment currentFragment;
	
	/**
	 * 将即将打开的fragment保存到部管理栈中
	 */
	public void addFragment(Fragment fragment)
	{
		// A null fragment is ignored without changing the current fragment.
		if (fragment != null)
		{
			
			// The list is created lazily, so this overload also works before initViews.
			if (lastestFragments == null)
			{
				lastestFragments = new ArrayList<Fragment>();
			}
			
			fragmentTransaction = getSupportFragmentManager().beginTransaction();

			// The loop removes entries from the end down to index 0. Only the list is cleared; the
			// fragments stay in the FragmentManager, hidden.
			if(fragment instanceof MainFragment){
				for (int j = lastestFragments.size(); j >= 1; j--)
				{
					Fragment fragFragment = lastestFragments.get(j - 1);
					lastestFragments.remove(fragFragment);
				}
			}else if(fragment instanceof PersonFragment){
				for (int j = lastestFragments.size(); j >= 1; j--)
				{
					Fragment fragFragment = lastestFragments.get(j - 1);
					lastestFragments.remove(fragFragment);
				}
			}
			
			fragmentTransaction.setCustomAnimations(R.anim.swip_in,
					R.anim.swip_in);
			
			// A new fragment is tagged with its simple class name and pushed onto both the back
			// stack and the list. An already added fragment is only shown and is not pushed again.
			if (!fragment.isAdded())
			{
				fragmentTransaction.add(R.id.fl, fragment, fragment.getClass()
					.getSimpleName());
				fragmentTransaction.addToBackStack(null);
				lastestFragments.add(fragment);
			}
			else
			{
				fragmentTransaction.show(fragment);
			}
			// Hiding the previous fragment in the same transaction keeps exactly one fragment
			// visible in the frame.
			if (currentFragment != null)
			{
				fragmentTransaction.hide(currentFragment);
			}
			fragmentTransaction.commit();
			// commit() is asynchronous, but currentFragment changes at once, so the next call
			// hides the right fragment.
			currentFragment = fragment;
		}
	}
	
	/**
	 * Same flow as the public overload but with the caller's tag, which the tab listeners compare
	 * against. It needs a non-null fragment and an existing list, because it has neither check.
	 */
	private void addFragment(Fragment fragment,String tag)
	{
		
			fragmentTransaction = getSupportFragmentManager().beginTransaction();

			if(fragment instanceof MainFragment){
				for (int j = lastestFragments.size(); j >= 1; j--)
				{
					Fragment fragFragment = lastestFragments.get(j - 1);
					lastestFragments.remove(fragFragment);
				}
			}else if(fragment instanceof PersonFragment){
				for (int j = lastestFragments.size(); j >= 1; j--)
				{
					Fragment fragFragment = lastestFragments.get(j - 1);
					lastestFragments.remove(fragFragment);
				}
			}
			
			fragmentTransaction.setCustomAnimations(R.anim.swip_in,
					R.anim.swip_in);
			
			if (!fragment.isAdded())
			{
				fragmentTransaction.add(R.id.fl, fragment,tag);
				fragmentTransaction.addToBackStack(null);
				lastestFragments.add(fragment);
			}
			else
			{
				fragmentTransaction.show(fragment);
			}
			if (currentFragment != null)
			{
				fragmentTransaction.hide(currentFragment);
			}
			fragmentTransaction.commit();
			currentFragment = fragment;
	}
	
	/**
	 * 后退事件响应
	 */
	public void backPressed()
	{
		// Example: with the list [Main, A, B], B is removed and hidden, A is shown and becomes
		// current. With one entry or none, the exit branch runs.
		if (lastestFragments != null && lastestFragments.size() > 1)
		{
			// 取出当前页面
			int size = lastestFragments.size() - 1;
			Fragment fragment = lastestFragments.get(size);
			lastestFragments.remove(fragment);
			
			// 取出需要显示的页面
			Fragment fragmentLast = lastestFragments
				.get(lastestFragments.size() - 1);
			
			fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.swip_in,
					R.anim.swip_in);
			fragmentTransaction.hide(fragment).show(fragmentLast);
			fragmentTransaction.commit();
			currentFragment = fragmentLast;
		}
		else
		{
			long currentTime = System.currentTimeMillis();
			// lasteFinished starts at 0, so the first press always shows the toast; a second press
			// within 2500 ms finishes the activity.
			if (currentTime - lasteFinished < 2500)
			{
				 finish();
			}
			else
			{
				UIHelper.showToast(MainFragmentActivity.this, R.string.click_back_again);
			}
			// The time is stored on both paths, so every press restarts the 2.5-second window.
			lasteFinished = currentTime;
		}
	}
	
	/**
	 * 上次退出的时间，用于判断是否退出。时差小于2.5秒时，退出程序。
	 */
	private long lasteFinished;
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		((DfnApplication) DfnApplication.getInstance()).exit();
	}
	
	@Override
	public void onBackPressed()
	{
		// For these five fragment types the press goes only to isStillLoading(), with its result
		// ignored, and the list-based back step never runs.
		if(currentFragment instanceof GuideDAFragment1){
			((GuideDAFragment1)currentFragment).isStillLoading();
		}else if(currentFragment instanceof GuideDAFragment){
			((GuideDAFragment)currentFragment).isStillLoading();
		}else if(currentFragment instanceof GuideVideoFragment){
			((GuideVideoFragment)currentFragment).isStillLoading();
		}else if(currentFragment instanceof GuidePdfFragment){
			((GuidePdfFragment)currentFragment).isStillLoading();
		}else if(currentFragment instanceof KnowledgeFragment){
			((KnowledgeFragment)currentFragment).isStillLoading();
		}
		else{
			this.backPressed();
		}
	}
	
	private void stopLocation()
	    {
	        // 停止定位
	        if (aMapLocManager != null)
	        {
	            // The listener is removed before the proxy is destroyed, and the field is then
	            // cleared so a later stop from run() or onPause is a no-op.
	            aMapLocManager.removeUpdates(this);
	            aMapLocManager.destory();
	        }
	        aMapLocManager = null;
	    }
	
	@Override
    protected void onPause()
    {
        super.onPause();
        // Updates are not requested again in onResume; only onCreate calls initLocaate.
        stopLocation();
    }
    
    /**
     * The Android LocationListener callbacks do nothing; only the AMapLocation overload below does
     * any work.
     */
    @Override
	public void onLocationChanged(Location arg0)
	{
		
	}
	
	@Override
	public void onProviderDisabled(String arg0)
	{
		
	}
	
	@Override
	public void onProviderEnabled(String arg0)
	{
		
	}
	
	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2)
	{
		
	}
	
	@Override
	public void run()
	{
		// Location stops here only if no fix has arrived within the 12 seconds.
		if (aMapLocation == null)
		{
			stopLocation();// 销毁掉定位
		}
	}
    
    /**
     * A null location is ignored. Otherwise the fix, coordinates, city and fix time go into the
     * application object read by onResume, and province and city are written to the "LOCATION"
     * preferences.
     */
    @Override
	public void onLocationChanged(AMapLocation location)
	{
		if (location != null)
		{
			this.aMapLocation = location;
			DfnApplication.getInstance().aMapLocation = this.aMapLocation;
			
			String province = location.getProvince();// 省名
			String city = location.getCity();// 城市名
			DfnApplication.getInstance().latitude=location.getLatitude();
			DfnApplication.getInstance().longitude=location.getLongitude();
			DfnApplication.getInstance().city = city;
			DfnApplication.getInstance().locatedTime = System.currentTimeMillis();
			
			// 存储位置信息
			SharedPreferencesUtils.writeString(MainFragmentActivity.this, "LOCATION", "PROVINCE", province, 0);
			SharedPreferencesUtils.writeString(MainFragmentActivity.this, "LOCATION", "CITY", city, 0);
		}
	}
}
