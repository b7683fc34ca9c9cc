/*
 * Started service that downloads the app update through UpdateManager and installs it.
 * onStartCommand checks storage, fetches the file transfer server addresses if FileManager has
 * none, builds the target path from the local update info's file GUID, and calls download with a
 * Handler. The result code returned at once decides whether to install now, wait, report, or open
 * a progress notification. Progress, completion and errors then arrive as Handler messages that
 * update that same notification and end in installNewVersion or stopSelf.
 */
package com.melretra.honda.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.szlanyou.common.file.FileManager;
import com.szlanyou.common.log.Logger;
import com.szlanyou.common.update.UpdateInfo;
import com.szlanyou.common.update.UpdateManager;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.db.R;
import com.melretra.honda.utils.FileUtils;
import com.melretra.honda.utils.StringUtils;

import java.io.File;

public class UpgradeService extends Service{

	private String TAG="UpgradeService";
    private Handler mHandler;
    private String mFileFullName;
    
    private NotificationManager mNotificationManager = null;
	private Notification mNotification = null;
	/**
	 * One fixed ID makes every notify replace the same notification and lets cancel remove it.
	 */
	private int mNotificaitonID = 1010;	
	private Intent mIntent = null;
	private PendingIntent mPendingIntent = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String filePath=FileUtils.getRootPath(this);
        // An empty root path means there is no external storage, so the service shows a toast and
        // stops.
        if(filePath.equals("")){
        	//无SDCard
    		Toast.makeText(UpgradeService.this, getResources().getString(R.string.sdcard_error), Toast.LENGTH_SHORT).show();  
    		stopSelf(); 
        }else{
        	UpdateManager updateManager=UpdateManager.getInstance(UpgradeService.this);
        	FileManager fileManager = FileManager.getInstance(this);
        	if(StringUtils.isEmpty(fileManager.getDownloadServiceUrl()) || StringUtils.isEmpty(fileManager.getUploadServiceUrl())){
        		//文件上传、下载服务地址未配置
        		if(!updateManager.getFileTransferServerUrl(DfnApplication.routerIp(), Integer.valueOf(DfnApplication.routerPort()))){
            		//配置文件错误
        			Toast.makeText(this, getResources().getString(R.string.service_config_error), Toast.LENGTH_SHORT).show();  
            		stopSelf(); 
            		return super.onStartCommand(intent, flags, startId);
        		}
        	}
        	
        	//获取更新文件信息
        	UpdateInfo updateInfo=updateManager.getLocalUpdateInfo();
    		// For root "/sdcard/app" and GUID "abc" the file is "/sdcard/app/abc.apk".
    		mFileFullName=filePath+File.separator+updateInfo.getFileGuid()+".apk"; 
    		mHandler=new Handler(){
            	@Override
    			public void handleMessage(Message msg) {
    				switch (msg.what) {
    				case 10100027:
    					// 下载进度
    					mNotification.setLatestEventInfo(UpgradeService.this, getResources().getString(R.string.upgrade_downloading), msg.arg1*100/msg.arg2+"%", mPendingIntent); 
    					mNotificationManager.notify(mNotificaitonID, mNotification); 
    					break;
    				case 10100028:
    					// 下载完成
    					UpdateManager updateManager=UpdateManager.getInstance(UpgradeService.this);
    					updateManager.stop();  
    					mNotification.setLatestEventInfo(UpgradeService.this, getResources().getString(R.string.download_finish), "100%", mPendingIntent); 
    					mNotificationManager.notify(mNotificaitonID, mNotification);  
    					
    					// Installation is started before the service stops and the notification is
    					// cancelled.
    					installNewVersion(mFileFullName);
    					stopSelf();
    					mNotificationManager.cancel(mNotificaitonID);
    					break;
    				// This code, like any unlisted one, stops the transfer, shows the error text
    				// in the notification and stops the service.
    				case 10100025:
    				default:
    					updateManager=UpdateManager.getInstance(UpgradeService.this);
    					updateManager.stop();
    					mNotification.setLatestEventInfo(UpgradeService.this, getResources().getString(R.string.app_name), getResources().getString(R.string.upgrade_download_error), mPendingIntent); 
    					mNotificationManager.notify(mNotificaitonID, mNotification);  
    					stopSelf();
    					break;
    				}
    			}
            };
            
        	int resultCode=updateManager.download(mFileFullName, mHandler);
        	// Default is written first, but listed cases still match first; any code not named
        	// here gives a generic error toast.
        	switch(resultCode){
        		default:
        			Toast.makeText(this, getResources().getString(R.string.error_other), Toast.LENGTH_SHORT).show();  
        			stopSelf();
        			break;
        		case 10100021:
        			// 本地已下载完成
        			installNewVersion(mFileFullName);
        			stopSelf();
        			break;
        		case 10100022:
        			// This branch leaves the service running, since a download is already pending.
        			Toast.makeText(this, getResources().getString(R.string.upgrade_download_waiting), Toast.LENGTH_SHORT).show();  
        			break;
        		case 10100023:
        			Toast.makeText(this, getResources().getString(R.string.is_newest_version), Toast.LENGTH_SHORT).show();  
        			stopSelf();  
        			break;
        		case 0:
        			// 开始下载
        			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        			mNotification = new Notification();
        			mIntent = new Intent();
        			mPendingIntent = PendingIntent.getActivity(UpgradeService.this, 0, mIntent, 0);
        			mNotification.icon=((DfnApplication)getApplication()).getIcon();		
        			mNotification.tickerText=getResources().getString(R.string.download_start);
        			mNotification.setLatestEventInfo(UpgradeService.this,  getResources().getString(R.string.app_name),"0%", mPendingIntent);  
        			mNotificationManager.notify(mNotificaitonID, mNotification);  
        			break;
        	}
        }
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	/**
	 * @Title: installNewVersion 
	 * @Description: 安装新版本程序
	 * @param fileFullName apk文件完整路径
	 */
	private void installNewVersion(String fileFullName){
    	// A failure to start the installer is only logged.
    	try{
			Uri uri = Uri.fromFile(new File(fileFullName));
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(installIntent);
    	}catch(Exception ex){
    		Logger.e(TAG, ex.getMessage());
    	}
	}

}
