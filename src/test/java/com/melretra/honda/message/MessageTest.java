/*
 * Logs the seeded owner in through LoginActivity, then checks the message and push lists, paging,
 * notifications from HDappGCMService polling, and the boot receiver. until runs the main looper in
 * 100 ms steps for up to 20 s of wall time, because answers come from the router over the network.
 * It returns quietly on timeout, so the assertion after it reports the failure. poll advances the
 * looper clock and then waits for one more MSG_ACTION broadcast than had been sent before. Lists
 * are PullToRefreshListViews with headers, so rows unwraps the HeaderViewListAdapter and item
 * clicks add getHeaderViewsCount to the position.
 */
package com.melretra.honda.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melretra.honda.AppTestBase;
import com.melretra.honda.adapter.ListViewNewMessageAdapter;
import com.melretra.honda.adapter.ListViewPushAdapter;
import com.melretra.honda.db.R;
import com.melretra.honda.fragment.NewMessageFragment;
import com.melretra.honda.fragment.PushListFragment;
import com.melretra.honda.gcm.HDappBroadcastReceiver;
import com.melretra.honda.service.HDappGCMService;
import com.melretra.honda.ui.DetailActivity;
import com.melretra.honda.ui.DetailPushActivity;
import com.melretra.honda.ui.LoginActivity;
import com.melretra.honda.ui.MainFragmentActivity;
import com.melretra.honda.ui.NewestActionInfoActivity;
import com.melretra.honda.ui.NotifycationCenterActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import router.RouterStandIn;

public class MessageTest extends AppTestBase {

	@Test
	public void messageListThenDetailAndJoin() {
		logIn();
		MainFragmentActivity home = start(MainFragmentActivity.class, null);
		settle(500);
		home.findViewById(R.id.main_message).performClick();
		settle(300);
		// The first open only has to show some rows; after back, the screen is opened again and
		// has to list them again.
		until(() -> rows(list(home, R.id.push_list)).getCount() > 0);
		// a second open lists the messages again
		home.onBackPressed();
		home.findViewById(R.id.main_message).performClick();
		settle(300);
		ListView list = front(home, NewMessageFragment.class, R.id.push_list);
		until(() -> rows(list).getCount() > 0);
		// The first page holds 20 rows.
		assertEquals(20, rows(list).getCount());
		assertEquals("夏季免费检测活动", text(rows(list).getView(0, null, list), R.id.item_new_message_title));
		// Offset by the header count so that this is the first message, which can be joined.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		DetailActivity detail = (DetailActivity) next(home);
		assertEquals(detail.getString(R.string.getjoindetail_label), text(detail.getWindow().getDecorView(), R.id.tv_title));
		Button join = (Button) detail.findViewById(R.id.btn_join);
		assertEquals(View.VISIBLE, join.getVisibility());
		assertTrue(join.isEnabled());
		// The button is disabled only after the router accepts the join, and then it shows the
		// joined text.
		join.performClick();
		until(() -> !join.isEnabled());
		assertEquals(detail.getString(R.string.getjoined_data), join.getText().toString());
		assertFalse(join.isEnabled());
		// a message whose REMARK is a link opens that page
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		WebView page = (WebView) next(home).findViewById(R.id.webView);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/files/notice.html"));
	}

	@Test
	public void messageOrPushRowWithoutADateIsStillShown() {
		HashMap<String, String> row = new HashMap<String, String>();
		// Every flag the adapters read is "0", and the image URL and LAST_UPDATED_DATE are empty.
		// The message row's time is then empty, and the push detail shows the "时间:" label alone.
		for (String k : new String[] { "STATUS", "IS_ESP_SHOP", "IS_ATTEND", "IS_CY" }) {
			row.put(k, "0");
		}
		row.put("MSG_TITLE", "端午节营业时间");
		row.put("MSG_CONTENT", "各店正常营业");
		row.put("IMAGE_URL", "");
		row.put("LAST_UPDATED_DATE", "");
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>(Collections.singletonList(row));
		// Both adapters are built directly and asked for row 0, with no convertView and no parent.
		View message = new ListViewNewMessageAdapter(app(), rows, R.layout.item_new_message).getView(0, null, null);
		assertEquals("端午节营业时间", text(message, R.id.item_new_message_title));
		assertEquals("", text(message, R.id.item_new_message_time));
		View push = new ListViewPushAdapter(app(), rows, R.layout.item_push_msg).getView(0, null, null);
		assertEquals("端午节营业时间", text(push, R.id.item_push_title));
		Intent open = new Intent(app(), DetailPushActivity.class).putExtra("HASHMAPKEY", row);
		assertEquals("时间:", text(start(DetailPushActivity.class, open).getWindow().getDecorView(), R.id.tv_time));
	}

