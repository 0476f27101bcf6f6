/*
 * Static helpers that read and write the app's default SharedPreferences, each write committed
 * synchronously through its own editor. Integers are stored as strings and parsed back, string
 * arrays are joined into one string and split again on read, and times are stored as epoch
 * milliseconds. The expiry checks pair getTime with setTimeToNow to test whether a number of days
 * or seconds has passed since a stored moment, and can restamp it.
 */
package com.fenvolia.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;

import java.util.Set;

@SuppressLint("NewApi")
public class SharedPrefs {

    /**
     * Used with String.split on read, so any separator is treated as a regular expression; an
     * element that contains the separator comes back as extra elements.
     */
    private static String defaultSeparator="§§££§";
    public static SharedPreferences getPrefs(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean contains(Context context, String key)
    {
        SharedPreferences prefs=getPrefs(context);
        return prefs.contains(key);
    }

    public static void putInt(Context context,String key,int value)
    {
        // Stored as a string rather than an int, so it has to be read back with getInt or getLong2
        // here, which parse the string.
        putString(context, key, Integer.toString(value));
    }


    public static void putStringSet(Context context, String key,
                                    Set<String> value) {
        SharedPreferences prefs=getPrefs(context);
        SharedPreferences.Editor edit=prefs.edit();
        edit.remove(key);
        edit.putStringSet(key, value);
        edit.commit();
    }

    public static void putString(Context context,String key,String value)
    {
        SharedPreferences prefs=getPrefs(context);
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static void putBoolean(Context context,String key,boolean value)
    {
        SharedPreferences prefs=getPrefs(context);
        SharedPreferences.Editor edit=prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static void putStringArray(Context context,String key,String[] value)
    {
        putStringArrayWithSeparator(context, key, value,defaultSeparator);
    }

    public static void putStringArrayWithSeparator(Context context,String key, String[] value, String separator)
    {
        SharedPreferences prefs=getPrefs(context);
        SharedPreferences.Editor edit=prefs.edit();
        edit.putString(key, Util.join(value, separator));
        edit.commit();
    }

    public static void putTime(Context context,String key,Time time)
    {
        SharedPreferences prefs=getPrefs(context);
        SharedPreferences.Editor edit=prefs.edit();
        edit.putLong(key, time.toMillis(false));
        edit.commit();
    }

    public static void setTimeToNow(Context context,String key)
    {
        Time now=new Time();
        now.setToNow();
        putTime(context, key, now);
    }

    public static void putBooleanRes(Context context,int key,boolean value)
    {

        putBoolean(context, context.getString(key), value);
    }

    public static String getStringRes(Context context, int key)
    {
        return getString2(context, context.getString(key));
    }

    public static String getString2(Context context,String key)
    {
        SharedPreferences prefs=getPrefs(context);
        // Returns null when the key is missing.
        return prefs.getString(key, null);
    }

    public static boolean getBooleanRes(Context context,int key)
    {
        return getBooleanResOr(context, key, false);
    }

    public static boolean getBoolean2(Context context,String key)
    {
        return getBooleanOr(context, key, false);
    }

    public static boolean getBooleanResOr(Context context,int key,boolean defaultValue)
    {
        return getBooleanOr(context, context.getString(key), defaultValue);
    }

    public static boolean getBooleanOr(Context context,String key,boolean defaultValue)
    {
        // Falls back to the default when the read throws, such as when the key holds a value of
        // another type.
        try
        {
            SharedPreferences prefs=getPrefs(context);
            return prefs.getBoolean(key,defaultValue);
        }
        catch(Exception e)
        {
            return defaultValue;
        }
    }

    public static Set<String> getStringSet(Context context, String key,
                                            Set<String> defaultValue) {
        return getPrefs(context).getStringSet(key, defaultValue);
    }

    public static int getInt(Context context,String key,int defaultValue)
    {
        SharedPreferences prefs=getPrefs(context);
        String value=prefs.getString(key, null);
        // A missing or empty value gives the default; a non-numeric string makes parseInt throw
        // NumberFormatException.
        return (value == null || value.equals(""))?defaultValue:Integer.parseInt(value);
    }

    public static long getLong2(Context context,String key,long defaultValue)
    {
        SharedPreferences prefs=getPrefs(context);
        String value=prefs.getString(key, null);
        return (value == null || value.equals(""))?defaultValue:Long.parseLong(value);
    }

    public static boolean isExpiredDays(Context context,String key,int days,boolean setToNow)
    {
        return isDaysPast(context, key,days,setToNow,false);
    }
    public static boolean isDaysPast(Context context,String key,int days,boolean setToNow,boolean setIfExpired)
    {
        boolean expired=false;
        Time last=getTime(context,key);
        // Adds the interval to the stored day of the month and lets normalize carry any overflow
        // into month and year, so a stamp on the 28th plus 5 days in a 30-day month gives the 3rd
        // of the next month.
        last.monthDay+=days;
        last.normalize(false);
        Time now=new Time();
        now.setToNow();
        // The stamp is replaced before the comparison, but last was already read, so the result
        // still reflects the old stamp.
        if (setToNow)
            setTimeToNow(context, key);
        // Expired only when now is strictly after the stamp plus the interval.
        expired=now.after(last);
        if (setIfExpired && expired)
            setTimeToNow(context, key);
        return expired;
    }
    public static boolean isSecondsPast(Context context,String key,int plusSeconds,boolean setToNow,boolean setIfExpired)
    {
        boolean expired=false;
        Time last=getTime(context,key);
        // Works like isDaysPast but in seconds; 90 seconds added to 12:00:45 normalizes to
        // 12:02:15.
        last.second+=plusSeconds;
        last.normalize(false);
        Time now=new Time();
        now.setToNow();
        if (setToNow)
            setTimeToNow(context, key);
        expired=now.after(last);
        if (setIfExpired && expired)
            setTimeToNow(context, key);
        return expired;
    }

    public static String[] getStringArray(Context context,String key)
    {
        return getStringArrayWithSeparator(context, key, defaultSeparator);
    }

    public static String[] getStringArrayWithSeparator(Context context,String key, String separator)
    {
        String value=getString2(context,key);
        // A missing or empty value gives an empty array rather than an array holding one empty
        // string.
        return (value == null || value.equals(""))?new String[0]:value.split(separator);
    }

    public static Time getTime(Context context, String key)
    {
        SharedPreferences prefs=getPrefs(context);
        // Long.MIN_VALUE marks a missing key; in that case the Time is returned unset instead of
        // being set to a stored moment.
        long millis=prefs.getLong(key, Long.MIN_VALUE);
        Time lastCallTime=new Time();
        if (millis != Long.MIN_VALUE)
            lastCallTime.set(millis);
        return lastCallTime;
    }
}
