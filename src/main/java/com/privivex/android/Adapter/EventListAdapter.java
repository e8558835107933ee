/*
 * Backs a ListView of EventModel entries in which an entry with a title is drawn as a section
 * header and an entry without one is drawn as an event row. Header rows are built with a direct
 * view lookup each time. Event rows keep an EventListViewHolder in the view's tag, and the holder
 * fills the row from the model.
 */
package com.privivex.android.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privivex.android.Model.EventModel;
import com.privivex.android.R;
import com.privivex.android.ViewHolder.EventListViewHolder;

import java.util.List;

/**
 * Adapter to display EventList
 */
public class EventListAdapter extends BaseAdapter {
    private List<EventModel> mModelList;
    private LayoutInflater mLayoutInflater;

    public EventListAdapter(Context context, List<EventModel> modelList) {
        mModelList = modelList;
        mLayoutInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return mModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return mModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The numbering is the reverse of the other adapters: an empty or null title means an
        // event row (type 0), and any title means a header (type 1).
        if (TextUtils.isEmpty(mModelList.get(position).title))
            return 0;
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        // Reuse convertView when available, otherwise inflate the row layout
        int type = getItemViewType(position);
        if (type == 1) {
            LinearLayout layout;
            TextView eventTitle;
            if (convertView == null) {
                layout = (LinearLayout) mLayoutInflater.inflate(
                        R.layout.view_row_title, null);

            } else {
                layout = (LinearLayout) convertView;

            }
            // Header rows keep no holder, so the text view is looked up on every bind.
            eventTitle = layout.findViewById(R.id.title_textview);
            // The header text takes no clicks or long clicks, so touches on it do not behave like
            // taps on an event row.
            eventTitle.setClickable(false);
            eventTitle.setLongClickable(false);
            eventTitle.setOnClickListener(null);
            eventTitle.setText("" + mModelList.get(position).title);
            return layout;
        } else {
            EventListViewHolder eventListViewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(
                        R.layout.view_row_event_list, null);
                eventListViewHolder = new EventListViewHolder();
                eventListViewHolder.onGoingEventContainer = convertView.findViewById(R.id.left_container_with_green_dot);
                eventListViewHolder.upcomingEventContainer = convertView.findViewById(R.id.left_container);
                eventListViewHolder.eventMonth = convertView
                        .findViewById(R.id.month_textview);
                eventListViewHolder.eventDate = convertView
                        .findViewById(R.id.date_textview);
                eventListViewHolder.eventTime = convertView
                        .findViewById(R.id.event_time_textview);
                eventListViewHolder.eventName = convertView
                        .findViewById(R.id.event_name_textview);
                eventListViewHolder.eventTitleOne = convertView
                        .findViewById(R.id.event_title_one_textview);
                eventListViewHolder.eventTitleTwo = convertView
                        .findViewById(R.id.event_title_two_textview);


                // Storing the holder in the tag lets later binds of a recycled view skip the
                // findViewById calls.
                convertView.setTag(eventListViewHolder);
            } else
                eventListViewHolder = (EventListViewHolder) convertView.getTag();

            // The holder writes the model's fields into its cached views.
            eventListViewHolder.populate(mModelList.get(position));

            return convertView;
        }
    }
}
