/*
 * Sends POI log messages to the app's debug log prefixed "POI:", ignoring the level. Exceptions go
 * to the error log.
 */
package org.apache.poi.util;

import com.qo.logger.Log;

public class AndroidPOILogger extends POILogger {
    AndroidPOILogger() {}

    @Override
    public boolean check(int level) {
        return true;
    }

    @Override
    public void initialize(String cat) {}

    @Override
    public void log(int logLevel, Object obj1) {
        Log.debug("POI:" + obj1.toString());
    }

    @Override
    public void log(int logLevel, Object obj1, Throwable exception) {
        Log.debug("POI:" + obj1.toString());
        Log.error(exception);
    }
}
