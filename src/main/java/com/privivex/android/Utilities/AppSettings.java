/*
 * Static accessors over the SharedPreferences that Pref.getPref returns, for the token, the email
 * ID and a service flag. Each setter calls commit, which writes before it returns and so blocks
 * the caller. The getters give null or false when nothing is stored. clearPref empties the whole
 * file, the token included.
 */
package com.privivex.android.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {

	public static void setToken(Context context, String token) {
		final SharedPreferences.Editor editor = Pref.getPref(context).edit();
		editor.putString("token", token);
		editor.commit();
	}

	public static String getToken(Context context) {
		return Pref.getPref(context).getString("token", null);
	}

	public static void setEmailID(Context context, String id) {
		final SharedPreferences.Editor editor = Pref.getPref(context).edit();
		editor.putString("emailID", id);
		editor.commit();
	}

	public static String getEmailID(Context context) {
		return Pref.getPref(context).getString("emailID", null);
	}

	public static void clearPref(Context context) {
		final SharedPreferences.Editor editor = Pref.getPref(context).edit();
		editor.clear();
		editor.commit();
	}

	public static void setService(Context context, boolean isServiceRunning) {
		final SharedPreferences.Editor editor = Pref.getPref(context).edit();
		editor.putBoolean("service", isServiceRunning);
		editor.commit();
	}

	public static boolean getService(Context context) {
		return Pref.getPref(context).getBoolean("service", false);
	}
}
