/*
 * Lists the guide PDF items for one entry passed in as a serialized map, filters them with a row
 * of single-choice check boxes built from system values, and downloads a chosen PDF through the
 * system DownloadManager. onCreateView builds the check boxes, then initViews wires the list
 * adapter and starts the async load; the adapter calls back into onOperation to load, cancel or
 * delete an item. One download at a time is tracked in downloadId, map, iv and tvControl, and a
 * Handler polls its progress every two seconds until it succeeds or fails. Going back offers to
 * cancel the tracked download, hiding the fragment removes it, and destroying the fragment stops
 * the polling.
 */
package com.melretra.honda.fragment;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.adapter.BaseOnDownloadAdapter;
import com.melretra.honda.adapter.ListViewGuidPdfAdapter;
import com.melretra.honda.async.DownloadCompleteTask;
import com.melretra.honda.async.GetGuideTask;
import com.melretra.honda.db.FileInfoDownloadHelper;
import com.melretra.honda.db.R;
import com.melretra.honda.db.SystemValueDownloadHelper;
import com.melretra.honda.dialog.BaseDialog;
import com.melretra.honda.fragment.customtask.Log;
import com.melretra.honda.ui.MainFragmentActivity;
import com.melretra.honda.utils.BaseUtils;
import com.melretra.honda.utils.FileUtils;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 电子用户手册二级 PDF
 */
public class GuidePdfFragment extends DfnBaseFragment implements BaseOnDownloadAdapter.OnOperationListener {

    /**
     * Argument key under which getInstance stores the entry map and onCreateView reads it back.
     */
    public static final String HASHMAP_KEY = "HASHMAP_KEY";

    @ViewInject(R.id.listView) private ListView listView;
    private ListViewGuidPdfAdapter lvAdapter;
    /**
     * Shared by reference with the adapter and with GetGuideTask, which fills it.
     */
    private ArrayList<HashMap<String, String>> lvData = new ArrayList<HashMap<String,String>>();

    private DownloadManager downloadManager;
    /**
     * Passed unchanged to the adapter constructor; the local named tag in the check-box loop
     * shadows it.
     */
    private String tag = "2";
    /**
     * Id of the one download being tracked; 0 means none, and LOAD refuses to enqueue another
     * while it is nonzero.
     */
    private long downloadId = 0;
    /**
     * iv, tvControl and map belong to the row whose download is tracked; LOAD sets all three
     * together, and CANCEL clears all three.
     */
    private ImageView iv;
    private TextView tvControl;
    private HashMap<String, String> map;
    private BaseDialog baseDialog;
    private FileInfoDownloadHelper fileInfoDownloadHelper;
    private SystemValueDownloadHelper systemValueDownloadHelper;
    /**
     * System-value rows: each gives VALUE_NAME as a check box label and ALLY_NO as the filter
     * value passed to the adapter.
     */
    private ArrayList<HashMap<String, String>> dateLengthList;
    @ViewInject(R.id.fragment_guide_rg_ll) private LinearLayout fragment_guide_rg_ll;
    /**
     * One box per row of dateLengthList, with the array index equal to the view tag; null when the
     * list is null, and left full of nulls when there are more than 10 rows.
     */
    private CheckBox[] checkBoxs;
    @ViewInject(R.id.progressBar) private ProgressBar progressBar;
    /**
     * ALLY_NO values in the same order as checkBoxs, so index i matches box i; filled only when
     * there are at most 10 rows.
     */
    private ArrayList<String> dateLengthStrings;
    /**
     * Entry map from the arguments; VALUE_NO selects the system values, and the whole map goes to
     * GetGuideTask.
     */
    private HashMap<String, String> hashMap;

    /**
     * Only START, DOING and FINISHED have a case in the handler.
     */
    private static final int PROGRESSS_START = 1;
    private static final int PROGRESSS_DOING = 2;
    private static final int PROGRESSS_FINISHED = 3;
    private static final int PROGRESSS_CANCEL = 4;
    private static final int PROGRESSS_DELETE = 5;

    @ViewInject(R.id.back) private ImageView back;
    @ViewInject(R.id.empty_tv) private TextView empty_tv;

    /**
     * Percentage last pushed to progressBar by renewProgress.
     */
    private int progress = 0;

