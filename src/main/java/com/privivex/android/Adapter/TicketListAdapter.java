/*
 * Feeds a ListView from one flat list of TicketModel rows and supports fast-scroll section jumps.
 * A row with a non-empty sectionTitle is drawn as a heading, and any other row is drawn as a
 * ticket. The caller supplies the list and a map from section title to row position. The adapter
 * keeps the list by reference, so clear and addAllList change the caller's list too. The map's
 * keys, sorted, become the section array, and getPositionForSection looks each one back up in the
 * map. getView picks the layout by getItemViewType, and the two view types mean a recycled view
 * only comes back to a row of the same kind.
 */
package com.privivex.android.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.privivex.android.Model.TicketModel;
import com.privivex.android.Model.TicketTitleModel;
import com.privivex.android.R;
import com.privivex.android.ViewHolder.TicketListViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class TicketListAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    private List<TicketModel> mModelList;
    private LayoutInflater mLayoutInflater;
    /**
     * Maps each section title to the list position of its heading row; its keys are the only
     * source of mSections.
     */
    private HashMap<String, Integer> mSectionTitleMapIndex;
    /**
     * Gets one entry appended each time a heading row is bound in getView, so binding the same
     * heading again while scrolling adds it again.
     */
    private ArrayList<TicketTitleModel> ticketTitleModels;
    /**
     * Sorted copy of the map keys; index i here is section i for both getSections and
     * getPositionForSection.
     */
    private String[] mSections;

    public TicketListAdapter(Context context, HashMap<String, Integer> sectionTitleMapIndex, List<TicketModel> itemList) {
        this.mModelList = itemList;
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.ticketTitleModels = new ArrayList<>();
        this.mSectionTitleMapIndex = sectionTitleMapIndex;
        setSectionArray();
    }

    private void setSectionArray() {
        Set<String> set = mSectionTitleMapIndex.keySet();
        ArrayList<String> list = new ArrayList<>(set);
        // Natural String order is case-sensitive and compares character by character, so keys
        // "Zoo", "B" and "a" give ["B", "Zoo", "a"].
        Collections.sort(list);
        mSections = new String[list.size()];
        list.toArray(mSections);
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

    public List<TicketModel> getList() {
        return mModelList;
    }

    public void clear() {
        mModelList.clear();
    }

    @Override
    public int getViewTypeCount() {
        return 2; // section title row and ticket row
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty title means a ticket row (type 1), and any text makes it a heading (type
        // 0); both numbers must stay below getViewTypeCount.
        String sectionTitle = mModelList.get(position).sectionTitle;
        if (TextUtils.isEmpty(sectionTitle)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * A null list adds nothing, but the view is still told to refresh.
     */
    public void addAllList(List<TicketModel> ticketModels) {
        if (ticketModels != null) {
            mModelList.addAll(ticketModels);
        }
        notifyDataSetChanged();
    }

    /**
     * Swaps in a new title-to-position map and rebuilds the sorted section array from its keys.
     */
    public void UpdateSectionList(HashMap<String, Integer> mTitleIndexMap) {
        this.mSectionTitleMapIndex = mTitleIndexMap;
        setSectionArray();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);

        //For Header type of view only TextView is set.
        if (viewType == 0) {
            TextView mTitleTextView;
            LinearLayout mLayout;
            // Heading rows inflate view_row_title as a LinearLayout; a recycled view is only
            // handed back for the same view type, so the cast also holds for reused views.
            if (convertView == null) {
                mLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.view_row_title, null);
                mTitleTextView = mLayout.findViewById(R.id.title_textview);
            } else {
                mLayout = (LinearLayout) convertView;
                mTitleTextView = mLayout.findViewById(R.id.title_textview);
            }

            mTitleTextView.setText("" + mModelList.get(position).sectionTitle);
            // Headings are made non-clickable and lose any listener, so they act as plain labels.
            mTitleTextView.setClickable(false);
            mTitleTextView.setLongClickable(false);
            mTitleTextView.setOnClickListener(null);

            TicketTitleModel ticketTitle = new TicketTitleModel();
            ticketTitle.position = position;
            ticketTitle.title = mModelList.get(position).sectionTitle;
            ticketTitleModels.add(ticketTitle);
            return mLayout;

        } else {

            //For ticket rows the view holder is populated
            TicketListViewHolder ticketListViewHolder;
            View ticketListInflateView;

            // On first use, a ticket row inflates its layout once, caches its four TextViews in a
            // holder and stores the holder as the view's tag; later reuses read the holder back
            // instead of searching the view tree again.
            if (convertView == null) {
                ticketListViewHolder = new TicketListViewHolder();
                ticketListInflateView = mLayoutInflater.inflate(R.layout.view_row_ticket_list, null, false);

                ticketListViewHolder.idTextView = ticketListInflateView.findViewById(R.id.ticket_id_textview);
                ticketListViewHolder.titleTextView = ticketListInflateView.findViewById(R.id.ticket_title_textview);
                ticketListViewHolder.scanUnscanTextView = ticketListInflateView.findViewById(R.id.ticket_scan_value_textview);
                ticketListViewHolder.ticketInfoTextView = ticketListInflateView.findViewById(R.id.ticket_info_textview);

                ticketListInflateView.setTag(ticketListViewHolder);

            } else {
                ticketListInflateView = convertView;
                ticketListViewHolder = (TicketListViewHolder) ticketListInflateView.getTag();
            }
            // The holder fills its views from the model at this position, with the Context passed
            // along.
            ticketListViewHolder.populate(mContext, mModelList.get(position));
            return ticketListInflateView;
        }
    }


    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        int index = 0;
        try {
            // An index outside mSections, or a title with no entry (null cannot unbox to int),
            // lands in the catch, and the method returns 0, the top of the list. For example, with
            // sections ["A","B"] and map {A=0, B=7}, section 1 gives 7 and section 5 gives 0.
            index = mSectionTitleMapIndex.get(mSections[sectionIndex]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }
}
