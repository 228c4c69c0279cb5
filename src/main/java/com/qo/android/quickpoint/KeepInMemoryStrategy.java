/*
 * Store strategy whose freeMem releases nothing, keeping blocks in memory.
 */
package com.qo.android.quickpoint;

import com.qo.android.filesystem.AbstractStoreStrategy;

public class KeepInMemoryStrategy extends AbstractStoreStrategy {
    @Override
    public void freeMem(long size) {
    }
}
