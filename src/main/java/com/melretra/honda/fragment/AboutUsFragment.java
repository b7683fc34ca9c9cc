/*
 * Shows the app's "about us" screen with the installed version, the newest version and a button
 * that checks for updates. onActivityCreated runs initViews, initEvents and then init, so widgets
 * are found before listeners are attached and before getVersion writes into them. getVersion reads
 * the installed versionName from PackageManager and keeps it in currVersionCode. It shows that as
 * the current version, and as the newest version too when the config value "newVersionCode" is
 * empty. The update button passes currVersionCode to GetVersionTask, but only while the network is
 * connected; the header's back area returns through the host activity.
 */
package com.melretra.honda.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.szlanyou.common.update.UpdateInfo;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.async.GetVersionTask;
import com.melretra.honda.db.R;
import com.melretra.honda.ui.MainFragmentActivity;
import com.melretra.honda.utils.DfnappConfig;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

/**
 * 描述:关于我们
 */
public class AboutUsFragment extends DfnBaseFragment implements View.OnClickListener {

    private static final String TAG = AboutUsFragment.class.getSimpleName();

    /**
     * Root view inflated in onCreateView; initViews finds every widget through it, so it must be
     * set before onActivityCreated runs.
     */
    private View view;

    private LinearLayout backLayout;
    private TextView titleTv;
    private TextView currVersionTv;
    private TextView newVersionTv;
    private Button versionBtn;

    private UpdateInfo mUpdateInfo = null;
    /**
     * Set by getVersion from versionName and handed to GetVersionTask; it stays null when the
     * package lookup throws.
     */
    private String currVersionCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_about_us, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: initEvents attaches listeners to fields that initViews assigns, and
        // init writes text into those same views.
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        backLayout = (LinearLayout) view.findViewById(R.id.header_layout_leftview_container);
        titleTv = (TextView) view.findViewById(R.id.header_htv_subtitle);
        titleTv.setText(R.string.personal_aboutus_label);

        currVersionTv = (TextView) view.findViewById(R.id.about_us_curr_version);
        newVersionTv = (TextView) view.findViewById(R.id.about_us_new_version);
        versionBtn = (Button) view.findViewById(R.id.about_us_btn);
    }

    @Override
    protected void initEvents() {
        backLayout.setOnClickListener(this);
        versionBtn.setOnClickListener(this);
    }

    @Override
    protected void init() {
        getVersion();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_layout_leftview_container:
                ((MainFragmentActivity) getActivity()).backPressed();
                break;
            case R.id.about_us_btn:
                updateVersion();
                break;
        }
    }

    private void updateVersion() {
        // Falls back to the application singleton when the base-class field has not been set yet.
        if (application == null) {
            application = DfnApplication.getInstance();
        }
        // With no connection only a network-error toast appears and no version task is queued.
        if (application.isNetworkConnected()) {
            GetVersionTask task = new GetVersionTask(application, getActivity(),
                    currVersionCode, true);
            putAsyncTask(task);
        } else {
            UIHelper.showToast(getActivity(), R.string.network_error);
        }
    }

    private void getVersion() {
        PackageManager manager = getActivity().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getActivity()
                    .getPackageName(), 0);
            // Stores the display string versionName, not the integer versionCode, and the same
            // value is shown below.
            currVersionCode = info.versionName;
            currVersionTv.setText(getActivity().getResources()
                    .getString(R.string.current_version)
                    + ":"
                    + info.versionName);
            // The newest version comes from the stored app config; for example, a value of "2.0"
            // is displayed as the newest_version label followed by ":2.0".
            String newVersion = StringUtils.getNoEmpty(DfnappConfig
                    .getAppConfig(getActivity()).get("newVersionCode"));
            // An empty config value means no newer version is known, so both inner branches show
            // the installed versionName as the newest one.
            if ("".equals(newVersion)) {
                if (!TextUtils.isEmpty(info.versionName)) {
                    newVersionTv.setText(getActivity().getResources()
                        .getString(R.string.newest_version)
                        + ":"
                        +info.versionName);
                } else {
                    newVersionTv.setText(getActivity().getResources()
                            .getString(R.string.newest_version)
                            + ":"
                            +info.versionName);
                }
            } else {
                if (!TextUtils.isEmpty(newVersion)) {
                    newVersionTv.setText(getActivity().getResources()
                        .getString(R.string.newest_version)
                        + ":"
                        +newVersion);
                } else {
                    newVersionTv.setText(getActivity().getResources()
                            .getString(R.string.newest_version)
                            + ":");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only logged; both version texts keep their layout defaults and
            // currVersionCode stays null.
            e.printStackTrace();
        }

    }

}
