package com.privivex.android.DAOModel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This Model Class has done for EventFilterID. At this model class we save the dateID of the Event,
 * its filterID and its venueID
 */
@DatabaseTable(tableName = "EventFilteredID")
public class EventFilterIDDAOModel {

    /**
     * dateID is the primary key, so each event holds at most one filterID row.
     */
    @DatabaseField(id = true)
    public String dateID;

    @DatabaseField
    public String filterID;

    @DatabaseField
    public String venueID;

    public EventFilterIDDAOModel() {
    }

    /**
     * The argument order (venue, date, filter) differs from the field order.
     */
    public EventFilterIDDAOModel(String venueID, String dateID, String filterID) {
        this.dateID = dateID;
        this.filterID = filterID;
        this.venueID = venueID;
    }
}
