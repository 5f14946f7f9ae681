/*
 * Callbacks by which an IListHelper reports loading progress, row picks and adapter changes back
 * to the screen that shows its list.
 */
package com.taobao.wireless.tmpcharge.tabs;

import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * IListHelper's reports to its list screen. The init callbacks may arrive off the UI thread.
 */
public interface IListInitStateListener {
    /**
     * A row was picked; the intent carries the result.
     */
    void onListItemClicked(Intent intent);

    void onListDataInitStarted();

    void onListDataInitFinished();

    /**
     * The adapter's rows changed, e.g. after a search.
     */
    void onAdapterUpdated(BaseAdapter adapter);
}
