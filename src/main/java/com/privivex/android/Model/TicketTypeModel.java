/*
 * Ticket type name and id taken from a two-element array, checked by default.
 */
package com.privivex.android.Model;

public class TicketTypeModel {

    public String type,id;
    public boolean isChecked;

    public TicketTypeModel(String[] values) {

        this.id = values[1];
        this.type = values[0];
        this.isChecked = true;

    }

}
