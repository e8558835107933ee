/*
 * Backs a ListView with a list of AboutModel rows of two kinds: title rows that show only a label,
 * and detail rows that show a label with an optional value. Callers can read or replace the models
 * at indexes 1 and 2, which edits the shared list in place. getItemViewType sorts rows by isTitle,
 * and getView builds or reuses the matching layout for each kind.
 */
package com.privivex.android.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privivex.android.Model.AboutModel;
import com.privivex.android.R;

import java.util.List;

/**
 * Adapter to display About List
 */
public class AboutAdapter extends BaseAdapter
{
    private LayoutInflater mLayoutInflater;
    private List<AboutModel> aboutModelList;
    private Context mContext;

    public AboutAdapter(Context context, List<AboutModel> aboutList)
    {
        mLayoutInflater = LayoutInflater.from(context);
        aboutModelList = aboutList;
        mContext = context;

    }


    /**
     * Reads a fixed index, so the list must hold at least two entries or get throws
     * IndexOutOfBoundsException.
     */
    public AboutModel getAboutModel()
    {
        return aboutModelList.get(1);
    }

    /**
     * Reads index 2, which needs at least three entries in the list.
     */
    public AboutModel getAboutModelDescription()
    {
        return aboutModelList.get(2);
    }

    public void setAboutModel(AboutModel model)
    {
        // Replaces the element in the list passed to the constructor; the adapter does not refresh
        // any views itself.
        aboutModelList.set(1, model);
    }

    public void setAboutModelDescription(AboutModel model)
    {
        aboutModelList.set(2, model);
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position boxed as an Integer, not the AboutModel at that position.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getCount()
    {
        return aboutModelList.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Detail rows are type 1 and title rows are type 0; with getViewTypeCount returning 2, the
        // ListView hands back only a convertView of the same type, which the layout casts below
        // rely on.
        if (!aboutModelList.get(position).isTitle)
        {
            return 1;
        }

        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent)
    {
        // Reuse convertView when available, otherwise inflate the row layout
        int type = getItemViewType(position);
        TextView leftSideTextView = null;
        TextView rightSideTextView = null;
        TextView titleTextView = null;
        if (type == 0)
        {
            LinearLayout layout;
            if (convertView == null)
            {
                // Inflated with no parent, so the root's layout params from XML are not applied.
                layout = (LinearLayout) mLayoutInflater.inflate(
                        R.layout.view_row_title, null);

                titleTextView = layout
                        .findViewById(R.id.title_textview);
            }
            else
            {
                layout = (LinearLayout) convertView;
                titleTextView = layout
                        .findViewById(R.id.title_textview);
            }
            // String concatenation turns a null label into the text "null" rather than throwing.
            titleTextView.setText("" + aboutModelList.get(position).label);
            layout.setOnClickListener(null);
            return layout;
        }
        else
        {
            RelativeLayout relativeLayout;

            if (convertView == null)
            {
                relativeLayout = (RelativeLayout) mLayoutInflater.inflate(
                        R.layout.view_row_about_list, null);

                leftSideTextView = relativeLayout
                        .findViewById(R.id.left_side_textview);
                rightSideTextView = relativeLayout
                        .findViewById(R.id.right_side_textview);
            }
            else
            {
                relativeLayout = (RelativeLayout) convertView;
                leftSideTextView = relativeLayout
                        .findViewById(R.id.left_side_textview);
                rightSideTextView = relativeLayout
                        .findViewById(R.id.right_side_textview);
            }

            // The label is trimmed and compared without regard to case against the logout string,
            // so " LOGOUT " still matches a resource text of "Logout".
            if (aboutModelList.get(position).label.trim().equalsIgnoreCase
                    (mContext.getString(R.string.logout_text)))
            {
                leftSideTextView.setTextColor(mContext.getResources().getColor(R.color.logout_btn_color));
            }
            else
                leftSideTextView.setTextColor(Color.BLACK);

            leftSideTextView.setText("" + aboutModelList.get(position).label);

            // isEmpty is true for both null and "", and either one hides the value view; the else
            // branch makes it visible again for reused rows.
            if (TextUtils.isEmpty(aboutModelList.get(position).value))
            {
                rightSideTextView.setVisibility(View.GONE);
            }
            else
            {
                rightSideTextView.setVisibility(View.VISIBLE);
                rightSideTextView.setText("" + aboutModelList.get(position).value);
            }
            return relativeLayout;
        }
    }
}
