/*
 * Shows the user's notifications in a pull-to-refresh list that loads in both directions. Every
 * load queues a GetNotificationTask with the shared data list, adapter, list view, footer, a mode
 * and notification_status_index. The mode is 0 for the first load, pull-down and the menu refresh,
 * and 1 for pull-up. notification_status_index is private, set only at its declaration, and so
 * always 0 here. initViews must run before initEvents and before any task.
 */
package com.melretra.honda.ui;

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
import com.melretra.honda.adapter.ListViewNotificationsAdapter;
import com.melretra.honda.async.GetNotificationTask;
import com.melretra.honda.db.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @todo 通知中心
 * 
 */
public class NotifycationCenterActivity extends DfnSherlockActivity {

	/**
	 * 类名
	 */
	@SuppressWarnings("unused")
	private static final String TAG = "NotifycationCenterActivity";
	private PullToRefreshListView mPullRefreshListView;
    /**
     * list增加加载更多的最后一个item
     */
    private View lvNotifications_footer;
 
    private ListView lvNotifications;
    private ListViewNotificationsAdapter lvNotificationsAdapter;
    /**
     * This single list instance survives the menu refresh, because the rebuilt adapter in
     * initViews wraps the same data.
     */
    private final ArrayList<HashMap<String, Object>> lvNotificationsData = new ArrayList<HashMap<String, Object>>();
    /**
     * notification状态
     */
    private int notification_status_index = 0;
    /**
     * id
     */
    public static int lastId = 0;
    /**
     * Set in onCreate and used there to set the title and enable the Up button, which
     * onOptionsItemSelected handles as finish().
     */
    private ActionBar actionBar;
    
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The progress window feature has to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setContentView(R.layout.notificationcanter_activity);
		actionBar=getSupportActionBar();
		actionBar.setTitle(R.string.myinfo_title);
		actionBar.setDisplayHomeAsUpEnabled(true);
		initViews();
		initEvents();
        // The first load uses mode 0 and status index 0, the same arguments as a pull-down.
        this.putAsyncTask(new GetNotificationTask(this, application, mPullRefreshListView, lvNotifications_footer, lvNotificationsAdapter, lvNotificationsData, 0,notification_status_index));

	}
    
    @Override
	protected void initViews()
	{
        // Looks the list up in the current layout, so after the menu refresh re-inflates the
        // layout this call must run again.
        mPullRefreshListView = (PullToRefreshListView) this.findViewById(R.id.notifycation_list);
        lvNotificationsAdapter = new ListViewNotificationsAdapter(this, lvNotificationsData,R.layout.notification_listitem);
        lvNotifications = mPullRefreshListView.getRefreshableView();
        lvNotifications.setAdapter(lvNotificationsAdapter);
        // The footer is inflated without a parent and only handed to the tasks; it is not attached
        // to the list here.
        lvNotifications_footer = this.getLayoutInflater().inflate(R.layout.listview_footer, null);
    }
    
    @Override
	protected void initEvents()
	{
		// BOTH enables pull-down for a reload and pull-up for more items, and the list can still
		// scroll while a load runs.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label is the current date, time and year in abbreviated form, set as the
                // last-updated text before a reload with mode 0.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Do work to refresh the list here.
                NotifycationCenterActivity.this.putAsyncTask(new GetNotificationTask(NotifycationCenterActivity.this,
                                application, mPullRefreshListView, lvNotifications_footer,
                                lvNotificationsAdapter, lvNotificationsData, 0,notification_status_index));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Same label as for pull-down, followed by a task with mode 1 to load more
                // notifications.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                
                // Do work to refresh the list here.
                NotifycationCenterActivity.this.putAsyncTask(new GetNotificationTask(NotifycationCenterActivity.this,
                                application, mPullRefreshListView, lvNotifications_footer,
                                lvNotificationsAdapter, lvNotificationsData, 1,notification_status_index));
            }
        });
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // The refresh action sits at order 0 and shows with text when the action bar has room.
	    menu.add(Menu.NONE, R.id.action_bar_refresh, 0, R.string.refresh)
	            .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);
	    return super.onCreateOptionsMenu(menu);
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Home finishes the activity, and refresh re-inflates the layout and rebuilds the views
	    // before reloading with mode 0.
	    switch (item.getItemId()) {
	    // Respond to the action bar's Up/Home button
	    case android.R.id.home:
	        finish();
	        break;
	    case R.id.action_bar_refresh:
	        // New views replace the old ones, so the adapter, listener and footer must be set up
	        // again before the task uses them.
	        setContentView(R.layout.notificationcanter_activity);
			initViews();
			initEvents();
			this.putAsyncTask(new GetNotificationTask(this, application, mPullRefreshListView, lvNotifications_footer, lvNotificationsAdapter, lvNotificationsData, 0,notification_status_index));
	        break;
	    }
	    // Returning true for every item means the superclass never handles a menu selection.
	    return true;
	}  
}