    /**
     * Packs the tag and entry map into the fragment arguments so they survive recreation;
     * onCreateView casts the map back to a HashMap.
     */
    public static GuidePdfFragment getInstance(String tag,
            HashMap<String, String> map) {
            GuidePdfFragment fragment = new GuidePdfFragment();
            Bundle bundle = new Bundle();
            bundle.putString("TAG", tag);
            bundle.putSerializable(HASHMAP_KEY, map);
            fragment.setArguments(bundle);
            return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        application = DfnApplication.getInstance();
        mContext = getActivity();
        mView = inflater.inflate(R.layout.fragment_guide_pdf, null);
        hashMap = (HashMap<String, String>) getArguments().getSerializable(HASHMAP_KEY);

        // Fills the @ViewInject fields and binds the @OnClick method; it must run before listView,
        // progressBar, empty_tv or fragment_guide_rg_ll are used below.
        ViewUtils.inject(this, mView);

        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        fileInfoDownloadHelper = new FileInfoDownloadHelper(mContext);
        systemValueDownloadHelper = new SystemValueDownloadHelper(mContext);
        // Fetches the section values for this entry's VALUE_NO, using the type literal as the
        // filter.
        dateLengthList = systemValueDownloadHelper.getSystemTBD1NoValueType(hashMap.get("VALUE_NO"), "电子用户手册PDF篇幅");

        // A null list shows the empty text and hides the progress bar; any other list, even an
        // empty one, shows the bar.
        if (dateLengthList != null) {
            int size = dateLengthList.size();
            progressBar.setVisibility(View.VISIBLE);
            empty_tv.setVisibility(View.GONE);
            // Sized to the row count even when more than 10 rows means no box gets created;
            // initViews checks the first entry for null for that case.
            checkBoxs = new CheckBox[size];
            dateLengthStrings = new ArrayList<String>();
            //push the new cb by ll
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // At most 10 boxes are built; with more rows a toast warns, and no box is added.
            if (size<=10) {
                for (int i = 0; i < size; i++) {
                    final CheckBox cb = new CheckBox(mContext);
                    final int tag = i;
                    cb.setTag(tag);
                    cb.setGravity(Gravity.CENTER);
                    // A click that leaves the box checked makes it the only checked, disabled box,
                    // so it can't be clicked off; the click then applies that box's ALLY_NO to the
                    // adapter.
                    cb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isChecked = cb.isChecked();
                            Log.i("my","isChecked:"+isChecked);
                            if (isChecked) {
                                setCheckBoxsEnable(tag);
                            }
                            // Reads the index back from the view tag, shadowing the captured tag
                            // with the same value.
                            int tag = StringUtils.toInt(v.getTag().toString());
                            if (lvAdapter!=null
                                    && dateLengthStrings!=null
                                    && dateLengthStrings.size()>tag
                                    && tag>=0) {//ensure postion is valid
                                lvAdapter.setDatum_length(dateLengthStrings.get(tag));
                            }
                        }
                    });
                    // Also fires for programmatic setChecked calls, such as setCheckBoxsEnable(0)
                    // from initViews, so the filter and the empty text are updated then too.
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            if (isChecked) {
                                if (lvAdapter!=null) {
                                    int tag = StringUtils.toInt(buttonView.getTag().toString());
                                    if (dateLengthStrings!=null
                                            && tag<dateLengthStrings.size()) {
                                        lvAdapter.setDatum_length(dateLengthStrings.get(tag));
                                    }
                                    // The empty text follows the adapter count right after the
                                    // filter changes.
                                    if (lvAdapter.getCount() == 0) {
                                        empty_tv.setVisibility(View.VISIBLE);
                                        empty_tv.setText(R.string.data_empty);
                                    }else {
                                        empty_tv.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
                    cb.setBackgroundColor(Color.TRANSPARENT);
                    // A transparent button drawable hides the check mark, leaving the selector
                    // text color to show the state.
                    cb.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
                    cb.setTextSize(15);
                    cb.setSingleLine(true);
                    cb.setText(dateLengthList.get(i).get("VALUE_NAME"));
                    // Appended in the same loop as the box, which keeps dateLengthStrings and
                    // checkBoxs aligned by index.
                    dateLengthStrings.add(dateLengthList.get(i).get("ALLY_NO"));
                    ColorStateList colorStateList = getResources().getColorStateList(R.drawable.textview_selector);
                    cb.setTextColor(colorStateList);

                    String version = Build.VERSION.RELEASE;
                    // Only on release 4.1.2 does each box get 9 dp of right padding.
                    if ("4.1.2".equals(version)) {
                        int spacingInPixels = BaseUtils.dip2px(mContext, 9f);
                        cb.setPadding(0, 0, spacingInPixels, 0);
                    }
                    checkBoxs[i] = cb;
                    fragment_guide_rg_ll.addView(cb,mLayoutParams);
                }
            }else {
                Toast.makeText(mContext, "部分篇幅将不能正常显示!", Toast.LENGTH_SHORT).show();
            }
        }else {
            empty_tv.setVisibility(View.VISIBLE);
            empty_tv.setText(R.string.data_empty);
            progressBar.setVisibility(View.GONE);
        }

        initViews();
        return mView;
    }

