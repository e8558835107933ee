/*
 * Gives the app's default SharedPreferences for any Context.
 */
package com.privivex.android.Utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Pref
{
	public static SharedPreferences getPref(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
