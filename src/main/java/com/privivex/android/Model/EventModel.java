/*
 * Plain holder for one event's details, filled by position from a string array or left empty for
 * callers to assign; toString writes out every field for logging.
 */
package com.privivex.android.Model;

public class EventModel {

    public String name, suspension_status, event_title_1, event_title_2, showStartDatetime, showEndDatetime, scan_time, date_id, title;
    public String venue_id;
    public boolean isOnGoingEvent = false;

    /**
     * Needs at least ten elements. Index 4 is not read, the end time comes from index 5 and the
     * start time from index 6, and title and isOnGoingEvent are left for callers to set.
     */
    public EventModel(String[] values) {

        this.name = values[0];
        this.suspension_status = values[1];
        this.event_title_1 = values[2];
        this.event_title_2 = values[3];
        this.showEndDatetime = values[5];
        this.showStartDatetime = values[6];
        this.scan_time = values[7];
        this.date_id = values[8];
        this.venue_id = values[9];

    }

    public EventModel() {

    }


    @Override
    public String toString() {
        return "EventModel{" +
                "name='" + name + '\'' +
                ", suspension_status='" + suspension_status + '\'' +
                ", event_title_1='" + event_title_1 + '\'' +
                ", event_title_2='" + event_title_2 + '\'' +
                ", showStartDatetime='" + showStartDatetime + '\'' +
                ", showEndDatetime='" + showEndDatetime + '\'' +
                ", scan_time='" + scan_time + '\'' +
                ", date_id='" + date_id + '\'' +
                ", title='" + title + '\'' +
                ", venue_id='" + venue_id + '\'' +
                ", isOnGoingEvent=" + isOnGoingEvent +
                '}';
    }
}
