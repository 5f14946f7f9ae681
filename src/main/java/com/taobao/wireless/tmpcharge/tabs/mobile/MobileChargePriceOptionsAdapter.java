/*
 * Feeds the face-value grid from a PriceOptionInfo, taking the value for each position from its
 * price-tag map and appending the unit. The selection is kept here in mSelectedFp. A click updates
 * it, redraws every cell so the matching one gets the selected background, and then passes the
 * view on to the caller's listener.
 */
package com.taobao.wireless.tmpcharge.tabs.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taobao.wireless.tmpcharge.R;

/**
 * The face-value grid. Each cell shows value and unit and is tagged with its Integer index; the
 * cell whose value is the selected one has the selected background, and a click moves the
 * selection to the clicked cell before the click listener hears it.
 */
public class MobileChargePriceOptionsAdapter extends BaseAdapter {
    private Context mContext;
    private PriceOptionInfo mPriceOptionInfo;
    private View.OnClickListener mClickListener;
    /**
     * The selected value, e.g. "100". A value that no cell has leaves every cell unselected.
     */
    private String mSelectedFp;

    public MobileChargePriceOptionsAdapter(Context context, PriceOptionInfo info,
            View.OnClickListener clickListener, String selectedFp) {
        mContext = context;
        mPriceOptionInfo = info;
        mClickListener = clickListener;
        mSelectedFp = selectedFp;
    }

    @Override
    public int getCount() {
        // The grid has as many cells as the price-tag map has entries; getItem looks values up
        // with the position as key, so each position from 0 to size minus 1 must be a key.
        return mPriceOptionInfo.getPriceTagIndexMap().size();
    }

    @Override
    public String getItem(int position) {
        return mPriceOptionInfo.getPriceTagIndexMap().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = (TextView) LayoutInflater.from(mContext).inflate(R.layout.rc_mobile_fp_item_view, parent, false);
            // The click listener is attached only when a cell is inflated; recycled cells keep it
            // and rely on the tag reset below to report their current position.
            cell.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mSelectedFp = getItem((Integer) v.getTag());
                    notifyDataSetChanged();
                    // The caller gets the cell itself; its Integer tag gives the position.
                    mClickListener.onClick(v);
                }
            });
        }
        String value = getItem(position);
        cell.setText(value + mPriceOptionInfo.getUnit());
        cell.setTag(Integer.valueOf(position));
        if (value.equals(mSelectedFp)) {
            cell.setBackgroundResource(R.drawable.rc_face_price_selected_background);
        } else {
            cell.setBackgroundResource(R.drawable.rc_face_price_normal_background);
        }
        return cell;
    }
}
