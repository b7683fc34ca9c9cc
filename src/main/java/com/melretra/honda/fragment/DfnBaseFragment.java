/*
 * Abstract base for the app's fragments. It holds shared references (application, context, root
 * view), a loading dialog built on first use, and a list of started platform AsyncTasks. The
 * default onCreateView runs initViews, initEvents, then init, and returns mView, which a subclass
 * must set first. Platform tasks passed to putAsyncTask start immediately and are recorded so
 * onDestroy can cancel them; the customtask overload starts its task without recording it.
 */
package com.melretra.honda.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melretra.honda.DfnApplication;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.FlippingLoadingDialog;
import com.melretra.honda.view.HeaderLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class DfnBaseFragment extends Fragment {

	public HeaderLayout mHeaderLayout;
	protected Activity mActivity;
	protected View mView;
	protected DfnApplication application;
	protected FlippingLoadingDialog mLoadingDialog;
	protected Context mContext;
	/**
	 * Filled only by the platform AsyncTask overload of putAsyncTask, and emptied by
	 * clearAsyncTask.
	 */
	protected List<AsyncTask<Void, Void, HashMap>> mAsyncTasks = new ArrayList<AsyncTask<Void, Void, HashMap>>();

	/**
	 * Builds the dialog right away from ctx's resources, so ctx must be non-null.
	 */
	public DfnBaseFragment(DfnApplication baseApplication, Activity activity,
			Context ctx) {
		application = DfnApplication.getInstance();
		mActivity = activity;
		mContext = ctx;
		mLoadingDialog = new FlippingLoadingDialog(mContext, mContext
				.getResources().getString(R.string.getrequest_data));

	}

	/**
	 * This path leaves mLoadingDialog null. Both overloads of showLoadingDialog create it on
	 * demand.
	 */
	public DfnBaseFragment() {
	}

	protected abstract void initViews();

	protected abstract void initEvents();

	protected abstract void init();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initViews();
		initEvents();
		init();
		return mView;
	}

	@Override
	public void onDestroy() {
		clearAsyncTask();
		super.onDestroy();
	}

	/**
	 * Searches the root view, so it throws until mView has been assigned.
	 */
	public View findViewById(int id) {
		return mView.findViewById(id);
	}

	public void putAsyncTask(AsyncTask<Void, Void, HashMap> asyncTask) {
		// execute() returns the task itself, so the list holds the running task.
		mAsyncTasks.add(asyncTask.execute());
	}
	
	public void putAsyncTask(com.melretra.honda.fragment.customtask.AsyncTask<Void, Void, HashMap> asyncTask) {
			asyncTask.execute();
	}
	
	/**
	 * Skips null and already cancelled tasks and interrupts the rest. The list is then cleared, so
	 * a second call does nothing.
	 */
	protected void clearAsyncTask() {
		Iterator<AsyncTask<Void, Void, HashMap>> iterator = mAsyncTasks.iterator();
		while (iterator.hasNext()) {
			AsyncTask<Void, Void, HashMap> task = iterator.next();
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
			}
		}
		mAsyncTasks.clear();

	}

	public void showLoadingDialog(String alertstr) {
		if (mLoadingDialog == null)
			mLoadingDialog = new FlippingLoadingDialog(mContext,
					getString(R.string.getrequest_data));
		// A null message keeps the dialog's current text, which is the default request text if the
		// dialog was just built.
		if (alertstr != null)
			mLoadingDialog.setText(alertstr);
		mLoadingDialog.show();
	}

	public void showLoadingDialog(int resText) {
		if (mLoadingDialog == null)
			mLoadingDialog = new FlippingLoadingDialog(mContext,
					getString(R.string.getrequest_data));

		// A resource id of 0 keeps the current text instead of looking up a string.
		if (resText != 0)
			mLoadingDialog.setText(getResources().getString(resText));
		mLoadingDialog.show();
	}

	public void dismissLoadingDialog() {
		// Does nothing if the dialog was never created or is already hidden, so it can be called
		// from any teardown path.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

}
