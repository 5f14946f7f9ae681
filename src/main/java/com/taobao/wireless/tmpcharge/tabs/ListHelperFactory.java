/*
 * Maps a list type number to the IListHelper that serves it.
 */
package com.taobao.wireless.tmpcharge.tabs;

import android.content.Context;

import com.taobao.wireless.tmpcharge.tabs.mobile.PhoneNumberListHelper;

public class ListHelperFactory {
    /**
     * The contacts list of the mobile tab. It is also what IndexListActivity gets when its intent
     * names no type.
     */
    public static final int LIST_TYPE_PHONE_NUMBER = 0;

    /**
     * Returns null for an unknown type.
     */
    public static IListHelper getListHelperByType(Context context, IListInitStateListener listener, int type) {
        // Each call builds a new helper bound to the given context and listener; the phone-number
        // type is the only one known.
        if (type == LIST_TYPE_PHONE_NUMBER) {
            return new PhoneNumberListHelper(context, listener);
        }
        return null;
    }
}
