/*
 * Sets up the whole app when its process starts and then serves as a process-wide holder for
 * shared state and helpers. onCreate sets logging limits, creates the app's root folder on
 * external storage, writes the router address into the app config, prepares cipher keys, installs
 * the crash handler only when a network is up, and configures the image loader. Login and car
 * details are stored in UserInfo as AES-encrypted JSON, using the key from
 * cipherKeyGeneraterHelper for both the encrypt and decrypt methods. A list of registered
 * activities supports finishing screens by class name, and serializable objects can be cached in
 * private app files. Most methods depend on onCreate having run first, because it sets mInstance
 * and cipherKeyGeneraterHelper.
 */
package com.melretra.honda;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amap.api.location.AMapLocation;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.szlanyou.common.app.BaseApplication;
import com.szlanyou.common.cipher.AESCipher;
import com.szlanyou.common.cipher.BaseCipher;
import com.szlanyou.common.data.DataManager;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.enums.CipherType;
import com.szlanyou.common.enums.DeviceType;
import com.szlanyou.common.file.FileManager;
import com.szlanyou.common.gcm.BaseMessageService;
import com.szlanyou.common.log.LogConfig;
import com.szlanyou.common.log.LogLevel;
import com.szlanyou.common.log.Logger;
import com.szlanyou.common.sql.DatabaseHelper;
import com.szlanyou.common.sql.SQLiteCreator;
import com.szlanyou.common.sql.SQLiteHelper;
import com.szlanyou.common.sql.SQLiteUpdater;
import com.szlanyou.common.util.FileUtil;
import com.melretra.honda.db.DatabaseCreator;
import com.melretra.honda.db.DatabaseUpdater002;
import com.melretra.honda.db.R;
import com.melretra.honda.service.HDappGCMService;
import com.melretra.honda.type.UserInfo;
import com.melretra.honda.type.point.PointUserInfo;
import com.melretra.honda.utils.CipherKeyGeneraterHelper;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.DfnappDatas;
import com.melretra.honda.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**********************************************************
 * @文件名称：DfnApplication.java
 * @文件描述：Application扩展类
 ***********************************************************/
public class DfnApplication extends BaseApplication {
	
	/** Tag名称 */
	private static final String TAG = "DfnApplication";
	/** 本类对象 */
	private static DfnApplication mInstance = null;
	/** 密钥生成帮助类 */
	private CipherKeyGeneraterHelper cipherKeyGeneraterHelper = null;
	/** 用户是否是会员的标示 */
	private boolean member = false;
	/**
	 * Screen size in whatever units callers pass to the setters; both stay 0 until they are set.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Fetched from the system on the first call to getDownloadManager and reused after that.
	 */
	private DownloadManager downloadManager;
	/**
	 * Holds every activity passed to addActivity; removeActivity, isShowingActivity and exit all
	 * work from this list.
	 */
	private ArrayList<Activity> activities = new ArrayList<Activity>();

	/**
	 * Location fields are public and are not written anywhere in this class, so other code fills
	 * them in.
	 */
	public long locatedTime;
	public String city;
	public AMapLocation aMapLocation;
	public double latitude;
	public double longitude;
	//首页
	public ArrayList<HashMap<String, Object>> lvMainPage;
	/**
	 * The home-page fields start as null, while the sign-in fields below start as empty
	 * collections.
	 */
	public HashMap<String, Object> newMainData;
	public ArrayList<HashMap<String, String>> giftTypesList;
	
	//签到
	public HashMap<String, Object> newSignGiftData = new HashMap<String, Object>();
	public ArrayList<HashMap<String, Object>> lvSignGift = new ArrayList<HashMap<String, Object>>();
	/** 签到标记：判断当前是否签到过 */
	public boolean isMarked = false;
	
