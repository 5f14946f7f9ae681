/*
 * Serializable value for one recharge history entry; only Number decides whether two entries
 * match, while Price and Name are carried along.
 */
package com.taobao.wireless.tmpcharge.models;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One recharged QQ number or game account, kept in RecentNumberManager's QQ and game lists.
 */
public class ChargeHistory implements Serializable {
    /**
     * Must stay fixed: the history files hold serialized ChargeHistory lists.
     */
    private static final long serialVersionUID = 1L;
    public String             Number;
    public String             Price;
    public String             Name;

    /**
     * Only Number is compared, and two null Numbers match, as for phone records.
     */
    public boolean isSameRecent(ChargeHistory history) {
        // A null argument never matches, even when this Number is null too.
        return history != null && TextUtils.equals(history.Number, Number);
    }
}
