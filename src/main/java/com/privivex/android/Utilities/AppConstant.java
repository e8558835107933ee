/*
 * Holds app-wide constants: saved keys, request codes, scan states, analytics names and JSON field
 * names for sync. The static booleans that are not final start as false and stay false until other
 * code sets them at runtime. paginationItemCount is also not final and can be changed while the
 * app runs. Since these are shared static fields, a change made in one place is seen everywhere
 * else.
 */
package com.privivex.android.Utilities;

public class AppConstant {
	/**
	 * For SHOWING AND DISCARDING LOGS
	 */
	public static boolean showLogs;

	/**
	 * Not final, so false until something sets it.
	 */
	public static boolean isTestRun;

	/* CHS Syncing*/
	public static boolean isCHSOn;
	/**
	 * Lookups with a changed key string no longer find values stored under the old one.
	 */
	public static final String KEY_CAMERA = "Camera";
	public static final String KEY_BLUETOOTH_ADDRESS = "HostBluetoothAddress";
	public static final String KEY_SCAN_TYPE = "scanType";

	/**
	 * Number of item to be retrieved for pagination
	 */
	public static int paginationItemCount = 50;

    public static final String KEY_VENUE_ID = "venue_id";
    public static final String KEY_DATE_ID = "date_id";
    public static final String KEY_FILTERS = "filters";

    /**
     * enabling Hardware Integration fun
     */
    public static boolean isHardwareIntegrationEnabled;

    /**
     * toggling listApi
     */
    public static boolean fetchFromDbOnly;
    /**
     * hard-codding request filters
     */
	public static boolean useHardCodded;
	/**
	 * The two scan states are 1 for check-in and 0 for uncheck.
	 */
	public static final int SCAN_CHECKIN = 1;
	public static final int SCAN_UNCHECK = 0;
	/**
	 * onRequestPermissionsResult can only tell the camera request apart if it gets the same code
	 * 111 back.
	 */
	public static final int MY_PERMISSIONS_REQUEST_CAMERA = 111;

	public static final int STATUS_CALL_DURATION = 5000;

	/**
	 * Analytics strings are grouped by the category they go with, and label values follow their
	 * action.
	 */
	public static final String ANALYTICS_CATEGORY_TOGGLE_LOGIN_PASSWORD  = "ToggleLoginPassword";
	public static final String ANALYTICS_ACTION_LOGIN_TOGGLE_ASKED = "ToggleAsked";
	public static final String ANALYTICS_ACTION_LOGIN_TOGGLE_LABEL_SHOW = "Show";
	public static final String ANALYTICS_ACTION_LOGIN_TOGGLE_LABEL_HIDE = "Hide";

	public static final String ANALYTICS_CATEGORY_AUTHENTICATION  = "Authentication";
	public static final String ANALYTICS_ACTION_LOGIN_FAILED = "Login Failed";
	public static final String ANALYTICS_ACTION_LOGIN = "Login";
	public static final String ANALYTICS_ACTION_LOGOUT = "Logout";

	public static final String ANALYTICS_CATEGORY_TICKET_ACTION  = "TicketAction";
	public static final String ANALYTICS_ACTION_NO_PERMISSION = "NO Permission";
	public static final String ANALYTICS_ACTION_TICKET_INVALID = "Invalid Ticket";
	public static final String ANALYTICS_ACTION_FILTERED_OUT = "Filtered Out";
	public static final String ANALYTICS_ACTION_SCANNED = "Scanned";
	public static final String ANALYTICS_ACTION_ALREADY_SCANNED = "Ticket Already Scanned";
	public static final String ANALYTICS_ACTION_UNSCANNED = "Unscanned";

	/**
	 * Screen names, one for each tracked screen, with a separate name for the test-mode scanner.
	 */
	public static final String ANALYTICS_SCREEN_LOGIN = "Login";
	public static final String ANALYTICS_SCREEN_EVENT_LIST = "EventList";
	public static final String ANALYTICS_SCREEN_EVENT_DETAILS = "EventDetails";
	public static final String ANALYTICS_SCREEN_SETTINGS = "Settings";
	public static final String ANALYTICS_SCREEN_SCANNER_INTERNAL = "InternalScanner";
	public static final String ANALYTICS_SCREEN_SCANNER_INTERNAL_TEST = "InternalScanner-TestMode";
	public static final String ANALYTICS_SCREEN_TICKET_LIST = "TicketList";
	public static final String ANALYTICS_SCREEN_FILTER = "Filter";


	/*sync json*/
	public static final String SYNC_JSON_BARCODE = "barcode";
	/**
	 * Field names inside each sync record, along with SYNC_JSON_BARCODE.
	 */
	public static final String SYNC_JSON_DATE_TIME = "date_time";
	public static final String SYNC_JSON_STATUS = "status";
}
