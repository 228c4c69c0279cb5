package com.qo.android.utils;

import android.content.Context;
import android.provider.Settings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DateFormatUtil
{
  /**
   * Retrieves preferred date format from system settings
   * @param context
   * @return date format
   */
  public static final DateFormat getDateFormat(Context context)
  {
    String value = getDateFormatString(context);
    // Each call builds a new SimpleDateFormat, so instances are not shared between callers.
    return new SimpleDateFormat(value);
  }

  /**
   * Retrieves preferred time format from system settings
   * @param context
   * @return time format
   */
  public static final DateFormat getTimeFormat(Context context)
  {
    String value = getTimeFormatString(context);

    return new SimpleDateFormat(value);
  }

  /**
   * Retrieves raw date format string from system settings
   * @param context
   * @return date format string
   */
  private static String getDateFormatString(Context context)
  {
    String value = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
    
    // Values under six characters fall back to month-day-year.
    if(value == null || value.length() < 6)
    {
      value =  "MM-dd-yyyy";
    }
    
    return value;  
  }
  
  /**
   * Retrieves time format string based on the 12/24 hour system setting
   * @param context
   * @return time format string
   */
  private static String getTimeFormatString(Context context)
  {
    String value = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
    
    // Any value other than "12" or "24", including null, means 24-hour time.
    if(value == null || !(value.equals("24") || value.equals("12")))
    {
      value =  "24";
    }
    
    // The 12-hour pattern uses an unpadded hour plus an AM/PM marker.
    value = value.equals("24") ? "HH:mm" : "h:mm a";
    return value;
  }
}
