/*
 * Stores and reads a single integer total in the private SharedPreferences file "MySp". The key is
 * the string held in totalCount, and a missing value reads as 0.
 */
package com.privivex.android.session;

import android.content.Context;
import android.content.SharedPreferences;

public class Session {
    public static final String SP = "MySp";

    /**
     * This is public and not final, so reassigning it changes the key that both methods use.
     */
    public static String totalCount = "totalCount";

    public static void setTotalCount(Context context, int count) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        prefEditor.putInt(totalCount, count);
        // commit writes synchronously before returning; the apply that follows has no pending
        // edits of its own.
        prefEditor.commit();
        prefEditor.apply();
    }

    /**
     * Returns 0 when no total was ever stored.
     */
    public static int getTotalCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        int count = sharedPreferences.getInt(totalCount, 0);
        prefEditor.commit();
        prefEditor.apply();
        return count;
    }

}
