package com.privivex.android.Model;

/**
 * One row of a ticket's scan history, mapped by Gson from the server's get_scan_logs data.
 */
public class ScanModel {

    private String activity;
    private String first_name;
    private String last_name;
    private String timestamp;

    public String getActivity() {
        return activity;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
