/*
 * Defines a queued work unit; add2Manager hands it to the single-thread ThreadManager.
 */
package com.qo.android.quickword.threads;

public abstract class ThreadDelegate {
    public abstract void update();
    public abstract String describe();

    public void add2Manager(){
        ThreadManager.getInstance().addTask( this );
    }

}
