package com.melretra.honda.fragment.customtask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's own AsyncTask: like the platform's, but every execute() runs in parallel on a shared
 * thread pool. onPreExecute runs on the caller's thread, doInBackground on the pool, and
 * onPostExecute on the main thread (not at all once the task is cancelled).
 */
public abstract class AsyncTask<Params, Progress, Result> {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		private int count;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread t = new Thread(r, "customtask #" + (++count));
			t.setDaemon(true);
			return t;
		}
	});

	private volatile boolean cancelled;
	private boolean executed;
	private volatile Thread worker;

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	/** Runs the task once; a second call throws IllegalStateException. */
	public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
		synchronized (this) {
			if (executed) {
				throw new IllegalStateException("Cannot execute task: the task has already been executed");
			}
			executed = true;
		}
		onPreExecute();
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Result result = null;
				if (!cancelled) {
					worker = Thread.currentThread();
					try {
						result = doInBackground(params);
					} finally {
						synchronized (AsyncTask.this) {
							worker = null;
						}
						Thread.interrupted();
					}
				}
				final Result done = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!cancelled) {
							onPostExecute(done);
						}
					}
				});
			}
		});
		return this;
	}

	/** Marks the task cancelled (onPostExecute won't run) and may interrupt its thread. */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		boolean wasCancelled = cancelled;
		cancelled = true;
		synchronized (this) {
			if (mayInterruptIfRunning && worker != null) {
				worker.interrupt();
			}
		}
		return !wasCancelled;
	}

	public final boolean isCancelled() {
		return cancelled;
	}
}
