/*
 * Callback for signalling that a bitmap has been created.
 */
package com.qo.android.quickword;

public interface UICreateBmpInterface {
    public void notifyBmpCreated();
}
