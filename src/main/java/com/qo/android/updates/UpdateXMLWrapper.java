package com.qo.android.updates;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Wrapper for Updates response from server
 */
public class UpdateXMLWrapper implements Serializable {
    /**
     * The <code> value in the server XML is compared with this, not the HTTP status.
     */
    private static final long serialVersionUID = 1L;
    
    public static final int CODE_OK = 200;
    
    /** Response code from server */
    public int code = 0;
    /** if updates on server is ready */
    public boolean updateReady = false;
    /** version of updates, as string */
    public String updateVersion;
    /** url of the update */
    public String url;
    /** title  */
    public String updateTitle;
    /** update message */
    public String updateMessage;
    
    /**
     * Filled only for <addInfo> blocks that close after the update became ready.
     */
    public ArrayList<AddInfo> addInfoList = new ArrayList<AddInfo>();
    
    /** registration status */
    public String registration;
    
    public static class AddInfo implements Serializable {
        public String url;
        public String description;
    }
}