	@Test
	public void pullUpAppendsNextPageOfMessages() throws Exception {
		logIn();
		MainFragmentActivity home = start(MainFragmentActivity.class, null);
		settle(500);
		home.findViewById(R.id.main_message).performClick();
		settle(300);
		PullToRefreshListView ptr = (PullToRefreshListView) home.findViewById(R.id.push_list);
		until(() -> rows(ptr.getRefreshableView()).getCount() > 0);
		// The refresh listener is a private field of PullToRefreshBase, so it is read by
		// reflection to trigger a pull-up without a gesture. Renaming that field breaks this test.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr)).onPullUpToRefresh(ptr);
		// Waits for more than the 20 rows of the first page. The next page adds one row, giving
		// 21, appended after the first page's rows.
		until(() -> rows(ptr.getRefreshableView()).getCount() > 20);
		ListAdapter rows = rows(ptr.getRefreshableView());
		assertEquals(21, rows.getCount());
		assertEquals("夏季免费检测活动", text(rows.getView(0, null, null), R.id.item_new_message_title));
		assertEquals("车主通讯第1期", text(rows.getView(20, null, null), R.id.item_new_message_title));
	}

	@Test
	public void pushListFromPersonTabThenDetail() {
		logIn();
		MainFragmentActivity home = start(MainFragmentActivity.class, null);
		settle(500);
		home.findViewById(R.id.rb_person).performClick();
		settle(500);
		home.findViewById(R.id.personal_push_layout).performClick();
		settle(300);
		until(() -> rows(list(home, R.id.push_list)).getCount() > 0);
		home.onBackPressed();
		home.findViewById(R.id.personal_push_layout).performClick();
		settle(300);
		ListView list = front(home, PushListFragment.class, R.id.push_list);
		until(() -> rows(list).getCount() > 0);
		// The push list holds the router's three pushes.
		assertEquals(3, rows(list).getCount());
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		DetailPushActivity detail = (DetailPushActivity) next(home);
		assertEquals("保养提醒", text(detail.getWindow().getDecorView(), R.id.tv_title));
		// The detail's time line is the label followed by the push's date.
		assertEquals("时间:2024-06-03 09:00:00", text(detail.getWindow().getDecorView(), R.id.tv_time));
	}

