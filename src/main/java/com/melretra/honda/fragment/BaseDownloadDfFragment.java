/*
 * Base for list screens that download pdf and video files through the system DownloadManager;
 * adapter rows call onOperation with their data map to load, cancel, delete or play. Only one
 * download runs at a time. downloadId, the row map, the icon and the control text are held in
 * fields, so a Handler polling loop can update that row. enquenDownload enqueues the request,
 * writes the id into the map's DOWNLOADID and persists it, then posts PROGRESSS_START.
 * renewProgress queries the status, sets the bar from file size against DATUM_SIZE and repolls
 * every two seconds. Success starts DownloadCompleteTask and sends PROGRESSS_FINISHED to reset the
 * state; onDestroy removes an unfinished download and its partial file.
 */
package com.melretra.honda.fragment;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.BaseOnDownloadAdapter;
import com.melretra.honda.adapter.ListViewGuidDAAdapter;
import com.melretra.honda.async.DownloadCompleteTask;
import com.melretra.honda.db.FileInfoDownloadHelper;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.BaseDialog;
import com.melretra.honda.utils.CommonUtil;
import com.melretra.honda.utils.FileUtils;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.HashMap;

/**
 * 描述:通过下载管理器下载电子保养手册和帮助说明pdf以及视频，和新的页面设计时需要用到的一些公用方法属性抽取作为父常量属性。
 */
