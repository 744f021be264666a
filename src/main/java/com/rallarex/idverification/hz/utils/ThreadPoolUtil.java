/*
 * Hands out one shared PoolExecutor, created under double-checked locking, which builds its
 * ThreadPoolExecutor on the first execute and rebuilds it whenever it finds it shut down.
 */
package com.rallarex.idverification.hz.utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtil{
	/**
	 * volatile makes the fully built instance visible to threads that skip the lock.
	 */
	private static volatile PoolExecutor instance;

	public static PoolExecutor getInstance(){
		if(instance == null){
			synchronized (ThreadPoolUtil.class) {
				if(instance == null){// 两个if判断，为了提高效率，如果当前单例不为空，就不走同步代码块了
					Runtime.getRuntime().availableProcessors();
					// Core 0, maximum 1 and a queue of 5 mean at most one task runs at a time;
					// once one runs and five wait, further tasks are dropped silently by
					// DiscardPolicy.
					instance = new PoolExecutor(0, 1, Integer.MAX_VALUE);
				}
			}
		}
		return instance;
	}
	public static class PoolExecutor{
		private int corePoolSize;//线程池维护线程的最少数量
		private int maximumPoolSize;//线程池维护线程的最大数量
		private long keepAliveTime;//线程池维护线程所允许的空闲时间
		private ThreadPoolExecutor executor;
		TimeUnit unit = TimeUnit.MILLISECONDS;//线程池维护线程所允许的空闲时间的单位
		/**
		 * The same queue is handed to any rebuilt executor.
		 */
		BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(5);//任务队列
		ThreadFactory threadFactory = Executors.defaultThreadFactory();
		RejectedExecutionHandler rejectedHandler = new ThreadPoolExecutor.DiscardPolicy();
		public PoolExecutor(int corePoolSize,int maximumPoolSize,long keepAliveTime){
			this.corePoolSize = corePoolSize;
			this.maximumPoolSize = maximumPoolSize;
			this.keepAliveTime = keepAliveTime;
		}

		private synchronized void ensureExecutor(){
			if(executor == null || executor.isShutdown()){
				executor = new ThreadPoolExecutor(corePoolSize,maximumPoolSize,keepAliveTime, unit, workQueue,threadFactory,rejectedHandler);
			}
		}
		public void execute(Runnable runnable){
			ensureExecutor();
			executor.execute(runnable);
		}
	}
}