	@Test
	public void pollPostsNotificationThatOpensPushList() throws Exception {
		logIn();
		// Logging in starts HDappGCMService. The test builds it with that same intent so its timer
		// runs on the main looper.
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(HDappGCMService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(HDappGCMService.class, service).create().startCommand(0, 1);
		ShadowNotificationManager nm = notifications();
		// 10 s of looper time brings the first poll, which finds the three unread pushes and posts
		// one notification.
		poll(10);
		until(() -> nm.size() > 0);
		Notification n = nm.getNotification(0);
		assertEquals("您有3条未读消息", n.tickerText.toString());
		// The notification's intent carries notification="1", which makes MainFragmentActivity
		// open straight on the push list.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("1", open.getStringExtra("notification"));
		ListView list = list(start(MainFragmentActivity.class, open), R.id.push_list);
		until(() -> rows(list).getCount() > 0);
		assertEquals(3, rows(list).getCount());
		assertTrue(list.isShown());
		// the next poll finds nothing new and posts nothing
		manager().cancelAll();
		poll(8 * 60);
		assertEquals(0, nm.size());
	}

	@Test
	public void bootStartsServiceAndExpiredSessionLogsInAgain() throws Exception {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle(200);
		// Before login, the boot broadcast starts no service.
		assertNull(shadowOf(app()).getNextStartedService());
		logIn();
		// Clearing the started services drops the one that login started, so the next one found
		// must come from the boot receiver.
		shadowOf(app()).clearStartedServices();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle(200);
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(HDappGCMService.class.getName(), service.getComponent().getClassName());
		// the router forgets every session: the poll is refused and the receiver logs in again
		int port = router.getPort();
		// The restarted router keeps the same port, so the app's address still works, but every
		// earlier session is gone.
		router.stop();
		router = new RouterStandIn();
		router.start(port);
		Robolectric.buildService(HDappGCMService.class, service).create().startCommand(0, 1);
		ShadowNotificationManager nm = notifications();
		poll(10);
		// The first poll is refused and posts nothing. Up to three more eight-minute polls give
		// the receiver time to log in again and a later poll time to post.
		assertEquals(0, nm.size());
		for (int i = 0; i < 3 && nm.size() == 0; i++) {
			poll(8 * 60);
		}
		assertEquals("您有3条未读消息", nm.getNotification(0).tickerText.toString());
	}

	@Test
	public void unopenedScreensListRowsWhenStarted() {
		logIn();
		// These screens are started directly rather than opened from home, and they have to load
		// their rows on their own start.
		ListView list = list(start(NewestActionInfoActivity.class, new Intent(app(), NewestActionInfoActivity.class)), R.id.prlist_newest_action);
		until(() -> rows(list).getCount() > 0);
		assertEquals(2, rows(list).getCount());
		assertEquals("车主自驾游", text(rows(list).getView(0, null, list), R.id.tv_action_title));
		ListView notices = list(start(NotifycationCenterActivity.class, new Intent(app(), NotifycationCenterActivity.class)), R.id.notifycation_list);
		until(() -> rows(notices).getCount() > 0);
		// this car's notice and those for every car; not another car's
		assertEquals(3, rows(notices).getCount());
		// Rows keep the router's order, with this car's notice ahead of the notice for all cars.
		assertEquals("保养提醒", text(rows(notices).getView(0, null, notices), R.id.notification_title));
		assertEquals("召回通知", text(rows(notices).getView(1, null, notices), R.id.notification_title));
	}

	/** Logs the seeded owner in through the login screen. */
	private void logIn() {
		// Uses the seeded owner's number and password, waits for the login screen to finish, then
		// checks that the app is logged in.
		LoginActivity login = start(LoginActivity.class, null);
		((TextView) login.findViewById(R.id.fragment_login_tel)).setText("13800000001");
		((TextView) login.findViewById(R.id.fragment_login_pwd)).setText("123456");
		login.findViewById(R.id.fragment_login_loginBtn).performClick();
		until(() -> login.isFinishing());
		assertTrue(app().isLogin());
	}

	/** Runs the app (its tasks and the router answering) until the condition holds, 20 s at most. */
	private static void until(BooleanSupplier done) {
		// The limit uses the wall clock, not looper time, because the router answers in real time.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			settle(100);
		}
	}

	/** Lets the service's clock run the given seconds, then waits for its poll's broadcast to be handled. */
	private void poll(int seconds) {
		// The count is taken before advancing, because the recorded broadcasts include every
		// earlier poll and only a new one may end the wait.
		int sent = polls();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		until(() -> polls() > sent);
		settle(300);
	}

	private int polls() {
		int n = 0;
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			n += HDappBroadcastReceiver.MSG_ACTION.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	private NotificationManager manager() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf(manager());
	}

	private static ListView list(Activity a, int id) {
		// The view with that id has to be a PullToRefreshListView; its inner ListView is returned.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The list of the last fragment of that class added (the one in front). */
	private static ListView front(MainFragmentActivity a, Class<?> fragment, int id) {
		// Looks the fragment up by its class's simple name as tag. Fails with NullPointerException
		// when none has been added.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag(fragment.getSimpleName());
		return ((PullToRefreshListView) f.getView().findViewById(id)).getRefreshableView();
	}

	private static ListAdapter rows(ListView list) {
		// The adapter is a HeaderViewListAdapter because the list has headers; the wrapped adapter
		// holds only the data rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
