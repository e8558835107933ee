/*
 * Holds the server addresses, all built on one base domain, plus the local database name and
 * version and an analytics ID.
 */
package com.privivex.android.Utilities;

public class Constant {
	private static final String DOMAIN = "https://boxoffice.vendor.example";
	/**
	 * The API, sign-in and password-reset addresses all share DOMAIN, so changing it moves all
	 * three.
	 */
	public static final String URL_BASE = DOMAIN + "/api/";
	public static final String URL_GOOGLE_SSO = DOMAIN + "/ticketing/login?from_presenter_app=true&app_token=YOUR_APP_TOKEN";
	public static final String FORGOT_PASSWORD_URL = DOMAIN +"/ticketing/forgot-password" ;

	public static final int DATABASE_VERSION = 10;
	public static final String DATABASE_NAME = "privivex" + ".db";
	public static final String GOOGLEANALYTICSID = "YOUR_GOOGLE_ANALYTICS_ID";

}
