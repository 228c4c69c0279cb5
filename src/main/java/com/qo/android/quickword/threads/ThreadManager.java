/*
 * Runs ThreadDelegate tasks one after another on a single background thread owned by a lazily
 * created singleton. addTask raises a pending count before queueing a wrapper, and the wrapper
 * logs describe, calls update, and lowers the count in a finally block. As a result, isBusy
 * reports true from submission until the last queued task ends, even when update throws.
 */
package com.qo.android.quickword.threads;

import com.qo.logger.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadManager {
    private static ThreadManager m_instance = null;
    private Executor m_executor;
    private volatile int count = 0;

    private ThreadManager(){
        m_executor = Executors.newSingleThreadExecutor();
    }

    public static synchronized ThreadManager getInstance(){
        if( m_instance == null )
            m_instance = new ThreadManager();
        return m_instance;
    }

    public boolean isBusy(){
        return (count > 0);
    }

    private synchronized void incrementCount(){
        count++;
    }

    private synchronized void decrementCount(){
        count--;
    }

    public void addTask( final ThreadDelegate delegate ) {
        // Counted before queueing so isBusy cannot read zero while the task is still waiting in
        // the executor.
        incrementCount();
        Log.debug( "addTask" );
        Runnable runnable = new RunnableDelegate( delegate );
        m_executor.execute( runnable );
    }

    private class RunnableDelegate implements Runnable {
        final ThreadDelegate delegate;

        public RunnableDelegate( final ThreadDelegate _delegate ){
            delegate = _delegate;
        }

        public void run() {
            try {
                Log.debug( delegate.describe() );
                delegate.update();
            } catch( Exception e ){
                Log.error( e );
            } finally{
                decrementCount();
            }
        }
    }
}
