/*
 * Holds one ticket type of an event, read from JSON and stored in the TicketType table with a
 * generated _id key and a link to its event.
 */
package com.privivex.android.DAOModel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * This Class has done for saving information of TicketType
 */

@DatabaseTable(tableName = "TicketType")
public class TicketTypeDAOModel {

    /**
     * Foreign field: the date_id column holds the event's key, which is its date_id.
     */
    @DatabaseField(columnName = "date_id", foreign = true)
    EventDAOModel performanceDAOModel;

    @DatabaseField
    String id;

    @DatabaseField
    String defaultValue;

    @DatabaseField
    String status;

    @DatabaseField
    String price;

    @DatabaseField
    String name;

    @DatabaseField
    String scanning_alert;

    @DatabaseField
    String ScanCount;


    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    int _id;


    public TicketTypeDAOModel() {
    }

    public TicketTypeDAOModel(EventDAOModel performanceDAOModel, JSONObject ticketObject) {
        this.performanceDAOModel = performanceDAOModel;
        id = ticketObject.optString("id");
        name = ticketObject.optString("name");
        scanning_alert = ticketObject.optString("scanning_alert");
        price = ticketObject.optString("price");
        // The JSON key "default" is read into defaultValue. ScanCount is not set by this
        // constructor and stays null.
        defaultValue = ticketObject.optString("default");
        status = ticketObject.optString("status");

    }
}
