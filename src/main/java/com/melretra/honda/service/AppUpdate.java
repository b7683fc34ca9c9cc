/*
 * Downloads an APK while showing a progress dialog, then opens the system installer on it.
 * showDownloadDialog builds the dialog, binds mProgress and starts a thread running
 * mdownApkRunnable. That thread streams the URL into a file, stores the percentage in the shared
 * progress field and posts messages to mHandler, which moves the bar or calls installApk on the
 * handler's thread. The cancel button sets interceptFlag, which the loop checks after each chunk,
 * and setIsCanBack must be called before showDownloadDialog for the dialog to become
 * non-cancellable.
 */
package com.melretra.honda.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.melretra.honda.db.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AppUpdate {
	/* 下载中 */
	private static final int DOWN_UPDATE = 1;
	/* 下载结束 */
	private static final int DOWN_OVER = 2;
	private static final String TAG = "AppUpdate";

	/**
	 * When false, cancel also finishes the activity and the back key is swallowed; the value is
	 * read while the dialog is built and inside its listeners.
	 */
	public void setIsCanBack(boolean isCanBack) {
		this.isCanBack = isCanBack;
	}

	private String apkUrl = "";// 网络的apk路径
	private String savePath = "";// 只存放到本地的目录，不包含文件名
	private String saveFileName = "";// 文件名
	private Activity mContext;  //当前的activity  
	private int progress;
	private Thread downLoadThread; //下载线程
	private boolean interceptFlag = false; //用户停止下载的标志
	private ProgressBar mProgress;
	private Dialog downloadDialog; //下载进度提示框
	private boolean isCanBack =true;
	/**
	 * 更新线程
	 * @param context activity
	 * @param apkUrl  网络apk的路径
	 * @param savePath apk存储路径
	 * @param saveFileName apk文件名
	 */
	public AppUpdate(Activity context, String apkUrl, String savePath, String saveFileName){
		this.mContext = context;
		this.apkUrl = apkUrl;
		this.savePath = savePath;
		this.saveFileName = saveFileName;
		Log.e("======", "===版本相关信息apkUrl="+apkUrl+";context="+context+";path="+savePath+";filename=="+saveFileName);
	}

	/**
	 * A Handler built with no Looper argument binds to the thread that constructs AppUpdate, so
	 * bar updates and installApk run there rather than on the download thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				installApk();
				break;
			default:
				break;
			}
		};
	};
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(apkUrl);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();

				int length = conn.getContentLength();
				is = conn.getInputStream();

				// Only savePath is created here, one level deep through mkdir; the output stream
				// opens saveFileName exactly as given, so that value must hold the full file path.
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdir();
				}
				String apkFile = saveFileName;
				File ApkFile = new File(apkFile);
				fos = new FileOutputStream(ApkFile);
				int count = 0;
				byte buf[] = new byte[1024];

				do {
					int numread = is.read(buf);
					count += numread;
					// Integer percentage of bytes so far over the reported length; 512000 of
					// 1024000 bytes gives 50.
					progress = (int) (((float) count / length) * 100);
					// 下载进度
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// A read of zero or the end-of-stream value posts DOWN_OVER and so starts the
					// install; leaving through interceptFlag instead posts nothing and leaves a
					// partial file.
					if (numread <= 0) {
						// 下载完成通知安装
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消就停止下载.

				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}

		}
	};

	public void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");

		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);

		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both branches set interceptFlag, so the download thread stops after its current
				// chunk either way.
				if(isCanBack){
					Log.i("myy","取消---");
					dialog.dismiss();
					interceptFlag = true;
				}else{
					//如果不可以后退
					mContext.finish();
					interceptFlag = true;
				}
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		//设置不可以取消
		if(!isCanBack){
			// setCancelable(false) alone blocks back and outside touches; the key listener also
			// consumes the back key while the dialog has focus.
			downloadDialog.setCancelable(false); 
			downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent arg2) {
					if(!isCanBack && keyCode == KeyEvent.KEYCODE_BACK ){
						Log.i("myy","onKey   KEYCODE_BACK");
						return true;//屏蔽返回键
					}else{
						return false;
					}
				}
			});
		}
		// The download starts as soon as the dialog shows, so each call starts a new thread
		// writing to the same file.
		downloadApk();
	}

	private void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * Runs only from the DOWN_OVER message; if the file is missing nothing happens, and
	 * FLAG_ACTIVITY_NEW_TASK lets the installer start as a separate task.
	 */
	private void installApk() {
		File apkfile = new File(saveFileName);
		if (apkfile.exists()) {
			Uri uri = Uri.fromFile(apkfile);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(uri, "application/vnd.android.package-archive");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
		}
	}
}
