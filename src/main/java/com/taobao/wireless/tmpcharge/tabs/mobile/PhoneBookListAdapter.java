/*
 * Presents two lists as one: positions below the recent count map into the recent list and the
 * rest into the main list, which resetDataSet can swap while the recent rows stay. Rows with a
 * null number use the title layout and view type, the others the contact layout, so the list
 * recycles each kind only into its own.
 */
package com.taobao.wireless.tmpcharge.tabs.mobile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taobao.wireless.tmpcharge.R;
import com.taobao.wireless.tmpcharge.tabs.mobile.PhoneNumberListHelper.PhoneBookItem;

import java.util.ArrayList;

/**
 * The contacts list: the recent rows first, then the contact rows. A row whose number is null is a
 * section title; every other row is tagged with its PhoneBookItem and calls the click listener.
 */
public class PhoneBookListAdapter extends BaseAdapter {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CONTACT = 1;

    private ArrayList<PhoneBookItem> mItems;
    private ArrayList<PhoneBookItem> mRecentItems;
    private View.OnClickListener mClickListener;

    /**
     * recentItems may be null. Both lists are kept, not copied.
     */
    public PhoneBookListAdapter(ArrayList<PhoneBookItem> items, ArrayList<PhoneBookItem> recentItems,
            View.OnClickListener clickListener) {
        mItems = items;
        mRecentItems = recentItems;
        mClickListener = clickListener;
    }

    /**
     * Shows the given rows below the recent rows.
     */
    public void resetDataSet(ArrayList<PhoneBookItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * A null recent list counts as zero rows, so the adapter also serves the main list alone.
     */
    private int getRecentCount() {
        return mRecentItems == null ? 0 : mRecentItems.size();
    }

    @Override
    public int getCount() {
        // A null main list shows only the recent rows.
        return getRecentCount() + (mItems == null ? 0 : mItems.size());
    }

    @Override
    public PhoneBookItem getItem(int position) {
        int recentCount = getRecentCount();
        // For example, with 2 recent rows position 5 returns mItems.get(3).
        if (position < recentCount) {
            return mRecentItems.get(position);
        }
        return mItems.get(position - recentCount);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with the branch in getView, since the list hands back only a recycled view of
        // the same type.
        return getItem(position).number == null ? TYPE_TITLE : TYPE_CONTACT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhoneBookItem item = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Title rows get no click listener and no tag.
        if (item.number == null) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.rc_indexr_list_title_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.item_title_text)).setText(item.name);
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.rc_index_list_item, parent, false);
                // The listener is set once per inflated contact row; the tag written on every bind
                // tells it which PhoneBookItem was clicked.
                convertView.setOnClickListener(mClickListener);
            }
            ((TextView) convertView.findViewById(R.id.item_title)).setText(item.name);
            ((TextView) convertView.findViewById(R.id.item_number)).setText(item.number);
            convertView.setTag(item);
        }
        return convertView;
    }
}
