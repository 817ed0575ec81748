/*
 * Runs work on a shared background pool and brings each result back to the main thread, where a
 * ResultCallback sorts it into success, server error or failure. Each execute takes a new run id,
 * and cancel or a later execute bumps it. Only the latest run's result is delivered, and older
 * results are dropped, though their work still finishes. The optional progress dialog is one per
 * handler and is touched only on the main thread. It is shown when a run starts and closed when
 * the current run delivers or is cancelled. Cancelling it with back calls cancel.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenvirio.mars.net.task.ExecResult;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import luki.x.task.AsyncResult;

/**
 * Runs one request at a time on a background thread and hands its result to a ResultCallback on
 * the main thread. A new request replaces the one still running, which then delivers nothing.
 * With showLoading, a progress dialog is shown over the activity while the request runs.
 */
public class AsyncTaskHandler<T> {

	/**
	 * Shared by all handlers. The cached pool gives each overlapping run its own thread, and the
	 * threads are daemons, so they never keep the VM alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncTaskHandler");
			t.setDaemon(true);
			return t;
		}
	});
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Context context;
	private final boolean showLoading;
	private final boolean cancelable;
	/**
	 * Created on the first show and reused for later runs; it is read and written only on the main
	 * thread.
	 */
	private ProgressDialog dialog;
	/** Counts the runs; a result is delivered only while its run is still the current one. */
	private int runId;
	/**
	 * True from execute until the current run's callback has returned or cancel is called.
	 */
	private boolean running;

	public AsyncTaskHandler(Context context) {
		this(context, false, true);
	}

	public AsyncTaskHandler(Context context, boolean showLoading) {
		this(context, showLoading, true);
	}

	public AsyncTaskHandler(Context context, boolean showLoading, boolean cancelable) {
		this.context = context;
		this.showLoading = showLoading;
		this.cancelable = cancelable;
	}

	public synchronized boolean isRunning() {
		return running;
	}

	/** Stops the current run: its result is dropped and its dialog closed. */
	public void cancel() {
		synchronized (this) {
			runId++;
			running = false;
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
			}
		});
	}

	/**
	 * Runs the work in the background, then hands its result to the callback on the main thread.
	 * The work returns an AsyncResult with t (the ExecResult) and data set, or error on failure.
	 */
	public void execute(final Callable<AsyncResult<T>> work, final ResultCallback<T> callback) {
		final int id;
		synchronized (this) {
			// Taking the id under the lock fixes the value every later check compares with. Runs 1
			// and 2 started back to back leave runId at 2, so run 1's result is ignored.
			id = ++runId;
			running = true;
		}
		// When execute is called on the main thread this runs inline, so the dialog is up before
		// any result can be posted.
		onMain(new Runnable() {
			@Override
			public void run() {
				showDialog(id);
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				AsyncResult<T> result;
				try {
					result = work.call();
				} catch (Throwable e) {
					result = new AsyncResult<T>();
					result.error = e;
				}
				final AsyncResult<T> ar = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (AsyncTaskHandler.this) {
							// A superseded or cancelled run returns here without touching the
							// dialog, which now belongs to the current run.
							if (id != runId) {
								return;
							}
						}
						dismissDialog();
						try {
							if (callback != null) {
								callback.onResult(ar);
							}
						} finally {
							// Cleared only if the run is still current, because the callback may
							// itself have called execute, and that newer run must stay marked
							// running.
							synchronized (AsyncTaskHandler.this) {
								if (id == runId) {
									running = false;
								}
							}
						}
					}
				});
			}
		});
	}

	private void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}

	private void showDialog(int id) {
		synchronized (this) {
			// A run that was cancelled or replaced before this posted step got its turn shows
			// nothing.
			if (id != runId || !running) {
				return;
			}
		}
		if (!showLoading || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setMessage("加载中...");
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					// Back on a cancelable dialog cancels the run, so its result is dropped too.
					cancel();
				}
			});
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (RuntimeException e) {
				// the activity's window is already gone
			}
		}
	}

	/**
	 * Receives a request's result on the main thread. onResult picks the hook: onSuccess when the
	 * server answered code 0, onError for another code, onFailure when there was no answer; then
	 * onComplete in every case.
	 */
	public static class ResultCallback<T> {

		public void onResult(AsyncResult<T> ar) {
			// A t that is missing or is not an ExecResult counts as no answer, even when error is
			// null.
			if (ar.error != null || !(ar.t instanceof ExecResult)) {
				onFailure(ar);
			} else {
				ExecResult er = (ExecResult) ar.t;
				if (er.code == 0) {
					onSuccess(ar.data);
				} else {
					onError(er.code, er.msg);
				}
			}
			onComplete(ar);
		}

		public void onSuccess(T data) {
		}

		public void onError(int code, String msg) {
			onErrorMessage(msg);
		}

		protected void onErrorMessage(String msg) {
			if (!TextUtils.isEmpty(msg)) {
				DisplayUtils.showToast(msg);
			}
		}

		public void onFailure(AsyncResult<T> ar) {
			String msg = null;
			// IOException messages are never shown. A socket timeout shows the default network
			// message, while another exception shows its own message if that message is non-empty.
			if (ar.error != null && !(ar.error instanceof IOException)) {
				msg = ar.error.getMessage();
			}
			onFailure(TextUtils.isEmpty(msg) ? "网络连接失败，请稍后重试" : msg);
		}

		protected void onFailure(String msg) {
			if (!TextUtils.isEmpty(msg)) {
				DisplayUtils.showToast(msg);
			}
		}

		public void onComplete(AsyncResult<T> ar) {
		}
	}
}
