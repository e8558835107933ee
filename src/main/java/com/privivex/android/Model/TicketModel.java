/*
 * Ticket record filled by position from a string array; scan_count and scan_num default to "0"
 * when the empty constructor is used or the array stops short.
 */
package com.privivex.android.Model;

public class TicketModel {

    public int id;
    public String
            name,
            row_name,
            section_name,
            showStartTime,
            showEndTime,
            sectionTitle,
            seat_num,
            barcode,
            barcode_encoded,
            last_datetime,
            scan_status,
            scan_count = "0",
            scan_num = "0",
            venue_id,
            type_id,
            type_name,
            ticket,
            section_id,
            date_id,
            payment_status,
            scanTime;

    public TicketModel() {
    }

    /**
     * Maps indices 0 to 10 and 12 to 21 in order, skipping 11, and trims both scan counts. Any
     * exception, such as a too-short array or a non-numeric id at index 14, is printed and
     * swallowed, so fields assigned before it keep their values and later ones keep their
     * defaults.
     */
    public TicketModel(String[] values) {
        try {
            this.barcode = values[0];
            this.barcode_encoded = values[1];
            this.date_id = values[2];
            this.name = values[3];
            this.last_datetime = values[4];
            this.payment_status = values[5];
            this.scan_count = values[6].trim();
            this.scan_status = values[7];
            this.section_id = values[8];
            this.section_name = values[9];
            this.ticket = values[10];
            this.type_id = values[12];
            this.venue_id = values[13];
            this.id = Integer.parseInt(values[14]);
            this.row_name = values[15];
            this.seat_num = values[16];
            this.type_name = values[17];
            // Indices 18 to 21 are read here; a missing one throws into the catch below, leaving
            // the fields after it at their defaults.
            if (values.length > 15) {
                this.scan_num = values[18].trim();
                this.scanTime = values[19];
                this.showStartTime = values[20];
                this.showEndTime = values[21];
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
