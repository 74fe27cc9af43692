/*
 * Runs submitted Callables on one static pool of two threads shared by all callers. Further tasks
 * wait in the pool's queue, and the returned Future yields the result.
 */
package com.zalnero.android.framework.util;

import java.io.Serializable;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskExecutor implements Serializable {
	private static final long serialVersionUID = 1L;
	static short POOL_SIZE = 2;
	private static ExecutorService pool = Executors.newFixedThreadPool(POOL_SIZE);

	public static Future submit(Callable task) {
		Future futureTask = pool.submit(task);
		return futureTask;
	}

}
