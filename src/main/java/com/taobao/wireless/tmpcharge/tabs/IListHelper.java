/*
 * Declares what a list screen needs from one kind of list: its data, its adapter, the side-index
 * letters with the row each starts at, a title, an optional error page and optional search. The
 * index positions do not count the rows reported by getTopItemsCount, so a jump must add the two.
 */
package com.taobao.wireless.tmpcharge.tabs;

import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;

import com.taobao.wireless.tmpcharge.views.ButtonEditText;

import java.util.HashMap;
import java.util.List;

/**
 * Supplies IndexListActivity with one kind of list: its data, adapter, side index and search.
 */
public interface IListHelper {
    /**
     * Data handed over in the activity's intent, or null.
     */
    void initDataResource(List<Object> datas);

    /**
     * Null until the data has been loaded.
     */
    BaseAdapter getAdapter();

    /**
     * Rows shown ahead of the indexed rows, added to the index positions when jumping.
     */
    int getTopItemsCount();

    void initListDataStarted();

    void initListDataFinished();

    /**
     * Starts loading; progress is reported through IListInitStateListener.
     */
    void StartInitData();

    /**
     * The letters of the side index bar.
     */
    List<String> getIndexViewContent();

    /**
     * Index letter to its row position, not counting the top items.
     */
    HashMap<String, Integer> getIndexRegionMap();

    String getTitle();

    /**
     * Shown instead of an empty list; null to show the empty list.
     */
    Fragment getErrorPageFragment();

    /**
     * Whether search is wanted; the listener from getTextChangedLisner takes the search text.
     */
    boolean isNeedSearch();

    ButtonEditText.TextChangedListener getTextChangedLisner();
}
