/*
 * A RecyclerView adapter that shows one ScanModel per row as activity, last name, first name, a
 * relative time and a formatted date and time. Both times come from the same timestamp string.
 * Each row is inflated once, its text views are cached in MyViewHolder, and then it is rebound by
 * position.
 */
package com.privivex.android.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privivex.android.Model.ScanModel;
import com.privivex.android.R;
import com.privivex.android.Utilities.AppUtilities;
import com.privivex.android.Utilities.TimeAgo;

import java.util.List;

public class ScanAdapter extends RecyclerView.Adapter<ScanAdapter.MyViewHolder> {

    private List<ScanModel> items;

    public ScanAdapter(List<ScanModel> items) {
        this.items = items;
    }

    /**
     * Holds the five text views of a ticket info row so binding does no view lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView ticket_info_activity;
        TextView ticket_info_last_name;
        TextView ticket_info_first_name;
        TextView ticket_info_day_from_current_date;
        TextView ticket_info_activity_date_time;

        public MyViewHolder(View view) {
            super(view);
            ticket_info_activity = view.findViewById(R.id.ticket_info_activity);
            ticket_info_last_name = view.findViewById(R.id.ticket_info_last_name);
            ticket_info_first_name = view.findViewById(R.id.ticket_info_first_name);
            ticket_info_day_from_current_date = view.findViewById(R.id.ticket_info_day_from_current_date);
            ticket_info_activity_date_time = view.findViewById(R.id.ticket_info_activity_date_time);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the parent's layout params without adding
        // the view; the RecyclerView adds it later.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_row_ticket_info, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ScanModel item = items.get(position);
        holder.ticket_info_activity.setText(item.getActivity());
        holder.ticket_info_last_name.setText(item.getLast_name());
        holder.ticket_info_first_name.setText(item.getFirst_name());
        // The timestamp string is parsed once for the relative time here and once more for the
        // full date on the next line.
        holder.ticket_info_day_from_current_date.setText(TimeAgo.getTimeAgo(AppUtilities.getDateFromString(item.getTimestamp())));
        holder.ticket_info_activity_date_time.setText(AppUtilities.getStringFromFullDate(AppUtilities.getDateFromString(item.getTimestamp())));

    }

    @Override
    public int getItemCount() {
        // The count reads the list passed to the constructor, so it follows changes made to that
        // same list.
        return items.size();
    }
}
