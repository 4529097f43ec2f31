/*
 * Static single-pool executor. The static initializer builds the one instance, whose constructor
 * creates the shared pool, and execute submits non-null tasks to it. Null tasks are silently
 * ignored.
 */
package com.mivinex.plugin.statistics.common;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {

	private static TaskExecutor instance = null;
	private static ThreadPoolExecutor executor;
	static {
		synchronized (TaskExecutor.class) {
			if (instance == null)
				instance = new TaskExecutor();
		}
	}

	private TaskExecutor() {
		if (executor == null) {
			// With an unbounded queue the pool never grows past its one core thread, so extra
			// tasks wait in submission order.
			executor = new ThreadPoolExecutor(1, // coreThread
					2, // maxThread
					15, // keepAliveTime
					TimeUnit.SECONDS, // TimeUnit
					new LinkedBlockingQueue()// BlockingQueue
			);
		}
	}

	public static final void execute(Runnable runnable) {
		if (runnable != null) {
			// submit returns a Future that is discarded here, so exceptions thrown by a task are
			// held in it and not reported.
			executor.submit(runnable);
		}
	}

}
