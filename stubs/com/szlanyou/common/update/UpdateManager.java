// Stand-in for the maker's common library (com.szlanyou.common.update.UpdateManager, not available):
// the installed version (PackageInfo.versionName) and the app package update. The offer comes from the
// router's version call (serverCode 2001, functionCode 20010021, COMPATIBLE_INFO "ANDROID"; row 0:
// VERSION_NO "V<version>", VERSION_DESC, APP_DESC = package URL, MANDATORY_UPGRADE "1" = forced), and
// the package is fetched from APP_DESC over HTTP.
// download(path, handler) returns 0 (started), 10100021 (already downloaded), 10100022 (already
// downloading), 10100023 (no newer version) or -1 (no offer); the handler then gets 10100027 (progress:
// arg1 bytes done, arg2 bytes in all), 10100028 (done) or 10100025 (failed).
package com.szlanyou.common.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.szlanyou.common.app.ServiceConfig;
import com.szlanyou.common.data.DataResult;
import com.szlanyou.common.data.JsonUtil;
import com.szlanyou.common.data.RouterDataParam;
import com.szlanyou.common.file.FileManager;
import com.szlanyou.common.log.Logger;
import com.szlanyou.common.net.http.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateManager {

	private static final String TAG = "UpdateManager";
	private static UpdateManager instance;

	private final Context context;
	private String routerUrl;
	private UpdateInfo info;
	private volatile boolean downloading;

	private UpdateManager(Context context) {
		this.context = context;
	}

	/** One manager for the app. */
	public static synchronized UpdateManager getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateManager(context.getApplicationContext());
		}
		return instance;
	}

	public String getLocalVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Asks the router at ip:port for the update offer; when it answers, its file URL
	 * (http://ip:port/files/) becomes FileManager's download and upload URL. False when the router
	 * gives no answer.
	 */
	public boolean getFileTransferServerUrl(String ip, int port) {
		routerUrl = "http://" + ip + ":" + port;
		if (!fetchInfo()) {
			return false;
		}
		FileManager fileManager = FileManager.getInstance(context);
		fileManager.setDownloadServiceUrl(routerUrl + "/files/");
		fileManager.setUploadServiceUrl(routerUrl + "/files/");
		return true;
	}

	/** The offer last read from the router (asked now if not yet read); never null. */
	public synchronized UpdateInfo getLocalUpdateInfo() {
		if (info == null && !fetchInfo()) {
			return new UpdateInfo();
		}
		return info;
	}

	public synchronized int download(final String path, final Handler handler) {
		final UpdateInfo offer = getLocalUpdateInfo();
		if (offer.fileUrl == null) {
			return -1;
		}
		if (!offer.hasNewVersion()) {
			return 10100023;
		}
		if (new File(path).exists()) {
			return 10100021;
		}
		if (downloading) {
			return 10100022;
		}
		downloading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(fetchFile(offer, path, handler) ? 10100028 : 10100025);
			}
		}, TAG).start();
		return 0;
	}

	/** The app calls this once a download has ended (done or failed); nothing is running then. */
	public void stop() {
	}

	private synchronized boolean fetchInfo() {
		if (routerUrl == null) {
			ServiceConfig config = ServiceConfig.getInstance(context);
			routerUrl = "http://" + config.getRouterIP() + ":" + config.getRouterPort();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("COMPATIBLE_INFO", "ANDROID");
		RouterDataParam param = new RouterDataParam();
		param.setParams(params);
		param.setDefault(true);
		param.setServerCode("2001");
		param.setFounctionCode("20010021");
		DataResult result = new HttpClient(routerUrl + "/LYAPPServer/WSDLServices").send(param);
		if (!"0000".equals(result.getErrorCode()) || !"20010000".equals(result.getBusinessErrorCode())) {
			Logger.e(TAG, "no update offer: " + result);
			return false;
		}
		UpdateInfo offer = new UpdateInfo();
		try {
			Map<?, ?> row = (Map<?, ?>) JsonUtil.getJsonObjectMapper().readValue(result.getResult(), List.class).get(0);
			offer.latestVersion = String.valueOf(row.get("VERSION_NO")).substring(1);
			offer.remark = (String) row.get("VERSION_DESC");
			offer.forced = "1".equals(row.get("MANDATORY_UPGRADE"));
			offer.fileUrl = (String) row.get("APP_DESC");
			String name = offer.fileUrl.substring(offer.fileUrl.lastIndexOf('/') + 1);
			offer.fileGuid = name.substring(0, name.lastIndexOf('.'));
			offer.newVersion = !offer.latestVersion.equals(getLocalVersion());
		} catch (Exception e) {
			Logger.e(TAG, "update offer not readable: " + result, e);
			return false;
		}
		info = offer;
		return true;
	}

	/** Fetches the package into path (through path + ".part"); true when complete. */
	private boolean fetchFile(UpdateInfo offer, String path, Handler handler) {
		File part = new File(path + ".part");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(offer.fileUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			int total = conn.getContentLength();
			offer.fileSize = total;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			int done = 0;
			int n;
			try {
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					handler.obtainMessage(10100027, done, total).sendToTarget();
				}
			} finally {
				out.close();
				in.close();
			}
			return part.renameTo(new File(path));
		} catch (Exception e) {
			Logger.e(TAG, "update package not fetched", e);
			return false;
		} finally {
			downloading = false;
			if (conn != null) {
				conn.disconnect();
			}
			part.delete();
		}
	}
}
