/*
 * Shows the latest activities in a pull-to-refresh list that loads in both directions. Every load
 * queues a GetNewestActionTask with the activity's data list, adapter, list view and footer. Its
 * last argument is 0 for the first load, pull-down and the menu refresh, and 1 for pull-up.
 * initViews must run before initEvents and before any task, because both use the views it looks
 * up.
 */
package com.melretra.honda.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melretra.honda.adapter.ListViewNewestActionAdapter;
import com.melretra.honda.async.GetNewestActionTask;
import com.melretra.honda.db.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @todo 最新活动详情
 * 
 */
public class NewestActionInfoActivity extends DfnSherlockActivity
{
	private PullToRefreshListView mPullRefreshListView;
	private Context mContext;
	private ActionBar actionBar;

	/**
	 * list增加加载更多的最后一个item
	 */
	private View lvNewestAction_footer;
	
	private ListView lvNewestAction;
	private ListViewNewestActionAdapter lvNewestActionAdapter;
	/**
	 * This one list instance outlives the menu refresh, because initViews builds a new adapter
	 * over the same data.
	 */
	private final ArrayList<HashMap<String, Object>> lvNewestActionData = new ArrayList<HashMap<String, Object>>();
	
	/** id **/
	public static int lastId = 0;
	public static String reservCode = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setContentView(R.layout.newestactioninfo_activity);
		actionBar=getSupportActionBar();
		actionBar.setTitle(R.string.newest_action_text);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		initViews();
		initEvents();
		// The first load uses mode 0, the same as a pull-down.
		this
			.putAsyncTask(new GetNewestActionTask(NewestActionInfoActivity.this,
					application, mPullRefreshListView, lvNewestAction_footer,
					lvNewestActionAdapter, lvNewestActionData, 0));

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Adds the refresh action at order 1, shown with text when the action bar has room.
	    menu.add(Menu.NONE, R.id.action_bar_refresh, 1, R.string.refresh)
	            .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // Respond to the action bar's Up/Home button
	    case android.R.id.home:
	        finish();
	        break;
	    case R.id.action_bar_refresh:
	        // Re-inflating the layout replaces every view, so initViews and initEvents must run
	        // again before the reload task gets the new views.
	        setContentView(R.layout.newestactioninfo_activity);
			
			initViews();
			initEvents();
			this
				.putAsyncTask(new GetNewestActionTask(NewestActionInfoActivity.this,
						application, mPullRefreshListView, lvNewestAction_footer,
						lvNewestActionAdapter, lvNewestActionData, 0));
	        break;
	    }
	    // Every item returns true, so the superclass never handles any menu selection.
	    return true;
	}
	
	@Override
	protected void initViews()
	{
		this.mContext = this;
		mPullRefreshListView = (PullToRefreshListView) this
			.findViewById(R.id.prlist_newest_action);
		
		lvNewestActionAdapter = new ListViewNewestActionAdapter(this, lvNewestActionData,
				R.layout.newestactioninfo_listitem);
		
		lvNewestAction = mPullRefreshListView.getRefreshableView();
		lvNewestAction.setAdapter(lvNewestActionAdapter);
		
		// The footer is inflated with no parent and not attached here; it is only handed to the
		// tasks.
		lvNewestAction_footer = this.getLayoutInflater().inflate(R.layout.listview_footer, null);
	}

	@Override
	protected void initEvents()
	{
		// BOTH enables pull-down for a reload and pull-up for more items, and scrolling stays
		// enabled while a load runs.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		mPullRefreshListView
			.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
			{
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView)
				{
					// The label is the current date, time and year in abbreviated form, shown as
					// the last-updated text before a reload with mode 0 is queued.
					String label = DateUtils.formatDateTime(
							getApplicationContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_SHOW_YEAR
									| DateUtils.FORMAT_ABBREV_ALL);
					
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							label);
					
					// Do work to refresh the list here.
					NewestActionInfoActivity.this
						.putAsyncTask(new GetNewestActionTask(
								NewestActionInfoActivity.this, application,
								mPullRefreshListView, lvNewestAction_footer,
								lvNewestActionAdapter, lvNewestActionData, 0));

				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView)
				{				
					// Same label as for pull-down, but the task is queued with mode 1 to load more
					// items.
					String label = DateUtils.formatDateTime(
							getApplicationContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_SHOW_YEAR
									| DateUtils.FORMAT_ABBREV_ALL);
					
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							label);

					// Do work to refresh the list here.
					NewestActionInfoActivity.this.putAsyncTask(new GetNewestActionTask(NewestActionInfoActivity.this,
							application, mPullRefreshListView,
							lvNewestAction_footer, lvNewestActionAdapter, lvNewestActionData, 1));
				}
			});
	}
	
	public void onActionReadOriginalClick(View v)
	{
		// The clicked view's tag must be a HashMap<String, Object>, or this cast throws
		// ClassCastException.
		HashMap<String, Object> hshp = (HashMap<String, Object>) v.getTag();
	}
}
