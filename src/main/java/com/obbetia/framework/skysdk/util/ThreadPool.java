/*
 * Runs submitted Runnables on a set of worker threads that share one task queue, guarded by the
 * pool's own monitor. execute adds a task and wakes one worker. Each worker loops through getTask,
 * which blocks while the queue is empty, and runs what it takes. waitFinish sets the closed flag,
 * wakes all workers so they finish the queue and exit, then joins them. closePool then clears the
 * queue and interrupts the group.
 */
package com.obbetia.framework.skysdk.util;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 线程池. 维护一个固定线程数量的线程池，启动多个 工作线程，循环取得一个Runnable对象 中的程序体并执行，以提高多任务环境下系统的运行效率
 *
 * ThreadGroup 线程组：
 * （一）线程组可以统一管理线程。包括设置线程组的最大优先级，同时启动或同时中断线程组中的所有线程。
 * （二）线程之间有父子关系。每个线程都必须有（也只能有一个）父线程。没有手工指明父线程时，JVM缺省子线程的父线程是它所属的线程组；如果没有指明线程属于哪个线程组，
 * 则属于缺省的主线程组。
 * （三）线程组不是孤立的，线程组与线程组之间也是父子关系，每个线程组有一个父线程组（在创建线程组时指定）缺省的父线程组是主线程组。
 * （四）主线程组的名字是 main，JVM就是通过它以及它的子线程组创建和管理应用程序的线程的。
 */
public class ThreadPool extends ThreadGroup {

    private LinkedList workQueue; // 任务队列

    private boolean isClosed = false; // 线程池是否关闭

    /**
     * Zero means no limit. A positive value caps the queue by dropping the oldest tasks.
     */
    private int maxTaskSize = 0; // 最大任务数

    /**
     * Each WorkThread reads this when it is constructed, so a change only affects threads created
     * afterwards.
     */
    private int priority = Thread.NORM_PRIORITY; // 执行对象的优先级


    /**
     * A counter shared by all pools that names each new pool's thread group with the next number,
     * starting at 1.
     */
    private static int threadPoolID = 1; // 线程池ID


    public ThreadPool(int threadNums) {
        super(String.valueOf(threadPoolID++));

        this.setDaemon(false);

        workQueue = new LinkedList(); // 创建一个队列

        for (int i = 0; i < threadNums; i++) {
            new WorkThread(i).start(); // 创建线程并启动线程
        }
    }

    /**
     * 创建线程池
     *
     * @param threadNums
     *            线程池中的线程数
     * @param maxTaskSize
     *            最大任务数
     */
    public ThreadPool(int threadNums, int maxTaskSize) {
        super(String.valueOf(threadPoolID++));

        this.setDaemon(false);

        workQueue = new LinkedList(); // 创建一个队列

        this.maxTaskSize = maxTaskSize;

        for (int i = 0; i < threadNums; i++) {
            new WorkThread(i).start(); // 创建线程并启动线程
        }
    }

    public ThreadPool(final int poolSize, int maxTaskSize, int delayMillis) {
        super(String.valueOf(threadPoolID++));

        this.setDaemon(false);

        workQueue = new LinkedList(); // 创建一个队列

        this.maxTaskSize = maxTaskSize;

        final Timer timer = new Timer();
        // Workers start only after delayMillis. Tasks submitted earlier wait in the queue, and
        // cancel stops the timer's thread after this single run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                for (int i = 0; i < poolSize; i++) {
                    new WorkThread(i).start(); // 创建线程并启动线程
                }
                timer.cancel();
            }
        }, delayMillis);
    }

    /**
     * 设置所有线程的优先级 必须在线程启动之前使用才起作用
     *
     * @param priority
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * 向线程池中添加一个任务，并唤醒一个等待中的工作线程
     *
     * @param task
     *            要执行的任务
     */
    public void execute(Runnable task) {
        synchronized (this) {
            if (isClosed) {
                throw new IllegalStateException();
            }

            if (task != null) {
                if (maxTaskSize != 0) {
                    // Example: with maxTaskSize 3 and three tasks queued, the first is removed, so
                    // the queue is back to 3 after the add.
                    while (workQueue.size() >= maxTaskSize) {
                        workQueue.removeFirst(); // 任务数超过了设定值，删除最先的任务
                    }
                    workQueue.add(task);
                    // One new task needs only one worker, so this wakes a single worker blocked in
                    // getTask.
                    notify();
                } else {
                    workQueue.add(task);
                    notify();
                }
            }
        }
    }

    /**
     * 从线程中取一个任务执行
     *
     * @param id
     *            工作线程id
     */
    private Runnable getTask(int id) throws InterruptedException {
        synchronized (this) {
            // This is a loop rather than an if because a woken worker may find that another worker
            // has already emptied the queue.
            while (workQueue.size() == 0) {
                // Queue is empty and the pool is closed
                if (isClosed) {
                    // Null comes back only when the queue is empty and the pool is closed, so
                    // tasks still queued at close time are run.
                    return null;
                }

                // Wait for new task
                wait();
            }

            return (Runnable) workQueue.removeFirst();
        }
    }

    /**
     * 关闭线程池，等待工作线程结束后清空任务队列
     */
    public void closePool() {
        synchronized (this) {
            if (isClosed) {
                return;
            }
        }
        // 等待期间不能持有锁，否则工作线程无法取任务并退出
        waitFinish();
        synchronized (this) {
            isClosed = true;

            workQueue.clear();
            interrupt();
        }
    }

    /**
     * 关闭线程池，并等待所有工作线程执行完剩余任务后退出
     */
    public void waitFinish() {
        synchronized (this) {
            isClosed = true;

            // Wakes every waiting worker so it rechecks the flag and exits once the queue is
            // empty.
            notifyAll();
        }

        // activeCount is only an estimate. enumerate copies at most the array's length and returns
        // how many threads it copied.
        Thread[] threads = new Thread[activeCount()];

        int count = this.enumerate(threads);

        for (int i = 0; i < count; i++) {
            try {
                threads[i].join();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void clearThreadTask() {
        synchronized (this) {
            workQueue.clear();
        }
    }

    /**
     * 内部类， 工作线程
     *
     */
    private class WorkThread extends Thread {
        private int id;

        /**
         * 初始化工作线程的Id，并设置线程的优先级为threadPool的优先级
         */
        public WorkThread(int id) {
            // Joining this group lets activeCount, enumerate and interrupt on the pool reach the
            // thread.
            super(ThreadPool.this, String.valueOf(id));
            this.id = id;

            this.setPriority(priority);
        }

        @Override
        public void run() {
            while (!isInterrupted()) {
                Runnable task = null;

                try {
                    task = getTask(id);
                } catch (InterruptedException ex) {
                    // An interrupt during wait leaves task null, so the worker exits just below.
                    ex.printStackTrace();
                }

                // If we don't have any task, We will died.
                if (task == null) {
                    return;
                }

                // Run it, and don't kill self.
                try {
                    // Any Throwable from the task is caught here, so the worker lives on to take
                    // the next task.
                    task.run();
                } catch (Throwable t) {
                    t.printStackTrace();
                    System.out.println(t.getMessage());
                }
            }
        }
    }
}
