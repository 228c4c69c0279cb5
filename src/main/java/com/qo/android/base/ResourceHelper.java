/*
 * Looks up Android resource ids by name through reflection, so callers never compile against one
 * particular generated R class. On the first lookup, getBaseClassName tries a fixed list of R
 * class names in order and caches the first one that loads. Each public getter passes a resource
 * type and a field name to getResourceId, which loads the nested class for that type and reads the
 * named static int. A missing field, or any exception that is caught, yields -1.
 */
package com.qo.android.base;

import com.qo.logger.Log;

import java.lang.reflect.Field;

public final class ResourceHelper 
{
    /**
     * Passed to Field.getInt only as the receiver; for the static fields of an R class the
     * argument is ignored, so any object serves.
     */
    private final static Object unusedObject = new Object();

    /**
     * Prefix ending in "$" that getResourceId joins with a resource type to name a nested class.
     * It is null until the first lookup and then holds the probe result, including the empty
     * string when no candidate loaded, so later lookups reuse it instead of probing again.
     */
    private static String baseClassName = null;

    /**
     * Builds the nested class name from the cached prefix and the type, then reads the int field
     * named resName. Example: a prefix ending in "R$" with type "string" and name "cancel" loads
     * R$string and returns its cancel field. Returns -1 when the field is absent (silently) or
     * when any other caught exception occurs (logged), such as the class failing to load because
     * the prefix is empty.
     */
    private final static int getResourceId(String instanceName, String resName)
    {
        int id = -1;

        try
        {

            // The probe runs on first use only, and its result is kept for every later lookup.
            if (baseClassName == null)
            {
                baseClassName = getBaseClassName();
            }

            Class clz = Class.forName(baseClassName + instanceName);
            // A missing field is an expected outcome and is caught separately, so it returns -1
            // without being logged.
            Field f = clz.getDeclaredField(resName);
            id = f.getInt(unusedObject);
        }
        catch (NoSuchFieldException e)
        {}
        catch (Exception e)
        {
            Log.error(e);
        }
        return id;
    }

    /**
     * Tries each candidate R class with Class.forName in a fixed order and returns the first that
     * loads, with "$" appended for nested-class access. The first match wins even if later
     * candidates would also load. When none loads, the empty string is returned, so every later
     * lookup fails with a logged exception and -1.
     */
    private static String getBaseClassName()
    {
        String className = "";

        try
        {
            Class.forName("com.qo.android.htc.R");
            className = "com.qo.android.htc.R$";
        }
        catch (ClassNotFoundException e)
        {
            try
            {
                Class.forName("com.qo.android.am.R");
                className = "com.qo.android.am.R$";
            }
            catch (ClassNotFoundException e1)
            {
                try
                {
                    Class.forName("com.qo.android.gep.R");
                    className = "com.qo.android.gep.R$";
                }
                catch (ClassNotFoundException e2)
                {
                    try
                    {
                        Class.forName("com.qo.android.htcgep.R");
                        className = "com.qo.android.htcgep.R$";
                    }
                    catch (ClassNotFoundException e3)
                    {
                        try
                        {
                            Class.forName("com.qo.android.am3.R");
                            className = "com.qo.android.am3.R$";
                        }
                        catch (ClassNotFoundException e4)
                        {
                            try
                            {
                                Class.forName("com.qo.android.moto.R");
                                className = "com.qo.android.moto.R$";
                            }
                            catch (ClassNotFoundException e5)
                            {
                                try
                                {
                                    Class.forName("com.qo.android.lg.R");
                                    className = "com.qo.android.lg.R$";
                                }
                                catch (ClassNotFoundException e6)
                                {
                                    try
                                    {
                                        Class.forName("com.qo.android.archos.R");
                                        className = "com.qo.android.archos.R$";
                                    }
                                    catch (ClassNotFoundException e7)
                                    {
                                        try
                                        {
                                            Class.forName("com.qo.android.hp.R");
                                            className = "com.qo.android.hp.R$";
                                        }
                                        catch (ClassNotFoundException e8)
                                        {
                                            try
                                            {
                                                Class.forName("com.qo.android.hpfm.R");
                                                className = "com.qo.android.hpfm.R$";
                                            }
                                            catch (ClassNotFoundException e9)
                                            {
                                                try
                                                {
                                                    Class.forName("com.qo.android.zing.R");
                                                    className = "com.qo.android.zing.R$";
                                                }
                                                catch (ClassNotFoundException e10)
                                                {
                                                    try
                                                    {
                                                        Class.forName("com.qo.android.dellfbw.R");
                                                        className = "com.qo.android.dellfbw.R$";
                                                    }
                                                    catch (ClassNotFoundException e11)
                                                    {}
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return className;
    }
    
    /**
     * Each public getter fixes the nested R class for one resource type, and each returns -1 when
     * the name is not found.
     */
    public final static int getDrawableId(String resName)
    {
        return getResourceId("drawable", resName);
    }

    public final static int getLayoutId(String resName)
    {
        return getResourceId("layout", resName);
    }

    public final static int getStringId(String resName)
    {
        return getResourceId("string", resName);
    }

    public final static int getViewId(String resName)
    {
        return getResourceId("id", resName);
    }

    /**
     * Menu item ids live in the same id class as view ids, so this returns the same value as
     * getViewId for the same name.
     */
    public final static int getMenuItemId(String resName)
    {
        return getResourceId("id", resName);
    }

    public final static int getRawId(String resName)
    {
        return getResourceId("raw", resName);
    }

    public final static int getColorId(String resName)
    {
        return getResourceId("color", resName);
    }

    public final static int getXmlId(String resName)
    {
        return getResourceId("xml", resName);
    }

    public final static int getArrayId(String resName)
    {
        return getResourceId("array", resName);
    }
    
    public final static int getStyleId(String resName)
    {
        return getResourceId("style", resName);
    }
}