public abstract class BaseDownloadDfFragment extends DfnBaseFragment implements
        BaseOnDownloadAdapter.OnOperationListener {
    /**
     * A value of 0 means no download is running. enquenDownload starts a new one only at 0, and
     * cancel, delete, finish, failure and onDestroy set it back to 0.
     */
    protected long downloadId = 0;
    /**
     * Persists a row map, including its DOWNLOADID, after every state change; it is not assigned
     * here, so subclasses must set it before any operation.
     */
    protected FileInfoDownloadHelper fileInfoDownloadHelper;
    /**
     * Map of the row being downloaded; renewProgress reads its DATUM_SIZE and writes its
     * DOWNLOADID, and CANCEL clears it.
     */
    protected HashMap<String, String> map;
    protected HashMap<String, String> hashMap;
    /**
     * Fetched from DfnApplication in enquenDownload when still null.
     */
    protected DownloadManager downloadManager;
    /**
     * Control label of the active row: it reads cancel while downloading, delete after success,
     * and load after cancel, delete or failure.
     */
    protected TextView tvControl;
    protected ImageView iv;
    protected ProgressBar progressBar;
    /**
     * Handler message codes: START and DOING both run renewProgress, FINISHED resets the state,
     * and CANCEL is ignored.
     */
    private static final int PROGRESSS_START = 1;
    private static final int PROGRESSS_DOING = 2;
    private static final int PROGRESSS_FINISHED = 3;
    private static final int PROGRESSS_CANCEL = 4;
    private static final int PROGRESSS_DELETE = 5;
    /**
     * Mobile-data confirmation dialog; onDestroy dismisses it if it is still showing.
     */
    protected BaseDialog baseDialog;
    /**
     * Passed to enquenDownload to choose the request's MIME type.
     */
    protected String type;
    /**
     * Optional list adapter, refreshed after a cancel or delete.
     */
    protected ListViewGuidDAAdapter lvAdapter;

    @Override
    @SuppressLint("NewApi")
    public void onOperation(final HashMap<String, String> map,
            final ImageView imageView, final TextView tvControl, int operation) {
        // A null map makes every operation a no-op.
        if (map != null) {
            // The id saved in this row's DOWNLOADID, which CANCEL and DELETE reset to an empty
            // string.
            long downloadNow = StringUtils.toLong(map.get("DOWNLOADID"));
            switch (operation) {
            case LOAD:
                String filePath;
                boolean success;
                // 是否成功建立pdf目录
                success = FileUtils.isCreateDownloadFileDirectory(mContext);
                if (success) {
                    // 判断文件是否存在,删除不完整的文件
                    filePath = FileUtils.getUrlFilePath(map);
                    // Removes any partial file at the target path, so a fresh download does not
                    // find a stale copy.
                    FileUtils.deleteFile(filePath);
                    boolean isWifi = CommonUtil.isWifi(mContext);
                    // On Wi-Fi the download starts at once; on other networks it starts only after
                    // the user confirms in the tip dialog.
                    if (isWifi) {
                        enquenDownload(map, imageView, tvControl, type);
                    } else {
                        String downloadMsg = getString(R.string.beginLoad_label_2G);
                        baseDialog = BaseDialog.showTipDialog(mContext,
                                getString(R.string.tip_data), downloadMsg,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        enquenDownload(map, imageView,
                                                tvControl, type);
                                        if (baseDialog != null) {
                                            baseDialog.dismiss();
                                        }
                                    }
                                });
                        // The dialog's cancel button only dismisses it, and nothing is enqueued.
                        Button btn = (Button) baseDialog
                                .findViewById(R.id.cancel_btn);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                if (baseDialog != null) {
                                    baseDialog.dismiss();
                                }
                            }
                        });
                    }
                } else {
                    UIHelper.showToast(mContext,
                            R.string.guide_control_create_file_fail);
                }
                break;
            case CANCEL:// 取消,就是recorder下载id
                // Rows with no stored id have nothing to cancel, so they are left untouched.
                if (downloadNow != 0) {
                    // downloadManager.remove返回删除下载任务的个数
                    downloadManager.remove(downloadNow);
                    // Dropping queued poll messages stops renewProgress from querying the removed
                    // id again.
                    handler.removeMessages(PROGRESSS_START);
                    handler.removeMessages(PROGRESSS_DOING);
                    // recorder下载id
                    map.put("DOWNLOADID", "");
                    fileInfoDownloadHelper.updateFileInfoRecord(map);
                    if (tvControl != null) {
                        tvControl.setText(R.string.guide_control_load);
                    }
                    if (progressBar != null) {
                        progressBar.setProgress(0);
                    }
                    if (lvAdapter != null) {
                        try {
                            // Waits 50 ms on the calling thread before the list redraws from the
                            // updated maps.
                            Thread.sleep(50);
                            lvAdapter.notifyDataSetChanged();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Resetting to 0 lets the next LOAD enqueue a new download.
                    downloadId = 0;
                    iv = null;
                    this.tvControl = null;
                    this.map = null;
                }
                break;
            case DELETE:
                // 下载记录按钮单击时删除pdf下载
                String sdpath = FileUtils.getUrlFilePath(map);
                FileUtils.deleteFile(sdpath);
                // 删除下载记录
                downloadManager.remove(downloadNow);
                map.put("DOWNLOADID", "");
                fileInfoDownloadHelper.updateFileInfoRecord(map);
                tvControl.setText(R.string.guide_control_load);
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.item_gridview_icon_default);
                }
                if (lvAdapter != null) {
                    try {
                        Thread.sleep(50);
                        lvAdapter.notifyDataSetChanged();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                progressBar.setProgress(0);
                this.tvControl = null;
                iv = null;
                // The shared state is cleared only when the deleted row is the running download;
                // deleting a different row leaves the active download polling.
                if (downloadNow != 0 && downloadNow == downloadId) {
                    downloadId = 0;
                    this.map = null;
                }
                break;
            case PLAY:
                // 获取保存文件的路径
                FileUtils.getUrlFilePath(map);
                UIHelper.playVideo(mContext, map);
                break;
            }
        }
    }

    /**
     * Starts at most one download at a time; while downloadId is nonzero it only shows a toast.
     * The file is saved under "dbapp/" in the public Downloads directory. The MIME type is set
     * only for type "2" (pdf) and "1" (mp4).
     */
    @SuppressLint("NewApi")
    private void enquenDownload(HashMap<String, String> map,
            ImageView imageView, TextView tvControl, String type) {
        if (map != null) {
            // 视频连接
            String url = map.get("IMAGE_URL");
            // PDF的文件名称
            String filename = FileUtils.getUrlFileName(map);
            // 指定下载地址
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // 获取保存文件的路径
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "dbapp/" + filename);
            // 允许系统扫描这个文件的下载完成后。
            request.allowScanningByMediaScanner();
            // application/pdf
            if ("2".equals(type)) {
                request.setMimeType("application/pdf");
            } else if ("1".equals(type)) {
                request.setMimeType("video/mp4");
            }
            // 当downloadid为0时，代表没有下载任务，
            if (downloadId == 0) {
                // 获取DownloadManager对应返回下载id
                if (downloadManager == null) {
                    downloadManager = DfnApplication.getInstance()
                            .getDownloadManager();
                }
                downloadId = downloadManager.enqueue(request);
                // Keeps the row's map and views, so the polling loop updates the same row that
                // started the download.
                this.map = map;
                this.iv = imageView;
                this.tvControl = tvControl;
                tvControl.setText(R.string.guide_control_cancel);
                // 把downloadId,存到db数据库中
                this.map.put("DOWNLOADID", downloadId + "");
                fileInfoDownloadHelper.updateFileInfoRecord(this.map);
                // Posting the start message puts the first poll after the current work on the
                // handler's queue.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(PROGRESSS_START);
                    }
                });
            } else {
                UIHelper.showToast(mContext, R.string.guide_control_loading);
            }
        }
    }

    // 下载完成以后的刷新操作
    private void progressFinished(String uriString) {
        // Resets the bar and the single-download state; the map field is left as it is.
        progressBar.setProgress(0);
        downloadId = 0;
        iv = null;
        tvControl = null;
        hashMap = null;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void renewProgress() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);// 下载id是一个long型的动态随机码
        Cursor cursor = downloadManager.query(query);
        try {
            // An empty result sends no further message, so the polling loop stops.
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                Double percent = 1d;
                try {
                    if (map.get("DATUM_SIZE") != null) {
                        Double sizeDobule = 1d;
                        try {
                            // If DATUM_SIZE does not parse, the divisor stays 1.
                            sizeDobule = Double.valueOf(map.get("DATUM_SIZE"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Percent comes from bytes on disk against the expected size; for example,
                        // a file size of 500 with DATUM_SIZE "2000" gives 500*100/2000 = 25.
                        progress = (int) ((FileUtils
                                .getFileSize(FileUtils.getUrlFilePath(map)) * 100) / (sizeDobule));
                        if (progressBar != null) {
                            progressBar.setProgress(progress);
                        }
                    }
                    // Every status except STATUS_SUCCESSFUL and STATUS_FAILED, including paused,
                    // schedules another poll in 2000 ms.
                    switch (cursor.getInt(columnIndex)) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        String uriString = cursor.getString(cursor
                                .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (tvControl != null) {
                            tvControl.setText(R.string.guide_control_delete);
                        }
                        if (progressBar != null) {
                            progressBar.setProgress(100);
                        }
                        // The id is saved again on success, so the row keeps a record of a
                        // finished download.
                        map.put("DOWNLOADID", downloadId + "");
                        fileInfoDownloadHelper.updateFileInfoRecord(map);

                        String datum_type = map.get("DATUM_TYPE");
                        if (!TextUtils.isEmpty(datum_type) && "1".equals(datum_type)) {
                            FileUtils.getUrlFilePath(map);
                        }

                        // The bar was just set to 100, then reset so it is ready for the next
                        // download.
                        progressBar.setProgress(0);
                        // Hands the finished row to DownloadCompleteTask, then queues
                        // PROGRESSS_FINISHED with the local URI.
                        DownloadCompleteTask downloadCompleteTask = new DownloadCompleteTask(
                                mContext, application, map);
                        putAsyncTask(downloadCompleteTask);
                        Message msg = handler.obtainMessage();
                        msg.what = PROGRESSS_FINISHED;
                        msg.obj = uriString;
                        handler.sendMessage(msg);
                        downloadId = 0;
                        break;
                    case DownloadManager.STATUS_FAILED:
                        // A failed download is removed from DownloadManager and its row reverts to
                        // the load state.
                        downloadManager.remove(downloadId);
                        map.put("DOWNLOADID", "");
                        fileInfoDownloadHelper.updateFileInfoRecord(map);
                        if (tvControl != null) {
                            tvControl.setText(R.string.guide_control_load);
                        }
                        handler.sendEmptyMessage(PROGRESSS_FINISHED);
                        downloadId = 0;
                        break;
                    default:
                        handler.sendEmptyMessageDelayed(PROGRESSS_DOING, 2000L);
                        break;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // The cursor is closed in finally, even when status handling throws.
            cursor.close();
        }
    }

    /**
     * 更新进度
     */
    private int progress = 0;
    /**
     * Built with the no-argument constructor, so messages are handled on the looper of the thread
     * that creates the fragment.
     */
    private Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case PROGRESSS_START:
                renewProgress();
                break;
            case PROGRESSS_DOING:
                renewProgress();
                break;
            case PROGRESSS_FINISHED:
                progressFinished((String) msg.obj);
                break;
            case PROGRESSS_CANCEL:
                break;
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        super.onDestroy();

        // 界面销毁，把对话框消除
        if (baseDialog != null && baseDialog.isShowing()) {
            baseDialog.dismiss();
        }
        baseDialog = null;

        // 如果没有下载完成,且正在下载(不包括失败,成功们)中,删除DOWNLOADID,
        // 以便下次从下载列表点击时执行onOpen操作
        if (downloadId != 0 && map != null) {
            // 当下载中退出当前导航界面时，删除已经下载的文件
            String sdpath = FileUtils.getUrlFilePath(map);
            boolean success = FileUtils.deleteFile(sdpath);
            if (success) {
                UIHelper.showToast(mContext,
                        R.string.guide_control_delete_success);
            }
            // 删除下载记录
            downloadManager.remove(downloadId);
            map.put("DOWNLOADID", "");
            fileInfoDownloadHelper.updateFileInfoRecord(map);
            // Clears the shared fields, so no later poll or operation refers to this destroyed
            // screen's views.
            progressBar.setProgress(0);
            tvControl = null;
            iv = null;
            downloadId = 0;
        }
    }
}