	/**
	 * (非 Javadoc)
	 * <p>Title: onCreate</p>
	 * <p>Description: </p>
	 */
	@Override
	public void onCreate(){
		// mInstance is set only after this call returns, so getInstance still returns null while
		// the base class's onCreate is running.
		super.onCreate();
		/** 设置全局变量 */
		mInstance = this;
		
		/** 日志配置 */
		LogConfig.LOWEST_LEVEL = LogLevel.E;
		// Logs and app data use the same folder, the external storage directory plus the English
		// app name from getName.
		LogConfig.DIR_PATH = FileUtil.getSDCardDir() + File.separator
				+ getName();
		// 1024 * 1024 = 1048576 bytes per log file, with at most 50 files kept for 7 days.
		LogConfig.FILE_MAX_SIZE = 1024 * 1024;
		LogConfig.FILE_MAX_NUMBER = 50;
		LogConfig.FILE_SAVE_DAYS = 7;
		
		/** 初始化文件路径 */
		DfnappDatas.ROOT_PATH = FileUtil.getSDCardDir() + File.separator
				+ getName();
		// mkdirs also creates any missing parent folders; initImageLoader later puts its cache
		// folder under this root.
		File root = new File(DfnappDatas.ROOT_PATH);
		if (!root.exists()){
			root.mkdirs();
		}
		
		/** 设置APP配置信息 */
		DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(this);
		// These values are written on every start, so FIRSTAPP is set back to "true" and the
		// router address reflects the current system properties each time.
		Properties dfnapp_net_properties = new Properties();
		dfnapp_net_properties.setProperty("ROUTER_IP", routerIp());
		dfnapp_net_properties.setProperty("ROUTER_PORT", routerPort());
		dfnapp_net_properties.setProperty("FIRSTAPP", "true");
		dfnappConfig.set(dfnapp_net_properties);
		
		//初始化加密所需要的密钥公钥
		cipherKeyGeneraterHelper = new CipherKeyGeneraterHelper(this);
		// Keys must exist before any of the setDecry or getDecry methods ask the helper for the
		// AES key; the same helper object is reused by those later calls after close.
		cipherKeyGeneraterHelper.initKeys();
		cipherKeyGeneraterHelper.close();
		
		// The crash handler is installed only if a network is connected or connecting at launch;
		// otherwise uncaught exceptions are handled as they would be without it.
		boolean isNetworkConn = isNetworkConnected();
		if(isNetworkConn) { // 有网络的情况下，使用CrashHandler
			//捕获异常报告bug
			CrashHandler crashHandler = CrashHandler.getInstance();  
			crashHandler.init(getApplicationContext());
		}
		
		/** 初始化Iamge Loader */
		initImageLoader();
		
	}
	
	/**
	 * @Fun getInstance
	 * @return mInstance 本类对象
	 * @Desc 系统获取Application对象的方法
	 */
	public static DfnApplication getInstance() {
		// Returns null until onCreate has run.
		return mInstance;
	}

	/** The router address: one setting (System properties router.ip / router.port), defaulting to the code's values. */
	public static String routerIp() {
		// System.getProperty returns the given default when the property is not set, so a
		// router.ip or router.port property can change the address without changing the code.
		return System.getProperty("router.ip", "203.0.113.10");
	}

	public static String routerPort() {
		return System.getProperty("router.port", "8001");
	}
	
	/**
	 * @Fun isNetworkConnected
	 * @return
	 */ 
	public boolean isNetworkConnected() {  
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
		// getActiveNetworkInfo returns null when there is no active network, which the null check
		// turns into false.
		NetworkInfo ni = cm.getActiveNetworkInfo();  
		// A network that is still connecting also counts as connected.
		return ni != null && ni.isConnectedOrConnecting();  
	} 
	
	/**
	 * 判断是否是wifi.
	 * 
	 * @return 如果是返回true, 反之返回false.
	 */
	public boolean isWifiNetWork() {
		boolean result = false;
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if(info != null) {
			// Only the Wi-Fi type gives true; mobile or other types, or no active network, give
			// false.
			result = (info.getType() == ConnectivityManager.TYPE_WIFI) ? true : false;
		}
		
		return result;
	}
	
	
	public boolean isLogin() {
		UserInfo userInfo = UserInfo.getInstance(this);
		String vin = userInfo.getUserId();
		// A user counts as logged in when the stored user id is non-null, non-empty and not the
		// literal text "null".
		return vin != null && !"".equals(vin) && !"null".equals(vin);
	}
	
