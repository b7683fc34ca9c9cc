package com.melretra.honda.point;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.melretra.honda.AppTestBase;
import com.melretra.honda.db.R;
import com.melretra.honda.ui.point.PointLoginActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Staff login through the mall's own login screen, and small view helpers for the mall's tests. */
public abstract class PointTestBase extends AppTestBase {
	private static final AtomicInteger running = new AtomicInteger();

	/** The app's AsyncTasks run on threads of their own, counted, so a test can wait until they are done. */
	@Before
	public void countTasks() {
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			running.incrementAndGet();
			new Thread(() -> {
				try {
					r.run();
				} finally {
					running.decrementAndGet();
				}
			}).start();
		});
	}

	/** Runs the main looper until the app's background tasks are done and their results handled (at most 10 s). */
	protected static void done() {
		long end = System.currentTimeMillis() + 10000;
		do {
			settle(50);
		} while (running.get() > 0 && System.currentTimeMillis() < end);
		settle(200);
	}

	/** Logs in on PointLoginActivity and returns the account centre it opens (null if it opened none). */
	protected Activity login(String account) {
		PointLoginActivity login = start(PointLoginActivity.class, null);
		type(login, R.id.fragment_login_tel, account);
		type(login, R.id.fragment_login_pwd, "123456");
		login.findViewById(R.id.fragment_login_loginBtn).performClick();
		done();
		Activity person = next(login);
		done();
		return person;
	}

	protected static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	protected static void type(View a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The app's own adapter behind a list or grid (a pull-to-refresh one too). */
	protected static Adapter adapter(Activity a, int id) {
		View v = a.findViewById(id);
		AbsListView list = v instanceof PullToRefreshBase ? (AbsListView) ((PullToRefreshBase<?>) v).getRefreshableView() : (AbsListView) v;
		Adapter ad = list.getAdapter();
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	/** Row view of an adapter as the list would draw it. */
	protected static View row(Adapter adapter, int position) {
		return adapter.getView(position, null, null);
	}

	/** Clicks a view of the latest dialog and lets the app's tasks finish. */
	protected static void clickInDialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
		done();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

}
