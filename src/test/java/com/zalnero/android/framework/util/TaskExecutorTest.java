/*
 * Checks that TaskExecutor's static submit runs at most two tasks at once, queues the rest and
 * returns Futures carrying their results. Each task takes the next start number and then blocks on
 * a shared latch. The test waits up to about 1 s for two starts, then 50 ms more so a third would
 * have time to start if it could. After the latch opens, the third task must be the third to start
 * and return 3, while the first two return 1 and 2 in either order, summing to 3.
 */
package com.zalnero.android.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutorTest {

	@Test
	public void runsTasksTwoAtATimeAndReturnsTheirFutures() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		final AtomicInteger started = new AtomicInteger();
		Callable<Integer> task = new Callable<Integer>() {
			public Integer call() throws Exception {
				int n = started.incrementAndGet();
				release.await();
				return n;
			}
		};
		Future<?> first = TaskExecutor.submit(task);
		Future<?> second = TaskExecutor.submit(task);
		Future<?> third = TaskExecutor.submit(task);
		for (int i = 0; i < 200 && started.get() < 2; i++) {
			Thread.sleep(5);
		}
		Thread.sleep(50);
		assertEquals(2, started.get());
		assertFalse(third.isDone());
		release.countDown();
		assertEquals(3, third.get(5, TimeUnit.SECONDS));
		assertEquals(3, (Integer) first.get() + (Integer) second.get());
	}
}
