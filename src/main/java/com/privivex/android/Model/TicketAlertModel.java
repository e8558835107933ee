/*
 * Alert setting for a named item, enabled unless the status at index 0 reads "disabled" in any
 * letter case; a null status counts as enabled, and "Disabled" gives false.
 */
package com.privivex.android.Model;

public class TicketAlertModel {

    public String name;
    public boolean alertEnabled;

    public TicketAlertModel(String[] values) {
        String status = values[0];
        if (status == null || !status.equalsIgnoreCase("disabled")) {
            this.alertEnabled = true;
        } else {
            this.alertEnabled = false;
        }
        this.name = values[1];
    }
}
