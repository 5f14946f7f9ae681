/*
 * Builds the history list from RecentNumberManager's recent phones each time its view is created,
 * and binds each entry's name and number into a row. A tapped entry goes to the listener given at
 * construction. The list is read once per view creation, so entries added later appear only when
 * the view is created again.
 */
package com.taobao.wireless.tmpcharge.tabs.mobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.wireless.tmpcharge.R;
import com.taobao.wireless.tmpcharge.models.RecentNumberManager;
import com.taobao.wireless.tmpcharge.models.RecentNumberManager.NameNumberPrice;
import com.taobao.wireless.tmpcharge.tabs.mobile.TabMobileChargeFragment.onSelectedContactListener;

import java.util.ArrayList;

/**
 * The recently recharged numbers, shown under the number box. Picking one hands it to the
 * listener.
 */
public class HistoryListFragment extends Fragment {
    /**
     * Fixed tag returned by getFragmentTag, the same for every instance.
     */
    private static final String FRAGMENT_TAG = "HISTORY_LIST_FRAGMENT";

    private onSelectedContactListener mListener;

    /**
     * The listener may be null; clicks are then ignored.
     */
    public HistoryListFragment(onSelectedContactListener listener) {
        mListener = listener;
    }

    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rc_history_list_fragment_view, container, false);
        ListView list = (ListView) rootView.findViewById(R.id.history_list);

        ArrayList<NameNumberPrice> histories = RecentNumberManager.getInstance().getRecentPhones();
        // A null result becomes an empty list, so the adapter always has a list to count.
        if (histories == null) {
            histories = new ArrayList<NameNumberPrice>();
        }
        final ArrayAdapter<NameNumberPrice> adapter = new ArrayAdapter<NameNumberPrice>(getActivity(),
                R.layout.rc_history_list_item_view, histories) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the list offers one and inflates the item layout only
                // otherwise.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.rc_history_list_item_view,
                            parent, false);
                }
                NameNumberPrice history = getItem(position);
                ((TextView) convertView.findViewById(R.id.history_item_title)).setText(history.Name);
                ((TextView) convertView.findViewById(R.id.history_item_number)).setText(history.Number);
                return convertView;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // The clicked position indexes the same adapter, so the listener receives the
                    // NameNumberPrice shown in that row.
                    mListener.onSelectedContact(adapter.getItem(position));
                }
            }
        });
        return rootView;
    }
}
