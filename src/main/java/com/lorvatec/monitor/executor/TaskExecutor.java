package com.lorvatec.monitor.executor;

import com.lorvatec.monitor.SdkConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步操作线程工具类
 * 
 * 
 */
public final class TaskExecutor {

	/**
	 * 直接执行，线程池已关闭时忽略
	 * 
	 * @param runnable 要执行的任务
	 */
	public static void execute(Runnable runnable) {
		try {
			// A task submitted after shutdown is dropped silently; the check can still race with a
			// shutdown, so the rejection that follows lands in the catch below.
			if (!FixedPool.pool.isShutdown()) {
				FixedPool.pool.execute(runnable);
			}
		} catch (Throwable t) {
			// The message is written only in debug mode; otherwise failures are swallowed.
			if (SdkConfig.debugEnabled) {
				StringBuilder sb = new StringBuilder();
				sb.append("pushDB: \n\r");
				sb.append(t.toString());
				System.err.println(sb.toString());
			}
		}
	}

	/**
	 * 固定线程池
	 * 
	 */
	public static final class FixedPool {
		/** 默认线程池大小 **/
		public final static ExecutorService pool = Executors.newFixedThreadPool(5);
		private FixedPool(){}
	}

	/**
	 * 单线程池，保持同步
	 * 
	 */
	public static final class SingleThreadPool {
		/** 单线程池 **/
		public static final ExecutorService executor = Executors.newSingleThreadExecutor();
		private SingleThreadPool(){}
	}
}
