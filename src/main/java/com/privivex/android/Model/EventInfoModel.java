/*
 * Holds event counts parsed from a string array, and label and value fields for rows built with
 * the empty constructor; the check-in limit is derived from scans per booking.
 */
package com.privivex.android.Model;

import android.text.TextUtils;

public class EventInfoModel {

    public String label;
    public String value;
    public boolean isTitle;
    public int booking = 0;
    public int bookingCapacity = 0;
    public int checkIn = 0;
    public int checkInsLimit = 0;
    private int scan = 0;
    public boolean isAlert = false;
    public boolean isAlertEnabled = false;

    /**
     * Reads four numeric strings by position. Empty or null entries leave that count at 0, and
     * non-numeric text makes parseInt throw. Example: {"100","200","40","2"} gives checkInsLimit 2
     * × 100 = 200.
     */
    public EventInfoModel(String[] values) {
        if (!TextUtils.isEmpty(values[0])) {
            this.booking = Integer.parseInt(values[0]);
        }
        if (!TextUtils.isEmpty(values[1])) {
            this.bookingCapacity = Integer.parseInt(values[1]);
        }
        if (!TextUtils.isEmpty(values[2])) {
            this.checkIn = Integer.parseInt(values[2]);
        }
        if (!TextUtils.isEmpty(values[3])) {
            this.scan = Integer.parseInt(values[3]);
        }
        this.checkInsLimit = this.scan * this.booking;

    }

    public EventInfoModel() {
    }
}
