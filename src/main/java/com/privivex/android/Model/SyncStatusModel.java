/*
 * Scan status row built from a string array: barcode and date-time, then id and status parsed as
 * integers, which throws on non-numeric text.
 */
package com.privivex.android.Model;

public class SyncStatusModel {

    public String barcode,date_time;
    public int id,status;

    public SyncStatusModel(String[] values) {

        this.barcode = values[0];
        this.date_time = values[1];
        this.id = Integer.parseInt(values[2]);
        this.status = Integer.parseInt(values[3]);

    }
}
