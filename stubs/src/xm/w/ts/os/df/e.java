/*
 * Stand-in for the offer-wall SDK's task wall manager. No offer-wall server can be had, so a task
 * list page is always empty, a task's detail is made from its summary, and opening a task starts
 * the app when it is installed and otherwise reports the download as failed. No points are earned.
 */
package xm.w.ts.os.df;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class e {

	private static e instance;

	private final Context context;
	private final List<d> listeners = new CopyOnWriteArrayList<d>();

	private e(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized e a(Context context) {
		if (instance == null) {
			instance = new e(context);
		}
		return instance;
	}

	/** Called when the app starts: nothing to resume, as no download is ever under way. */
	public void a() {
	}

	/** Registers a download listener. */
	public void a(d listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Removes a download listener. */
	public void b(d listener) {
		listeners.remove(listener);
	}

	/** Loads one page of tasks of the given type; the answer comes on a worker thread. */
	public void a(int requestType, int pageIndex, int pageSize, final AppSummaryDataInterface callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onLoadAppSumDataSuccess(context, new AppSummaryObjectList());
				}
			}
		}).start();
	}

	/** Loads the detail of a task; the answer comes on a worker thread. */
	public void a(final AppSummaryObject summary, final AppDetailDataInterface callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (summary == null) {
					callback.onLoadAppDetailDataFailed();
				} else {
					callback.onLoadAppDetailDataSuccess(context, new AppDetailObject(summary));
				}
			}
		}).start();
	}

	/** Opens the task's app when it is installed; a download cannot be had, so it fails. */
	public void a(Context from, AppDetailObject detail) {
		Intent launch = detail.getPackageName() == null ? null
				: from.getPackageManager().getLaunchIntentForPackage(detail.getPackageName());
		if (launch != null) {
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			from.startActivity(launch);
			return;
		}
		for (d listener : listeners) {
			listener.b(detail.getAdId());
		}
	}
}
