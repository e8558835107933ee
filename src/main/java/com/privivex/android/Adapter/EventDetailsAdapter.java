/*
 * Backs a ListView of EventInfoModel rows of three kinds: titles, label and value pairs, and an
 * alert row with a switch. Turning the switch on is allowed only while the event is unfinished and
 * the current time is before the show start minus the scan time. When that holds, the date id is
 * saved through DatabaseHelper and an alarm is set; turning it off deletes the saved date id. The
 * show and event times and the ids come from the constructor and are shared by every alert row.
 */
package com.privivex.android.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.privivex.android.DAOModel.AlertEnableEventDAOModel;
import com.privivex.android.Database.DatabaseHelper;
import com.privivex.android.Model.EventInfoModel;
import com.privivex.android.R;
import com.privivex.android.Utilities.AlarmService;
import com.privivex.android.Utilities.AppUtilities;
import com.privivex.android.Utilities.TicketCheck;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Adapter to display Event Details List
 */
public class EventDetailsAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private List<EventInfoModel> mEventInfoModelList;
    /**
     * mShowStartTime is parsed as a date, mScanTime is read as an integer count of seconds,
     * mDateID keys the stored alert and the alarm, and mEventEndTime is passed to the
     * finished-event check.
     */
    private String mShowStartTime, mScanTime, mDateID, mEventEndTime, mEventName;
    private Context mContext;

    public EventDetailsAdapter(Context context, String dateID, String showStartTime, String showEndTime, String scanTime, String eventName, List<EventInfoModel> eventInfoList) {
        mLayoutInflater = LayoutInflater.from(context);
        mEventInfoModelList = eventInfoList;
        mShowStartTime = showStartTime;
        mScanTime = scanTime;
        mDateID = dateID;
        mContext = context;
        mEventEndTime = showEndTime;
        mEventName = eventName;
    }


    @Override
    public int getCount() {
        return mEventInfoModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return mEventInfoModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // isTitle is checked first, so a model flagged as both title and alert is drawn as a
        // title.
        if (mEventInfoModelList.get(position).isTitle)
            return 0;
        else if (mEventInfoModelList.get(position).isAlert)
            return 2;
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        // Reuse convertView when available, otherwise inflate the row layout
        int type = getItemViewType(position);
        TextView leftSideTextView = null;
        TextView rightSideTextView = null;
        TextView titleTextView = null;
        if (type == 0) {
            LinearLayout layout;
            if (convertView == null) {
                layout = (LinearLayout) mLayoutInflater.inflate(
                        R.layout.view_row_title, null);

                titleTextView = layout
                        .findViewById(R.id.title_textview);
            } else {
                layout = (LinearLayout) convertView;
                titleTextView = layout
                        .findViewById(R.id.title_textview);
            }
            titleTextView.setText("" + mEventInfoModelList.get(position).label);
            layout.setOnClickListener(null);
            return layout;
        } else if (type == 1) {
            RelativeLayout relativeLayout;

            if (convertView == null) {
                relativeLayout = (RelativeLayout) mLayoutInflater.inflate(
                        R.layout.view_row_about_list, null);

                leftSideTextView = relativeLayout
                        .findViewById(R.id.left_side_textview);
                rightSideTextView = relativeLayout
                        .findViewById(R.id.right_side_textview);
            } else {
                relativeLayout = (RelativeLayout) convertView;
                leftSideTextView = relativeLayout
                        .findViewById(R.id.left_side_textview);
                rightSideTextView = relativeLayout
                        .findViewById(R.id.right_side_textview);
            }

            leftSideTextView.setText("" + mEventInfoModelList.get(position).label);

            if (TextUtils.isEmpty(mEventInfoModelList.get(position).value)) {
                rightSideTextView.setVisibility(View.GONE);
            } else {
                rightSideTextView.setVisibility(View.VISIBLE);
                rightSideTextView.setText("" + mEventInfoModelList.get(position).value);
            }
            return relativeLayout;
        } else {
            LinearLayout containerLayout;
            Switch alertSwitch;
            TextView alertTitleTextView;
            if (convertView == null) {
                containerLayout = (LinearLayout) mLayoutInflater.inflate(
                        R.layout.view_row_altert_event_detail_list, null);

                alertTitleTextView = containerLayout
                        .findViewById(R.id.alert_title_textview_event_detail_list);
                alertSwitch = containerLayout
                        .findViewById(R.id.switch_event_detail_list);
            } else {
                containerLayout = (LinearLayout) convertView;
                alertTitleTextView = containerLayout
                        .findViewById(R.id.alert_title_textview_event_detail_list);
                alertSwitch = containerLayout
                        .findViewById(R.id.switch_event_detail_list);
            }


            // The alert row shows the model's value, not its label.
            alertTitleTextView.setText("" + mEventInfoModelList.get(position).value);

            // Detach the previous listener so restoring the state of a reused row does not trigger it
            alertSwitch.setOnCheckedChangeListener(null);
            alertSwitch.setChecked(mEventInfoModelList.get(position).isAlertEnabled);

            // A new listener is attached on each bind, so the position it captures always belongs
            // to the row currently shown.
            alertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        AppUtilities.showLogs("EventDetailsAdapter", "---------EventDetailsAdapter--isChecked|" + isChecked);
                        Calendar currentCalendar = Calendar.getInstance();
                        // The start time is read as UTC and the calendar is then shown in the
                        // device's default zone.
                        SimpleDateFormat sdf = AppUtilities.getDateFormat(mShowStartTime);
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeZone(TimeZone.getDefault());
                        calendar.setTime(sdf.parse(mShowStartTime));
                        AppUtilities.showLogs("EventDetailsAdapter", "---------mShowStartTime|" + mShowStartTime +
                                "------calendar|" + calendar.getTime());
                        // The cutoff is moved back by mScanTime seconds; for example, a start of
                        // 20:00 with mScanTime "3600" gives 19:00. A scan time that is not numeric
                        // throws NumberFormatException, which the catch below handles.
                        calendar.add(Calendar.SECOND, -Integer.valueOf(mScanTime));

                        TicketCheck ticketCheck = new TicketCheck();
                        // For a finished event the switch is flipped back and the call returns
                        // without touching the database.
                        boolean eventFinished = ticketCheck.isEventFinished(mContext, mEventEndTime);
                        if (eventFinished)
                        {
                            buttonView.setChecked(!isChecked);
                            return;
                        }
                        // Reached only for unfinished events: if now is at or after the cutoff,
                        // the switch is flipped back and nothing is saved.
                        if (!currentCalendar.before(calendar)) {
                            buttonView.setChecked(!isChecked);
                            return;
                        }
                        AppUtilities.showLogs("EventDetailsAdapter", "------current|" + currentCalendar.getTime() + "---calendar|" +
                                calendar.getTime());
                        if (currentCalendar.after(calendar)) {
                            buttonView.setChecked(!isChecked);
                            return;
                        }
                        // The row is drawn again from this flag when it scrolls back into view.
                        mEventInfoModelList.get(position).isAlertEnabled = isChecked;
                        // This is reached only when parsing succeeded and the time checks passed,
                        // so an exception earlier leaves the model flag unchanged.
                        if (isChecked) {

                            DatabaseHelper.getDatabaseHelperInstance(mContext).getAlertEnableEventDao().createOrUpdate(new AlertEnableEventDAOModel(mDateID));
                            AlarmService alarmService = new AlarmService(mContext, mDateID, mEventName);
                            // The alarm is set five minutes before the cutoff; with the example
                            // above, 19:00 becomes 18:55.
                            calendar.add(Calendar.MINUTE, -5);
                            alarmService.startAlarm(calendar);
                        } else {
                            // Switching off removes the stored row for this date id.
                            DatabaseHelper.getDatabaseHelperInstance(mContext).deleteEventAlertDateId(mDateID);
                        }
                    } catch (Exception e) {
                        // Parse, number and database errors are only printed, and the handler then
                        // ends.
                        e.printStackTrace();
                    }
                }
            });
            return containerLayout;
        }

    }
}
