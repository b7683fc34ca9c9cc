/*
 * Base for fragment activities. On creation it takes the DfnApplication and builds a loading
 * dialog, and it keeps a list of started AsyncTasks that onDestroy cancels. Subclasses implement
 * initViews and initEvents, which this class does not call itself. startAnimActivity and finish
 * apply the swip_in and swip_out transitions, and helper methods show or hide the loading dialog
 * and the soft keyboard.
 */
package com.melretra.honda.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.szlanyou.widget.app.BaseFragmentActivity;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.FlippingLoadingDialog;
import com.melretra.honda.view.HeaderLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class DfnBaseFragmentActivity extends BaseFragmentActivity {

	// 初始化控件定义抽象方法
	protected abstract void initViews();

	// 初始化事件定义抽象方法
	protected abstract void initEvents();

	// 全局的DfnApplication
	protected DfnApplication application;
	// 添加到任务队列，注销时统一清空
	protected List<AsyncTask<Void, Void, HashMap>> mAsyncTasks = new ArrayList<AsyncTask<Void, Void, HashMap>>();

	// 内嵌标题头的布局
	protected HeaderLayout mHeaderLayout;
	// 加载数据提示界面
	protected FlippingLoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (DfnApplication) getApplication(); // 获取全局Application

		// The dialog exists only after onCreate, so the show and dismiss helpers must not be
		// called earlier.
		mLoadingDialog = new FlippingLoadingDialog(this, getResources().getString(R.string.getrequest_data));
	}

	@Override
	protected void onDestroy() {
		// 注销所有异步任务
		clearAsyncTask();
		super.onDestroy();
	}

	// 带动画跳转界面
	public void startAnimActivity(Class<?> cla) {
		this.startActivity(new Intent(this, cla));
		this.overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	// 带动画跳转界面
	public void startAnimActivity(Intent intent) {
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	// 添加到后台任务线程
	@SuppressLint("NewApi")
	protected void putAsyncTask(AsyncTask<Void, Void, HashMap> mAsyncTask) {
		// From HONEYCOMB on, execute runs tasks one after another, so the thread pool executor is
		// used to let them run in parallel. Both calls return the task itself, and that task is
		// what gets stored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mAsyncTasks.add(mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
		} else {
			mAsyncTasks.add(mAsyncTask.execute());
		}
	}

	// 注销所有异步任务
	protected void clearAsyncTask() {
		Iterator<AsyncTask<Void, Void, HashMap>> iterator = mAsyncTasks.iterator();
		while (iterator.hasNext()) {
			AsyncTask<Void, Void, HashMap> task = iterator.next();
			if (task != null && !task.isCancelled()) {
				// cancel(true) also interrupts a task that is already running; tasks already
				// cancelled are skipped.
				task.cancel(true);
			}
		}
		mAsyncTasks.clear();
	}

	// 提示框：内容文字
	public void showLoadingDialog(String s) {
		// A null text keeps whatever text the dialog already shows.
		if (s != null) {
			mLoadingDialog.setText(s);
		}

		mLoadingDialog.show();
	}

	// 提示框：内容文字
	protected void showLoadingDialog(int res) {
		// A resource id of 0 likewise keeps the current text.
		if (res != 0) {
			mLoadingDialog.setText(getResources().getString(res));
		}

		mLoadingDialog.show();
	}

	// 取消提示框
	public void dismissLoadingDialog() {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Applied after every finish, as the exit counterpart of the swip_in transition used by
		// startAnimActivity.
		overridePendingTransition(R.anim.swip_stay, R.anim.swip_out);
	}

	@Override
	protected boolean needNotificationToBack() {
		return false;
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
		// Nothing happens when the window's soft input state is hidden or no view has focus, since
		// the window token comes from the focused view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