	/**
	 * Clears the server URLs, the DataManager user id and dynamic key, the base-class user fields,
	 * two config entries and every UserInfo field shown, with numeric fields set to 0; it does not
	 * finish any activities, which exit does.
	 */
	public void logOut() {
		FileManager.getInstance(this).setDownloadServiceUrl("");
		FileManager.getInstance(this).setUploadServiceUrl("");
		DataManager.getInstance().setUserId("");
		DataManager.getInstance().setDynamicKey("");
		setUserId("");
		setUserText("");
		DfnappConfig dfnappConfig = DfnappConfig.getAppConfig(this);
		dfnappConfig.set("userid", "");
		dfnappConfig.set("EAP_LOGINPAGAM", "");
		
		UserInfo userinfo = UserInfo.getInstance(this);
		userinfo.setVin("");
		userinfo.setIcCardNo("");
		userinfo.setCustName("");
		userinfo.setIsMember(0);
		userinfo.setUserLoginEncryInfo("");
		userinfo.setUserCarFullEncryInfo("");
		userinfo.setUserId("");
		userinfo.setUploadfileservice("");
		userinfo.setDownloadfileservice("");
		userinfo.setDynamickey("");
		userinfo.setUsertype(0);
		userinfo.setOrganization("");
		userinfo.setUsernickname("");
		userinfo.setUserInfoNo("");
		userinfo.setCarNo("");
		userinfo.setCarShelfNo("");
		userinfo.setPhone("");
		userinfo.setEmail("");
		userinfo.setUserPoint("");
		userinfo.setCheckRecDate("");
	}
	
	public void setDecryUserLoginInfo(HashMap userinfo) {
		try {
			ObjectMapper mapper = new ObjectMapper();
			// Jackson serializes the map to JSON before AES encryption; getDecryUserLoginInfo
			// reverses both steps with the same key.
			String jsonStr = mapper.writeValueAsString(userinfo);
			String key = cipherKeyGeneraterHelper.getKey(CipherType.AES.value(), CipherType.AES.getName());
			BaseCipher cipher = new AESCipher(key, true);
			String encryptStr = cipher.encrypt(jsonStr);
			UserInfo userInfo = UserInfo.getInstance(this);
			userInfo.setUserLoginEncryInfo(encryptStr);
		} catch (Exception e) {
			// On any failure the error is logged and the stored ciphertext is left unchanged.
			Logger.e(TAG, "", e);
		}
	}
	
	public void setDecryPointUserLoginInfo(PointUserInfo pointUserinfo) {
		try {
			ObjectMapper mapper = new ObjectMapper();
			// Works like setDecryPointUserLoginInfo's login counterpart, but the JSON comes from
			// pointUserinfo.toHashMap and the result goes to the PointUserInfo singleton.
			String jsonStr = mapper.writeValueAsString(pointUserinfo.toHashMap());
			String key = cipherKeyGeneraterHelper.getKey(CipherType.AES.value(), CipherType.AES.getName());
			BaseCipher cipher = new AESCipher(key, true);
			String encryptStr = cipher.encrypt(jsonStr);
			PointUserInfo userInfo = PointUserInfo.getInstance(this);
			userInfo.setEncryptStr(encryptStr);
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
	}
	/**
	 * 获取登陆后用户的解密的信息
	 * @return
	 */
	public HashMap<String, Object> getDecryUserLoginInfo() {
		HashMap<String, Object> resultVal = null;
		try {
			String key = cipherKeyGeneraterHelper.getKey(CipherType.AES.value(), CipherType.AES.getName());
			// The helper is closed right after getKey, following the same pattern as onCreate.
			cipherKeyGeneraterHelper.close();
			BaseCipher cipher = new AESCipher(key, true);
			// When nothing is stored the method skips decryption and returns null.
			if(null != UserInfo.getInstance(this).getUserLoginEncryInfo()) {
				String decryptStr = cipher.decrypt(UserInfo.getInstance(this).getUserLoginEncryInfo());
				ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
				// The decrypted JSON is parsed into an untyped HashMap, so nested objects come
				// back as Jackson's default maps and lists.
				resultVal = mapper.readValue(decryptStr, HashMap.class);
			}
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
		return resultVal;
	}
	/**
	 * 获取用户的车辆详细信息
	 * @return
	 */
	public HashMap<String, Object> getDecryUserCarInfo() {
		HashMap<String, Object> resultVal = null;
		try {
			String key = cipherKeyGeneraterHelper.getKey(CipherType.AES.value(), CipherType.AES.getName());
			cipherKeyGeneraterHelper.close();
			BaseCipher cipher = new AESCipher(key, true);
			// Any exception from decrypt or from parsing is caught below, so callers get null
			// rather than an exception.
			String decryptStr = cipher.decrypt(UserInfo.getInstance(this).getUserCarFullEncryInfo());
			ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
			resultVal = mapper.readValue(decryptStr, HashMap.class);
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
		return resultVal;
	}
	
	/**
	 * @Fun getLocalIpAddress
	 * @return
	 */
	public String getLocalIpAddress() { 
        try { 
            // Returns the first non-loopback address across all interfaces in enumeration order,
            // which may be IPv4 or IPv6; it returns "" if there is none or if a SocketException
            // occurs.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) { 
                NetworkInterface intf = en.nextElement(); 
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) { 
                    InetAddress inetAddress = enumIpAddr.nextElement(); 
                    if (!inetAddress.isLoopbackAddress()) { 
                        return inetAddress.getHostAddress().toString(); 
                    } 
                } 
            } 
        } catch (SocketException ex) { 
            Logger.e(TAG, "", ex); 
        } 
        return ""; 
    }
	
	
	@Override
	public void addActivity(Activity activity) {
		// Duplicates are allowed; deleteActivity removes only the first entry equal to the
		// argument.
		activities.add(activity);
	}
	
	public void deleteActivity(Activity activity) {
		activities.remove(activity);
	}
	
	/**
	 * Matches on simple class name, for example "MainActivity", finishes only the first match that
	 * is not already finishing, and then stops. The entry stays in the list until deleteActivity
	 * is called.
	 */
	public void removeActivity(String activity) {
		if (activities == null || StringUtils.isEmpty(activity)) {
			return;
		}
		int size = activities.size();
		
		for (int i = 0; i < size; i++) {
			Activity ac = activities.get(i);
			if (ac.getClass().getSimpleName().equals(activity)) {
				if (ac != null && !ac.isFinishing()) {
					ac.finish();
					return;
				}
			}
		}
	}

	/**
	 * Checks the whole list and returns true if any activity with that simple class name is
	 * registered and not finishing.
	 */
	public boolean isShowingActivity(String activity) {

		if (activities == null || StringUtils.isEmpty(activity)) {
			return false;
		}

		boolean flg = false;

		int size = activities.size();
		for (int i = 0; i < size; i++) {
			Activity ac = activities.get(i);
			if (ac.getClass().getSimpleName().equals(activity)) {
				if (ac != null && !ac.isFinishing()) {
					flg = true;
				}
			}
		}
		return flg;
	}
		/**
		 * Finishes every registered activity, empties the list, clears the image loader's memory
		 * cache and resets the sign-in flag, so the next session starts from a clean state.
		 */
		public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
		ImageLoader.getInstance().clearMemoryCache();
		isMarked = false;//清理签到标记
		}

