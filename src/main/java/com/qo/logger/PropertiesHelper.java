/*
 * Process-wide singleton holding a Bundle of string properties that the logger classes read by
 * key. initProperties replaces the contents with the entries of a given Bundle whose keys start
 * with PROPERTIES_PREFIX, and the getters read from the same live Bundle.
 */
package com.qo.logger;

import android.os.Bundle;

import java.util.Iterator;
import java.util.Set;

public class PropertiesHelper {

    public static final String PROPERTIES_PREFIX = "com.qo.android.";
    private Bundle properties = new Bundle();
    private static PropertiesHelper instance;

    /**
     * Get instance
     * @return instance
     */
    public static synchronized PropertiesHelper getInstance() {
        if( instance==null ){
            instance = new PropertiesHelper();
        }
        return instance;
    }

    public static Bundle getProperties() {
        // Returns the held Bundle itself, so changes to it are seen by getProperty.
        return getInstance().properties;
    }

    /**
     * Init properties
     * @param aProps
     */
    public static synchronized void initProperties( Bundle aProps ){
        android.util.Log.d("Logger", "initProps() props: " + aProps);
        // A null argument leaves the current properties unchanged.
        if( aProps!=null ){ // != null
            PropertiesHelper instance = getInstance();
            // Cleared first so keys from an earlier call do not survive a new one.
            instance.properties.clear();

            // process only with PROPERTIES_PREFIX prefix

            Set<String> keySet = aProps.keySet();
            Iterator<String> itKey = keySet.iterator();
            while( itKey.hasNext() ){
                String key = itKey.next();

                if( key.startsWith(PROPERTIES_PREFIX) ){
                    // Values are read with getString, so a non-String value is stored as null.
                    instance.properties.putString(key, aProps.getString(key));
                }
            }
        }
    }

    /**
     * Get property
     * @param aKey
     * @return property
     */
    public static String getProperty( String aKey ){
        return getInstance().properties.getString(aKey);
    }

    /**
     * Get property
     * @param aKey
     * @param defaultValue
     * @return property
     */
    public static String getProperty( String aKey, String defaultValue ){
        String value = getInstance().properties.getString(aKey);
        // The default is returned when the key is absent or its value is null.
        if( value!=null ){ // != null
            return value;
        }else{
            return defaultValue;
        }
    }
}
