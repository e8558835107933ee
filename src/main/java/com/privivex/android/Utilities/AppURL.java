package com.privivex.android.Utilities;

/**
 * Each endpoint is URL_BASE plus a method name. For example, getLoginURL() gives URL_BASE followed
 * by "login". URL_BASE ends with "/", so method names must not start with one. It is read from the
 * setting boxoffice.url (a JVM system property), which runs and tests point at the local server.
 */
public class AppURL {
	private static final String URL_BASE = System.getProperty("boxoffice.url", "https://boxoffice.example/api/");
	private static final String LOGIN = "login";

	private static final String SCAN = "scan";
	private static final String EVENTS = "getEventsPage";
	private static final String SINGLE_EVENTS = "get_events";
	private static final String TICKETS = "get_tickets";
	private static final String LOG = "get_scan_logs";
	private static final String METHOD_SYNC_SERVICE = "set_scan_multi";

	public static String getBASEURL() {
		return URL_BASE;
	}
	public static String getLoginURL() {
		return URL_BASE + LOGIN;
	}
	public static String onlineScan() {
		return URL_BASE + SCAN;
	}
	public static String getEventListURL() {
		return URL_BASE + EVENTS;
	}
	public static String getSingleEventURL() {
		return URL_BASE + SINGLE_EVENTS;
	}
	public static String getTicketListURL() {
		return URL_BASE + TICKETS;
	}
	public static String getTicketLogURL() {
		return URL_BASE + LOG;
	}
	public static String getSyncStatusURL() {
		return URL_BASE + METHOD_SYNC_SERVICE;
	}

	// Timeout values in milliseconds
	public static final int READ_TIMEOUT = 15 * 1000;
	/**
	 * Both timeouts are 15 * 1000 = 15000 ms, or 15 seconds.
	 */
	public static final int CONNECTION_TIMEOUT = 15 * 1000;

}