	/**
	 * @return the screenWidth
	 */
	public int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * @param screenWidth the screenWidth to set
	 */
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	/**
	 * @return the screenHeight
	 */
	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * @param screenHeight the screenHeight to set
	 */
	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
	
	/**
	 * (非 Javadoc)
	 * <p>Title: getDeviceType</p>
	 * <p>Description: </p>
	 * @return
	 * @see com.szlanyou.common.app.BaseApplication#getDeviceType()
	 */
	@Override
	public DeviceType getDeviceType() {
		// Always reports a phone device type to the base class.
		return DeviceType.Android_Phone;
	}
	
	/**
	 * (非 Javadoc)
	 * <p>Title: getIcon</p>
	 * <p>Description: </p>
	 * @return
	 * @see com.szlanyou.common.app.BaseApplication#getIcon()
	 */
	@Override
	public int getIcon() {
		return R.drawable.ic_launcher;
	}
	
	/**
	 * (非 Javadoc)
	 * <p>Title: getName</p>
	 * <p>Description: </p>
	 * @return
	 * @see com.szlanyou.common.app.BaseApplication#getName()
	 */
	@Override
	public String getName() {
		// The name comes from resources, and onCreate uses it for the log and root folder paths,
		// so changing this string moves both folders.
		return getResources().getString(R.string.app_name_en);
	}
	
	/**
	 * (非 Javadoc)
	 * <p>Title: getSQLiteCreator</p>
	 * <p>Description: </p>
	 * @return
	 * @see com.szlanyou.common.app.BaseApplication#getSQLiteCreator()
	 */
	@Override
	public SQLiteCreator getSQLiteCreator() {
		// A new creator and updater are made on each call, while the helper comes from
		// DatabaseHelper.getInstance.
		return new DatabaseCreator(this);
	}
	
	/**
	 * (非 Javadoc)
	 * <p>Title: getSQLiteHelper</p>
	 * <p>Description: </p>
	 * @return
	 * @see com.szlanyou.common.app.BaseApplication#getSQLiteHelper()
	 */
	@Override
	public SQLiteHelper getSQLiteHelper() {
		return DatabaseHelper.getInstance(this);
	}
	
