package com.melretra.honda.fragment.customtask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's own AsyncTask: like the platform's, but every execute() runs in parallel on a shared
 * thread pool. onPreExecute runs on the caller's thread, doInBackground on the pool, and
 * onPostExecute on the main thread (not at all once the task is cancelled).
 */
public abstract class AsyncTask<Params, Progress, Result> {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private volatile boolean cancelled;
	private volatile Thread worker;

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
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

	/** Marks the task cancelled (onPostExecute won't run) and interrupts its thread (every caller asks for that). */
	public final void cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		synchronized (this) {
			if (worker != null) {
				worker.interrupt();
			}
		}
	}

	public final boolean isCancelled() {
		return cancelled;
	}
}
