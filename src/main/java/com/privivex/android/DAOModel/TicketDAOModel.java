/*
 * Builds one ticket row of the Ticket table from a JSON object and stamps it with the event date
 * and venue it belongs to. From the name fields it derives a display name and a search string. It
 * also adds the first character of the display name to a list the caller supplies, so building
 * every ticket with the same list yields an index of distinct initials.
 */
package com.privivex.android.DAOModel;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This Model Class has used for saving information of Tickets.
 */

@DatabaseTable(tableName = "Ticket")
public class TicketDAOModel {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    public int _id;
    @DatabaseField
    String last_datetime;

    @DatabaseField
    String date_id;
    @DatabaseField
    String venue_id;
    @DatabaseField
    public String section_id;
    @DatabaseField
    public String ticket;
    @DatabaseField
    public String barcode;
    @DatabaseField
    public String scan_status;
    @DatabaseField
    public String payment_status;
    @DatabaseField
    public String scan_count;
    @DatabaseField
    public String row_name;
    @DatabaseField
    public String seat_num;
    @DatabaseField
    public String type_name;
    @DatabaseField
    public String name;
    @DatabaseField
    public String section_name;
    @DatabaseField
    public String barcode_encoded;
    @DatabaseField
    public String type_id;
    @DatabaseField
    String ticketSearch;

    public TicketDAOModel() {
    }

    /**
     * alphabeticalKeys is changed in place. Passing one list across tickets collects each distinct
     * first character of the names once.
     */
    public TicketDAOModel(ArrayList<String> alphabeticalKeys, JSONObject jsonObject, String date_id, String venue_id) {
        // An exception, such as from a null list or JSON object, is printed and swallowed, leaving
        // the fields assigned before it.
        try {
            this.date_id = date_id;
            this.venue_id = venue_id;

            section_id = jsonObject.optString("section_id");
            ticket = jsonObject.optString("ticket");
            barcode = jsonObject.optString("barcode");
            scan_status = jsonObject.optString("scan_status");
            payment_status = jsonObject.optString("payment_status");
            scan_count = jsonObject.optString("scan_count");
            row_name = jsonObject.optString("row_name");
            seat_num = jsonObject.optString("seat_num");
            type_name = jsonObject.optString("type_name");
            String firstName = jsonObject.optString("first_name");
            String lastName = jsonObject.optString("last_name");
            // When both names are present and neither is the text "null", the name is stored as
            // "Last, First"; for example, first "Ann" and last "Lee" gives "Lee, Ann".
            if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName) && !firstName.equalsIgnoreCase("null") && !lastName.equalsIgnoreCase("null")) {
                name = lastName + ", " + firstName;
            } else if (!TextUtils.isEmpty(firstName) && !firstName.equalsIgnoreCase("null")) {
                name = firstName;
            } else if (!lastName.equalsIgnoreCase("null")) {
                name = lastName;
            }
            section_name = jsonObject.optString("section_name");
            barcode_encoded = jsonObject.optString("barcode_encoded");
            type_id = jsonObject.optString("type_id");
            // Joins the parts with no separator; ticket "T1", first "Ann" and last "Lee" give
            // "T1AnnLee".
            ticketSearch = ticket + firstName + lastName;
            // An empty or null name is filed under "#". Otherwise the key is the name's first
            // character as written, so "lee" and "Lee" give separate keys.
            String firstLetter = TextUtils.isEmpty(name) ? "#" : name.substring(0, 1);
            if (!alphabeticalKeys.contains(firstLetter)) {
                alphabeticalKeys.add(firstLetter);
            }
        } catch (Exception exception) {

            exception.printStackTrace();
        }
    }
}
