/*
 * Declares the single freeMemory callback that every AbstractDrawItem must implement.
 */
package com.qo.android.quickword;

public interface ExternalFreeMemory {
    public abstract void freeMemory();
}
