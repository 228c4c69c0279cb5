/*
 * Submits Runnables to a shared static fixed pool of 400 threads, with no ordering between tasks.
 */
package com.qo.android.quickword.threads;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

    private static Executor m_executor = Executors.newFixedThreadPool( 400 );

    public static void addTask( final Runnable delegate ) {
        m_executor.execute( delegate );
    }
}
