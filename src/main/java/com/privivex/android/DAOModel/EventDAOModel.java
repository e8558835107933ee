/*
 * Holds one event date read from a JSON object and stored as a row of the Event table through
 * ORMLite. The table key is date_id, so there is one row per event date. Each row points to its
 * venue through the venue_id column, which holds the key of the given VenueDAOModel. Ticket types
 * point back to an event the same way through their own date_id column. ticketTypeList is kept
 * only in memory and is not filled by the constructor.
 */
package com.privivex.android.DAOModel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import org.json.JSONObject;

/**
 * This Class has done for saving information of Events
 */
@DatabaseTable(tableName = "Event")
public class EventDAOModel {


    /**
     * Foreign field: ORMLite writes only the venue's key, its venue_id, into this column rather
     * than copying the venue's other fields.
     */
    @DatabaseField(columnName = "venue_id", foreign = true)
    VenueDAOModel venueDAOModel;

    @DatabaseField
    String show_id;


    @DatabaseField
    String show_start_datetime;


    @DatabaseField
    String show_end_datetime;

    /**
     * Read with optInt, so a missing or non-numeric value becomes 0.
     */
    @DatabaseField
    int scan_time;

    @DatabaseField
    String scan_num;

    @DatabaseField
    String scan_check_restrict;

    @DatabaseField
    String trans_limit;

    @DatabaseField
    String trans_min;

    @DatabaseField
    String trans_max;

    @DatabaseField
    String show_status;

    @DatabaseField
    String show_online;

    @DatabaseField
    String ticket_prefix;

    @DatabaseField
    String sale_end_datetime;

    @DatabaseField
    String location_id;

    @DatabaseField
    String location_type;

    @DatabaseField
    String timezone;

    @DatabaseField
    String time_display;

    @DatabaseField
    String date_status_msg;

    /**
     * Also read with optInt, so 0 here can mean either no seats left or no value in the JSON.
     */
    @DatabaseField
    int total_seat_left;

    /**
     * Primary key taken from the JSON date_id; an object built from JSON without that key gets an
     * empty string here.
     */
    @DatabaseField(id = true)
    String date_id;

    @DatabaseField
    String local_show_start_datetime;

    @DatabaseField
    String local_show_end_datetime;

    @DatabaseField
    String event_title1;

    @DatabaseField
    String event_title2;

    @DatabaseField
    String event_title3;

    @DatabaseField
    String status;

    @DatabaseField
    String tax_exempt;

    @DatabaseField
    String event_seating_type;

    @DatabaseField
    String section_view_type;

    /**
     * ticketsLimit, ticketsBooked and lastSyncTimestamp are not set by the JSON constructor and
     * stay null until assigned.
     */
    @DatabaseField
    String ticketsLimit;

    @DatabaseField
    String ticketsBooked;

   @DatabaseField
    String donation_apply;

    @DatabaseField
    String donation_custom_message;

    @DatabaseField
    String donation_taxable;

    @DatabaseField
    String image_url;

    @DatabaseField
    String lastSyncTimestamp;

    /**
     * Not a database column, so it is neither saved nor loaded with the row.
     */
    public List<TicketTypeDAOModel> ticketTypeList;

    /**
     * No-argument constructor that ORMLite uses to create objects when reading rows.
     */
    public EventDAOModel() {

    }


    public EventDAOModel(VenueDAOModel venueDAOModel, JSONObject jsonObject) {

        // Every value uses the opt getters, which return a default instead of throwing when a key
        // is missing. Any exception that still occurs, such as from a null jsonObject, is printed
        // and leaves only the fields set before it.
        try {
            this.venueDAOModel = venueDAOModel;
            show_id = jsonObject.optString("show_id");
            show_start_datetime = jsonObject.optString("show_start_datetime");
            show_end_datetime = jsonObject.optString("show_end_datetime");
            scan_time = jsonObject.optInt("scan_time");
            scan_num = jsonObject.optString("scan_num");
            scan_check_restrict = jsonObject.optString("scan_check_restrict");
            trans_limit = jsonObject.optString("trans_limit");
            trans_min = jsonObject.optString("trans_min");
            trans_max = jsonObject.optString("trans_max");
            show_status = jsonObject.optString("show_status");
            show_online = jsonObject.optString("show_online");
            ticket_prefix = jsonObject.optString("ticket_prefix");
            sale_end_datetime = jsonObject.optString("sale_end_datetime");
            location_id = jsonObject.optString("location_id");
            location_type= jsonObject.optString("location_type");
            timezone = jsonObject.optString("timezone");
            time_display= jsonObject.optString("time_display");
            date_status_msg= jsonObject.optString("date_status_msg");
            total_seat_left = jsonObject.optInt("total_seat_left");
            date_id = jsonObject.optString("date_id");
            local_show_start_datetime = jsonObject.optString("local_show_start_datetime");
            local_show_end_datetime = jsonObject.optString("local_show_end_datetime");
            event_title1 = jsonObject.optString("event_title1");
            event_title2 = jsonObject.optString("event_title2");
            event_title3 = jsonObject.optString("event_title3");
            status = jsonObject.optString("status");
            tax_exempt = jsonObject.optString("tax_exempt");
            event_seating_type = jsonObject.optString("event_seating_type");
            section_view_type = jsonObject.optString("section_view_type");
            donation_apply = jsonObject.optString("donation_apply");
            donation_custom_message = jsonObject.optString("donation_custom_message");
            donation_taxable = jsonObject.optString("donation_taxable");
            image_url = jsonObject.optString("image_url");
        } catch (Exception exception) {

            exception.printStackTrace();
        }

    }


}
