/*
 * Progress callback: set a total item count, then one boolean-returning call per item.
 */
package org.apache.poi.common;

/**
 * Read/Save progress
 */
public interface RSProgress
{
    boolean nextItemCallback();
    void setTotalItems(int totalItems);
}