	/**
	 * (非 Javadoc)
	 * <p>Title: getSQLiteUpdater</p>
	 * <p>Description: </p>
	 * @return
	 * @see com.szlanyou.common.app.BaseApplication#getSQLiteUpdater()
	 */
	@Override
	public SQLiteUpdater getSQLiteUpdater() {
		return new DatabaseUpdater002(this.getApplicationContext());
	}
	
	
	/**
	 * (非 Javadoc)
	 * <p>Title: restoreData</p>
	 * <p>Description: </p>
	 * @param activity
	 * @see com.szlanyou.common.app.BaseApplication#restoreData(android.app.Activity)
	 */
	@Override
	public void restoreData(Activity activity) {
		// Only passes the call to the base class; the same holds for onBeforeExit.
		super.restoreData(activity);
	}

	/* (非 Javadoc)
	 * <p>Title: onBeforeExit</p>
	 * <p>Description: </p>
	 * @param arg
	 * @see com.szlanyou.common.app.BaseApplication#onBeforeExit(Object)
	 */
	@Override
	protected <T> void onBeforeExit(T arg) {
		super.onBeforeExit(arg);
	}
	

	/**
	 * (非 Javadoc)
	 * <p>Title: getMessageServiceClass</p>
	 * <p>Description: </p>
	 * @return
	 * @see com.szlanyou.common.app.BaseApplication#getMessageServiceClass()
	 */
	@Override
	public Class<? extends BaseMessageService> getMessageServiceClass() {
		// Tells the base class which service class handles pushed messages.
		return HDappGCMService.class;
	}
	
	
	/**
	 * 判断缓存数据是否可读
	 * @param cachefile 缓存文件名
	 * @return 是否可读
	 */
	public boolean isReadDataCache(String cachefile) {
		// Reads and deserializes the whole file only to test it; returns true only if the file
		// exists and deserializes to a non-null object.
		return readObject(cachefile) != null;
	}  
	
	
   /**
	 * @Fun saveObject
	 * @param ser
	 * @param file
	 * @return
	 */
	public boolean saveObject(Serializable ser, String file) {
		boolean flag = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE writes to the app's private files folder and replaces any existing file
			// with the same name.
			fos = openFileOutput(file, MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			// flag becomes true only after writeObject and flush both succeed; any exception is
			// printed and the method returns false.
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each close is in its own try so that a failure in one does not skip the other; an
			// exception from either is ignored.
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return flag;
	}

	/**
	 * @Fun readObject
	 * @param file
	 * @return
	 */
	public Serializable readObject(String file) {
		// A missing file returns null without opening any stream.
		if (!isExistDataCache(file))
			return null;
		Serializable data = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput(file);
			ois = new ObjectInputStream(fis);
			data = (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				File data2 = getFileStreamPath(file);
				data2.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return data;
	}

	/**
	 * @Fun isExistDataCache
	 * @param cachefile
	 * @return
	 */
	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		// getFileStreamPath points to the same private folder that openFileOutput and
		// openFileInput use.
		File data = getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}
	
	public DownloadManager getDownloadManager() {
		// Lazy and not synchronized; the first caller fetches the service and later calls reuse
		// it.
		if (downloadManager == null) {
			downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		}
		return downloadManager;
	}
	
	/**
	 * @Fun initImageLoader
	 */
	private void initImageLoader() {		
		String ImageLoaderPath = DfnappDatas.ROOT_PATH + File.separator + "dbapp_image";
		// The cache folder is ROOT_PATH + "/dbapp_image". The config below uses 6 threads at
		// priority NORM_PRIORITY - 2 = 3, a weak-reference memory cache of 8 * 1024 * 1024 =
		// 8388608 bytes holding images decoded to at most 480 by 800, MD5-hashed file names, an
		// unlimited disk cache, and LIFO order so the most recently requested images load first.
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), ImageLoaderPath);
		
		//setup the ImageLoader configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.threadPoolSize(6).threadPriority(Thread.NORM_PRIORITY - 2)                    
			.memoryCache(new WeakMemoryCache())
			.memoryCacheExtraOptions(480, 800)  
			.memoryCacheSize(8 * 1024 * 1024)                
			.discCacheFileNameGenerator(new Md5FileNameGenerator())              
			.tasksProcessingOrder(QueueProcessingType.LIFO)                 
			.discCacheFileCount(Integer.MAX_VALUE) 
			.imageDecoder(new BaseImageDecoder(true))
			.discCache(new UnlimitedDiskCache(cacheDir))                   
			.writeDebugLogs()
			                 
			.build();     
		// Called once from onCreate; exit later uses the same ImageLoader instance to clear its
		// memory cache.
		ImageLoader.getInstance().init(config);
	}

}
