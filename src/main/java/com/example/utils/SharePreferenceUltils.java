/*
 * Reads and writes three single values, a first-run flag, a download result and a tab-change time,
 * each kept in its own private SharedPreferences file under one key. Each getter returns a fixed
 * default until its saver has stored a value, and each saver writes synchronously with commit.
 */
package com.example.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUltils {
    private static final String SHARE_REFERENCE_FIRST_RUN = "SHARE_REFERENCE_FIRST_RUN";
    private static final String PROPERTIES_FIRST_RUN = "PROPERTIES_FIRST_RUN";

    private static final String SHARE_REFERENCE_DOWNLOAD_RESULT = "SHARE_REFERENCE_DOWNLOAD_RESULT";
    private static final String PROPERTIES_DOWNLOAD_RESULT = "PROPERTIES_DOWNLOAD_RESULT";

    private static final String SHARE_REFERENCE_TAB_CHANGED = "SHARE_REFERENCE_TAB_CHANGED";
    private static final String PROPERTIES_TAB_CHANGED = "PROPERTIES_TAB_CHANGED";

    /**
     * Returns true while the key has never been saved, so a fresh install reads true until
     * saveFisrtRun is called.
     */
    public static boolean getFirstRun(Context context){
        boolean result = true;
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_REFERENCE_FIRST_RUN, Context.MODE_PRIVATE);
        if(sharedPreferences.contains(PROPERTIES_FIRST_RUN)){
            result = sharedPreferences.getBoolean(PROPERTIES_FIRST_RUN,false);
        }
        return result;
    }
    public static void saveFisrtRun(Context context,boolean firstRun){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_REFERENCE_FIRST_RUN,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PROPERTIES_FIRST_RUN,firstRun);
        // commit writes to storage before returning, so a getter called right after sees the new
        // value; the boolean result is ignored.
        editor.commit();
    }

    /**
     * Returns -1 when nothing has been saved yet, the same value getInt falls back to.
     */
    public static int getDownloadResult(Context context) {
        int downloadResult = -1;
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_REFERENCE_DOWNLOAD_RESULT, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(PROPERTIES_DOWNLOAD_RESULT)) {
            downloadResult = sharedPreferences.getInt(PROPERTIES_DOWNLOAD_RESULT, -1);
        }
        return downloadResult;
    }

    public static void saveDownloadResult(Context context, int downLoadResult) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_REFERENCE_DOWNLOAD_RESULT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PROPERTIES_DOWNLOAD_RESULT, downLoadResult);
        editor.commit();
    }

    /**
     * Returns 0 when nothing has been saved yet; the value is read and stored as a long.
     */
    public static long getTimeTabChanged(Context context) {
        long timeChanged = 0;
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_REFERENCE_TAB_CHANGED, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(PROPERTIES_TAB_CHANGED)) {
            timeChanged = sharedPreferences.getLong(PROPERTIES_TAB_CHANGED, 0);
        }
        return timeChanged;
    }

    public static void saveTimeTabChanged(Context context, long timeTabChanged) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_REFERENCE_TAB_CHANGED, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(PROPERTIES_TAB_CHANGED, timeTabChanged);
        // A stored value stays until it is overwritten, since none of these methods removes a key.
        editor.commit();
    }


}
