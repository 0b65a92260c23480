/*
 * Checks that ThreadPool runs each task on its own worker threads and refuses tasks once
 * waitFinish has closed it. It also checks that, past the task limit, the oldest queued tasks are
 * dropped.
 */
package com.obbetia.framework.skysdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThreadPoolTest {

    @Test
    public void workersRunTasksUntilThePoolCloses() {
        final ThreadPool pool = new ThreadPool(2);
        final List<String> ran = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 5; i++) {
            final String name = "task" + i;
            // Comparing the current thread's ThreadGroup with the pool itself relies on ThreadPool
            // being the workers' thread group.
            pool.execute(() -> ran.add(name + (Thread.currentThread().getThreadGroup() == pool ? " on worker" : "")));
        }
        // The five tasks are all expected to have run once this returns, and the pool to be
        // closed.
        pool.waitFinish();
        assertEquals(5, ran.size());
        for (String r : ran) assertTrue(r, r.endsWith(" on worker"));
        try {
            pool.execute(() -> ran.add("late"));
            throw new AssertionError("a closed pool took a task");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void pastTheTaskLimitTheOldestTasksAreDropped() throws Exception {
        ThreadPool pool = new ThreadPool(1, 2, 200);
        final List<String> ran = new CopyOnWriteArrayList<>();
        for (String name : new String[] {"A", "B", "C"}) {
            pool.execute(() -> ran.add(name));
        }
        long end = System.currentTimeMillis() + 5000;
        while (ran.size() < 2 && System.currentTimeMillis() < end) Thread.sleep(20);
        pool.closePool();
        // A is expected to be dropped, leaving B and C in their arrival order.
        assertEquals(List.of("B", "C"), ran);
    }
}