    @Override
    protected void initViews() {

        // The adapter receives lvData by reference, this fragment as its operation listener, the
        // filter values and the empty view it may update.
        lvAdapter = new ListViewGuidPdfAdapter(mContext, lvData, R.layout.item_guide_pdf,tag);
        lvAdapter.setOnDownloadListener(this);
        lvAdapter.setDateLengthStrings(dateLengthStrings);
        lvAdapter.setEmpty_tv(empty_tv);
        listView.setAdapter(lvAdapter);

        // Selects the first box if one exists; the array is null when the list was null and holds
        // nulls when there were more than 10 rows.
        if (checkBoxs!=null && checkBoxs.length>0 && checkBoxs[0]!=null) {
            setCheckBoxsEnable(0);
        }

        // A maximum of 100 matches the percentage computed in renewProgress.
        progressBar.setMax(100);
        //异步获取数据
        putAsyncTask(new GetGuideTask(getActivity(), application, listView, lvAdapter, lvData,hashMap));
    }

    @Override
    protected void initEvents() {

    }

    /**
     * Bound by ViewUtils.inject; back goes through isStillLoading, so an active download is
     * confirmed first.
     */
    @OnClick({R.id.back})
    public void OnClick(View view) {
        switch (view.getId()) {
        case R.id.back:
            isStillLoading();
            break;
        default:
            break;
        }
    }

    /**
     * 一品一选
     */
    private void setCheckBoxsEnable(int position) {
        if (checkBoxs == null)
            return;
        final int size = checkBoxs.length;
        // For position 2 of 4 boxes, boxes 0, 1 and 3 become enabled and unchecked, and box 2
        // becomes checked and disabled; each setChecked fires onCheckedChanged, but only the
        // checked box applies its filter.
        for (int i = 0; i < size; i++) {
            final CheckBox cb = checkBoxs[i];
            if (i != position) {
                cb.setEnabled(true);
                cb.setChecked(false);
            }else {
                cb.setEnabled(false);
                cb.setChecked(true);
            }
        }
    }

    @Override
    protected void init() {

    }

    /**
     * While a download is tracked (downloadId nonzero and map set), asks for confirmation before
     * leaving; otherwise it goes back at once.
     */
    public void isStillLoading() {

        if (downloadId!=0 && map!=null) {
            String msg = "正在下载"+map.get("DATUM_NAME")+"，是否取消？";
            // The dialog is rebuilt on each call, so its message names the current download.
            if (baseDialog!=null) {
                baseDialog.dismiss();
                baseDialog = null;
            }
            if (baseDialog==null) {
                baseDialog = BaseDialog.showTipDialog(mContext,
                        mContext.getString(R.string.tips), msg,
                        new View.OnClickListener() {

                    @Override
                    @SuppressLint("NewApi")
                            public void onClick(View arg0) {
                                if (baseDialog!=null) {
                                    baseDialog.dismiss();
                                }
                                // The id to remove comes from the row's stored DOWNLOADID, which
                                // is cleared in the database record before the download entry is
                                // removed and the view goes back.
                                long id = StringUtils.toLong(map.get("DOWNLOADID"));
                                map.put("DOWNLOADID","");
                                fileInfoDownloadHelper.updateFileInfoRecord(map);
                                downloadManager.remove(id);
                                if (iv!=null) {
                                    iv.setBackgroundResource(R.drawable.item_gridview_icon_default);
                                }
                                if (progressBar!=null) {
                                    progressBar.setProgress(0);
                                }
                                ((MainFragmentActivity) getActivity()).backPressed();
                            }
                });
            }

            if (baseDialog!=null) {
                baseDialog.show();
            }
        }else {
            ((MainFragmentActivity) getActivity()).backPressed();
        }
    }

