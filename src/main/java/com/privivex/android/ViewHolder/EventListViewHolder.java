/*
 * Fills one event row from an EventModel by choosing which of two containers to show, then writing
 * the texts. populate is the entry point. For events flagged as ongoing it compares the current
 * UTC time with the start time pulled back by scan_time. It calls setValues for the upcoming
 * layout, which writes the month abbreviation and day, or otherwise it shows the ongoing
 * container. All view fields must be bound before populate is called.
 */
package com.privivex.android.ViewHolder;

import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privivex.android.Model.EventModel;
import com.privivex.android.Utilities.AppUtilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EventListViewHolder {

    public TextView eventName;
    public TextView eventMonth;
    public TextView eventDate;
    public TextView eventTime;
    public TextView eventTitleOne;
    public TextView eventTitleTwo;

    public LinearLayout onGoingEventContainer;
    public LinearLayout upcomingEventContainer;

    public void populate(EventModel eventModel) {

        if (eventModel.isOnGoingEvent) {

            Calendar calendarBeforeScanTime = Calendar.getInstance();
            calendarBeforeScanTime.setTime(AppUtilities.getDateFromString(eventModel.showStartDatetime));
            // Moves the start back by scan_time seconds, so a start of 18:00:00 with scan_time
            // "3600" gives 17:00:00; a non-numeric scan_time throws here, outside any try.
            calendarBeforeScanTime.add(Calendar.SECOND, -Integer.valueOf(eventModel.scan_time));

            Date currentEventStartTime = calendarBeforeScanTime.getTime();
            Calendar calendarCurrentUTCTime = AppUtilities.getCurrentTimeInUTC();
            Date currentTime = calendarCurrentUTCTime.getTime();

            boolean isTodaysDate = calendarBeforeScanTime.get(Calendar.DAY_OF_YEAR) == calendarCurrentUTCTime.get(Calendar.DAY_OF_YEAR);
            boolean isBeforeEventStartDateTime = currentTime.before(currentEventStartTime);
            boolean isBeforeEventEndDateTime = currentTime.before(AppUtilities.getDateFromString(eventModel.showEndDatetime));

            // The upcoming layout is used only when all three checks hold. Otherwise the ongoing
            // container is shown and the month and day texts keep whatever they held before.
            if (isTodaysDate && isBeforeEventStartDateTime && isBeforeEventEndDateTime) {
                setValues(eventModel);
            } else {
                onGoingEventContainer.setVisibility(View.VISIBLE);
                upcomingEventContainer.setVisibility(View.GONE);
            }
        } else {
            setValues(eventModel);
        }
        eventName.setText(" " + Html.fromHtml(eventModel.name));
        eventTitleOne.setText(" " + Html.fromHtml(eventModel.event_title_1));
        eventTitleTwo.setText(" " + Html.fromHtml(eventModel.event_title_2));

        try {
            // The start is parsed as UTC but printed by a formatter with no zone set, so it shows
            // device-zone local time; for a device in UTC, "...18:30:00" shows "06:30 PM". A parse
            // failure leaves eventTime unchanged.
            DateFormat timeFormatter = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date showStartDate = simpleDateFormat.parse(eventModel.showStartDatetime);
            AppUtilities.showLogs("EventListViewHolder", "-------showStartDatetime|" + eventModel.showStartDatetime);
            eventTime.setText(" " + timeFormatter.format(showStartDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the 0-based index that Calendar.MONTH returns, so 0 gives "JAN" and 11 gives "DEC".
     */
    private String getMonth(int month) {
        String monthNames[] = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
        return monthNames[month];
    }

    /**
     * Shows the upcoming container and fills the month and day of the start time; any parse error
     * is only printed.
     */
    private void setValues(EventModel eventModel) {
        try {
            onGoingEventContainer.setVisibility(View.GONE);
            upcomingEventContainer.setVisibility(View.VISIBLE);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date eventDateTime = simpleDateFormat.parse(eventModel.showStartDatetime);
            // The Calendar uses the device zone, so the month and day are those of the UTC instant
            // seen in local time.
            Calendar eventCal = Calendar.getInstance();
            eventCal.setTime(eventDateTime);
            eventMonth.setText(" " + getMonth(eventCal.get(Calendar.MONTH)));
            eventDate.setText(" " + eventCal.get(Calendar.DAY_OF_MONTH));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
