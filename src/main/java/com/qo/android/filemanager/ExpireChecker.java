/*
 * Tracks a trial period in shared preferences through two keys, a launch counter and the time of
 * the first launch, both reached via QuickofficeFileManager.getSharedPreferences.
 * canProceedWorking is meant to run once per launch: it records the first launch, then increments
 * the counter on each later call and returns false once more than 30 days have passed or the
 * counter goes past 100. storeNewValues always writes both keys together. revertToFirstLaunch
 * stores a zero count with the current time, which isFirstLaunch then reports as a first launch.
 */
package com.qo.android.filemanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.qo.logger.Log;

import java.util.Date;

/**
 * This class is responsible for controlling the expiration date of the app.
 */
public class ExpireChecker
{ 
    private static final String NUMBER_OF_LAUNCHES  = "numberOfLaunches";
    private static final String TIME_OF_FIRST_LAUNCH = "timeOfFirstLaunch";
    private static final int MAX_NUMBER_OF_LAUNCHING = 100;
    private static final int MAX_NUMBER_OF_DAYS_TO_LAUNCH = 30;
    
    
    public static boolean canProceedWorking(Context context)
    {
        Date date = new Date();
        boolean canStartWorking = true;
        long presentTimeInMiliSeconds = date.getTime();
        SharedPreferences settings = QuickofficeFileManager.getSharedPreferences(context);
        long numberOfLaunches = settings.getLong(NUMBER_OF_LAUNCHES, 0);
        long timeOfFirstLaunch = settings.getLong(TIME_OF_FIRST_LAUNCH, 0);
        
        // A stored time of zero is also the default for a missing key, so it marks the first
        // launch; the count starts at 1 and the current time becomes the reference point.
        if (timeOfFirstLaunch == 0)
        {
            //it is first launch just store first launch values
            Log.debug("First launch!");
            storeNewValues(context, 1, presentTimeInMiliSeconds);
        }
        else
        {
            long diffInMilisec =  presentTimeInMiliSeconds - timeOfFirstLaunch;
            // Integer division truncates to whole days, so 30 days and 23 hours still counts as 30
            // and passes the check.
            long diffInDays = diffInMilisec / (1000 * 60 * 60 * 24);
            ++numberOfLaunches;
            
            // The count is saved before the limits are checked, so a rejected launch is counted
            // too; the first-launch time is written back unchanged.
            storeNewValues(context, numberOfLaunches, timeOfFirstLaunch);
            
            // Both limits are inclusive: the 100th launch and day 30 still pass, while the 101st
            // launch or day 31 fails.
            if (diffInDays <= MAX_NUMBER_OF_DAYS_TO_LAUNCH && numberOfLaunches <= MAX_NUMBER_OF_LAUNCHING)
            {
                Log.debug("remaining days: " + (MAX_NUMBER_OF_DAYS_TO_LAUNCH - diffInDays));
                Log.debug("remaining launches: " + (MAX_NUMBER_OF_LAUNCHING - numberOfLaunches));
            }
            else
            {
                Log.log("Expired!");
                canStartWorking = false;
            }
        }
        return canStartWorking;
    }
    
    /**
     * Stores the given number of launches together with the current time
     * as 'TIME_OF_FIRST_LAUNCH'.
     * @param context
     * @param numberOfLaunches number of launches to store
     */
    public static void storeNewValues(Context context, long numberOfLaunches)
    {
        Date date = new Date();
        long timeInMillis = date.getTime();
        storeNewValues(context, numberOfLaunches, timeInMillis);
    }
    
    /**
     * Both keys go into one editor and are saved by a single synchronous commit, so the count and
     * the time are stored together.
     */
    public static void storeNewValues(Context context, long numberOfLaunches, long timeInMillis)
    {
        SharedPreferences settings = QuickofficeFileManager.getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(NUMBER_OF_LAUNCHES, numberOfLaunches);
        editor.putLong(TIME_OF_FIRST_LAUNCH, timeInMillis);
        editor.commit();
    }
    
    /**
     * A count of 0 makes isFirstLaunch true again, while the nonzero time sends the next
     * canProceedWorking call down its later branch, counting from 1 and measuring days from now.
     */
    public static void revertToFirstLaunch(Context context)
    {
        Date date = new Date();
        long timeInMillis = date.getTime();
        storeNewValues(context, 0, timeInMillis);
    }    
    
    public static boolean isFirstLaunch(Context context)
    {
        boolean firstLaunch = false;
        SharedPreferences settings = QuickofficeFileManager.getSharedPreferences(context);
        long numberOfLaunches = settings.getLong(NUMBER_OF_LAUNCHES, 0);
        if(numberOfLaunches == 0)
        {
            firstLaunch = true;
            Log.debug("First launch!");
        }
        return firstLaunch;
    }

}
