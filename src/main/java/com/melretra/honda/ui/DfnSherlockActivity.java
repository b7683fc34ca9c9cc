/*
 * Base activity that keeps the application object and every task started through putAsyncTask, for
 * both the platform AsyncTask and the app's own. onDestroy cancels all of them with interrupt and
 * empties both lists before the normal teardown.
 */
package com.melretra.honda.ui;

import android.os.AsyncTask;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.melretra.honda.DfnApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the activities that keep the ActionBarSherlock bar; the twin of DfnBaseFragmentActivity.
 */
public abstract class DfnSherlockActivity extends SherlockActivity {

	protected abstract void initViews();

	protected abstract void initEvents();

	protected DfnApplication application;
	// Both kinds of task are cancelled in onDestroy.
	protected List<AsyncTask<Void, Void, HashMap>> mAsyncTasks = new ArrayList<AsyncTask<Void, Void, HashMap>>();
	protected List<com.melretra.honda.fragment.customtask.AsyncTask<Void, Void, HashMap>> mCustomTasks = new ArrayList<com.melretra.honda.fragment.customtask.AsyncTask<Void, Void, HashMap>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses can use application once super.onCreate has returned.
		application = (DfnApplication) getApplication();
	}

	@Override
	protected void onDestroy() {
		for (AsyncTask<Void, Void, HashMap> task : mAsyncTasks) {
			// Tasks already cancelled are skipped.
			if (!task.isCancelled()) {
				task.cancel(true);
			}
		}
		mAsyncTasks.clear();
		for (com.melretra.honda.fragment.customtask.AsyncTask<Void, Void, HashMap> task : mCustomTasks) {
			if (!task.isCancelled()) {
				task.cancel(true);
			}
		}
		mCustomTasks.clear();
		super.onDestroy();
	}

	protected void putAsyncTask(AsyncTask<Void, Void, HashMap> asyncTask) {
		// executeOnExecutor with the pool runs tasks in parallel instead of one after another on
		// the platform's default serial executor, and returns the task itself for the list.
		mAsyncTasks.add(asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
	}

	protected void putAsyncTask(com.melretra.honda.fragment.customtask.AsyncTask<Void, Void, HashMap> asyncTask) {
		// Listed before execute, so every task started here is in the list that onDestroy walks.
		mCustomTasks.add(asyncTask);
		asyncTask.execute();
	}
}