    /**
     * START and DOING both run a poll; FINISHED carries the local URI from a successful poll and
     * resets the tracking state.
     */
    private Handler handler = new Handler(){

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
                String uriString = (String) msg.obj;
                progressFinished(uriString);
                break;

            default:
                break;
            }
        }

    };


    /**
     * Handles the adapter's LOAD, CANCEL and DELETE requests for one row, whose map holds
     * IMAGE_URL, DOWNLOADID and the fields FileUtils uses to build the file name and path.
     */
    @SuppressLint("NewApi")
    @Override
    public void onOperation(HashMap<String, String> map, ImageView iv, TextView tvControl,int operation) {
        if (map!=null) {
            // The row's stored id, which may belong to a row other than the tracked one.
            final long downloadNow = StringUtils.toLong(map.get("DOWNLOADID"));
            switch (operation) {

            case LOAD:
                // The download directory must exist first; otherwise a toast appears and nothing
                // is enqueued or tracked.
                boolean success = FileUtils.isCreateDownloadFileDirectory(mContext);
                if (!success) {
                    UIHelper.showToast(mContext, R.string.guide_control_create_file_fail);
                    return;
                }
                String url = map.get("IMAGE_URL");
                String filename = FileUtils.getUrlFileName(map);
                DownloadManager.Request request;
                request = new DownloadManager.Request(Uri.parse(url));
                // Saves as dbapp/<filename> under the public Downloads directory and is typed as
                // application/pdf.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "dbapp/" + filename);
                request.allowScanningByMediaScanner();
                request.setMimeType("application/pdf");

                // Only one download at a time; a second LOAD just shows the loading toast.
                if (downloadId==0) {

                    String filePath = FileUtils.getUrlFilePath(map);
                    // Removes any existing file at the row's path before the new download starts.
                    FileUtils.deleteFile(filePath);
                    downloadId = downloadManager.enqueue(request);
                    this.map = map;
                    this.iv = iv;
                    this.tvControl = tvControl;
                    tvControl.setText(R.string.guide_control_cancel);

                    // Persists the new id in the row's record so the record shows a download in
                    // progress.
                    map.put("DOWNLOADID", String.valueOf(downloadId));
                    fileInfoDownloadHelper.updateFileInfoRecord(map);

                    // Posting first makes the first poll run on a later pass of the main loop,
                    // after this callback returns.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(PROGRESSS_START);
                        }
                    });
                }else {
                    UIHelper.showToast(mContext, R.string.guide_control_loading);
                }
                break;
            case CANCEL:
                // Acts only if the row has a stored id; pending polls are removed so renewProgress
                // stops querying that id, and the tracking state is reset whichever row was being
                // tracked.
                if (downloadNow!=0) {
                    downloadManager.remove(downloadNow);
                    handler.removeMessages(PROGRESSS_START);
                    handler.removeMessages(PROGRESSS_DOING);
                    map.put("DOWNLOADID","");
                    fileInfoDownloadHelper.updateFileInfoRecord(map);
                    if (tvControl!=null) {
                        tvControl.setText(R.string.guide_control_load);
                    }
                    progressBar.setProgress(0);
                    downloadId = 0;
                    this.iv = null;
                    this.tvControl = null;
                    this.map = null;
                }
                break;
            case DELETE:

                // Deletes the file and the download entry and clears the stored id; tracking is
                // reset only when the row's id equals the tracked id, so deleting another row
                // leaves the active download running.
                String sdpath = FileUtils.getUrlFilePath(map);
                FileUtils.deleteFile(sdpath);
                downloadManager.remove(downloadNow);
                map.put("DOWNLOADID", "");
                fileInfoDownloadHelper.updateFileInfoRecord(map);
                if (lvAdapter!=null) {
                    lvAdapter.notifyDataSetChanged();
                }
                tvControl.setText(R.string.guide_control_load);
                progressBar.setProgress(0);
                if (downloadNow!=0 && downloadNow==downloadId) {
                    downloadId = 0;
                    this.map = null;
                }
                break;

            default:
                break;
            }
        }

    }

    /**
     * Polls the tracked download: with no matching row nothing is rescheduled and polling stops;
     * success or failure ends polling, and any other status schedules the next poll.
     */
    @SuppressLint("NewApi")
    private void renewProgress() {

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            Double size = 1d;
            try {
                // Progress is file bytes times 100 over DATUM_SIZE, which must be in the same unit
                // as getFileSize, e.g. 512000 * 100 / 1024000 = 50; a non-numeric DATUM_SIZE
                // leaves the divisor at 1, and the bar caps the result at its maximum of 100.
                if (map.get("DATUM_SIZE")!=null) {
                    try {
                        size = Double.valueOf(map.get("DATUM_SIZE"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        size = 1d;
                    }
                    progress = (int)(FileUtils.getFileSize(FileUtils.getUrlFilePath(map)) * 100L / size);
                    if (progressBar!=null) {
                        progressBar.setProgress(progress);
                    }
                }
                progress = (int)(FileUtils.getFileSize(FileUtils.getUrlFilePath(map)) * 100L / size);
                progressBar.setProgress(progress);

                // Any status other than successful or failed, including pending or paused, schedules
                // another poll 2000 ms later.
                int status = c.getInt(columnIndex);
                // Success keeps the id in the record, switches the button to delete, runs
                // DownloadCompleteTask with the row, then a FINISHED message resets the tracking.
                if (DownloadManager.STATUS_SUCCESSFUL == status) {
                    String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    tvControl.setText(R.string.guide_control_delete);
                    if (lvAdapter!=null) {
                        lvAdapter.notifyDataSetChanged();
                    }
                    map.put("DOWNLOADID", String.valueOf(downloadId));
                    fileInfoDownloadHelper.updateFileInfoRecord(map);
                    DownloadCompleteTask task = new DownloadCompleteTask(mContext, application,map);
                    putAsyncTask(task );

                    progressBar.setProgress(0);

                    Message msg = handler.obtainMessage();
                    msg.what = PROGRESSS_FINISHED;
                    msg.obj = uriString;
                    handler.sendMessage(msg);
                } else if (DownloadManager.STATUS_FAILED == status) {
                    downloadManager.remove(downloadId);
                    map.put("DOWNLOADID", "");
                    fileInfoDownloadHelper.updateFileInfoRecord(map);
                    if (tvControl!=null) {
                        tvControl.setText(R.string.guide_control_load);
                    }
                    progressFinished(null);
                } else {
                    handler.sendEmptyMessageDelayed(PROGRESSS_DOING, 2000);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
        // Closed whether or not a row was found.
        c.close();
    }

    /**
     * Clears downloadId, iv and tvControl but keeps map, so afterwards isStillLoading, which needs
     * a nonzero downloadId, goes straight back.
     */
    private void progressFinished(String uriString) {

        progressBar.setProgress(0);
        downloadId = 0;
        iv = null;
        tvControl = null;
    }

    @Override
    public void onDestroy() {
        // Drops pending polls so renewProgress can't run after destruction; the download itself
        // stays with DownloadManager.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 交叉显示下载视图下的处理逻辑*
     */
    @Override
    @SuppressLint("NewApi")
    public void onHiddenChanged(boolean hidden) {
        // Hiding the fragment while a download is tracked removes it by the row's stored id,
        // clears that id in the record and resets downloadId, while iv, tvControl and map are
        // kept.
        if (hidden && downloadId!=0 && map!=null) {
            long downloadId = StringUtils.toLong(map.get("DOWNLOADID"));
            downloadManager.remove(downloadId);
            map.put("DOWNLOADID", "");
            fileInfoDownloadHelper.updateFileInfoRecord(map);
            this.downloadId = 0;
        }
    }

}
