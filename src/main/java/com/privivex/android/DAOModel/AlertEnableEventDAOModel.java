package com.privivex.android.DAOModel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This Model Class saves the dateID of an event to keep tracking whether its alert is enabled.
 */
@DatabaseTable(tableName = "AlertEnableEvent")

public class AlertEnableEventDAOModel {
    /**
     * A zero _id lets the database assign one; a nonzero _id is inserted as given.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    public int _id;
    @DatabaseField
    public String dateID;


    /**
     * ORMLite needs this no-argument constructor to build rows read from the table.
     */
    public AlertEnableEventDAOModel() {
    }

    public AlertEnableEventDAOModel(String dateID) {
        this.dateID = dateID;
    }
}
