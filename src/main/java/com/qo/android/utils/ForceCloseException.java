package com.qo.android.utils;

/**
 * ForceCloseException
 * Exception, that force application closing
 *
 */
public class ForceCloseException extends Exception {

    /**
     * Only the default constructor exists, so instances carry no message.
     */
    private static final long serialVersionUID = 1L;

}
