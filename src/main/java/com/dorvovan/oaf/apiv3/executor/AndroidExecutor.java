/*
 * Runs submitted tasks on a thread pool whose threads are named by NamedThreadFactory.
 */
package com.dorvovan.oaf.apiv3.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AndroidExecutor implements Executor {

    /**
     * With an unbounded queue the pool never grows past its three core threads; extra tasks wait
     * in the queue, and the keep-alive applies only to threads above the core count.
     */
    private final ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 5, 10, TimeUnit.SECONDS,
        new LinkedBlockingQueue<>(), new NamedThreadFactory());

    public AndroidExecutor() {
    }


    @Override
    public void execute(Runnable command) {
        this.pool.execute(command);
    }

    public static class NamedThreadFactory implements ThreadFactory {
        private int counter = 0;

        private NamedThreadFactory() {
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread bkThreadt = new Thread(runnable, "android_" + counter++);
            return bkThreadt;
        }
    }
}
