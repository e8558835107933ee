/*
 * Holds a venue record read from a JSON object and stored in the Venue table, keyed by venue_id.
 * Events refer to a venue by that key through their venue_id column. performancelist holds a
 * venue's events in memory only, because it is not a database column and the constructor leaves it
 * null.
 */
package com.privivex.android.DAOModel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import org.json.JSONObject;

/**
 * This Class has done for saving information of Venue
 */

@DatabaseTable(tableName = "Venue")
public class VenueDAOModel {

    /**
     * Primary key; an object built from JSON that lacks venue_id gets an empty string here.
     */
    @DatabaseField(id = true)
    String venue_id;

    /**
     * scan and unscan are read with optBoolean, which gives false when the key is missing.
     */
    @DatabaseField
    boolean scan;

    @DatabaseField
    boolean unscan;

    @DatabaseField
    String user_id;

    @DatabaseField
    String group_id;

    @DatabaseField
    String status;

    /**
     * Read with optInt, so a missing or non-numeric value becomes 0; created_date is stored in a
     * separate text column.
     */
    @DatabaseField
    int created_datetime;


    @DatabaseField
    String activation_link;
    @DatabaseField
    String event_access;

    @DatabaseField
    String last_login_datetime;

    /**
     * Stored apart from venue_id and is not the table key.
     */
    @DatabaseField
    String id;

    @DatabaseField
    String name;

    @DatabaseField
    String venue_code;

    @DatabaseField
    String website;

    @DatabaseField
    String combinable_payment_methods;

    @DatabaseField
    String account_type;

    @DatabaseField
    String created_date;

    @DatabaseField
    String timezone;

    @DatabaseField
    String account_type_id;

    @DatabaseField
    String currency_id;

    @DatabaseField
    String language_code;

    @DatabaseField
    String company_id;

    @DatabaseField
    String organization_type;

    @DatabaseField
    String view_type;

    @DatabaseField
    String datetime_format;

    @DatabaseField
    String suspension_status;

    @DatabaseField
    String timezone_detail;

    /**
     * Not persisted, so reading a venue back from the table leaves this list null.
     */
    public List<EventDAOModel> performancelist;

    /**
     * Used by ORMLite to create objects when reading rows.
     */
    public VenueDAOModel() {
    }

    public VenueDAOModel(JSONObject jsonObject) {

        // Missing keys give defaults rather than exceptions. An exception that does occur, such as
        // from a null jsonObject, is printed and leaves every field at its default.
        try {

            venue_id = jsonObject.optString("venue_id");
            user_id = jsonObject.optString("user_id");
            group_id = jsonObject.optString("group_id");
            status = jsonObject.optString("status");
            created_datetime= jsonObject.optInt("created_datetime");
            activation_link = jsonObject.optString("activation_link");
            event_access = jsonObject.optString("event_access");
            last_login_datetime = jsonObject.optString("last_login_datetime");
            id = jsonObject.optString("id");
            name = jsonObject.optString("name");
            venue_code = jsonObject.optString("venue_code");
            website = jsonObject.optString("website");
            combinable_payment_methods = jsonObject.optString("combinable_payment_methods");
            account_type = jsonObject.optString("account_type");
            created_date = jsonObject.optString("created_date");
            timezone = jsonObject.optString("timezone");
            account_type_id = jsonObject.optString("account_type_id");
            currency_id = jsonObject.optString("currency_id");
            language_code = jsonObject.optString("language_code");
            company_id = jsonObject.optString("company_id");
            organization_type = jsonObject.optString("organization_type");
            view_type = jsonObject.optString("view_type");
            datetime_format = jsonObject.optString("datetime_format");
            suspension_status = jsonObject.optString("suspension_status");
            timezone_detail = jsonObject.optString("timezone_detail");
            scan = jsonObject.optBoolean("scan");
            unscan = jsonObject.optBoolean("unscan");

        } catch (Exception exception) {

            exception.printStackTrace();
        }

    }

}
