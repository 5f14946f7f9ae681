/*
 * Holds the parsed quote for one number as two lists and answers reads from their first entries.
 * getFirstEcard and getFirstCat guard against a missing or empty list, and each public getter
 * reads one field through them. After clear, every getter returns null until new lists are set.
 */
package com.taobao.wireless.tmpcharge.models;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The quote for one number and face value: the parallel ecardList and catList of the response.
 * The getters read the first entry of each list and return null while a list is missing or empty.
 */
public class MobileItemBean {
    /**
     * "1" once a response has been parsed completely, null after clear().
     */
    private String mResult;
    /**
     * Stored as passed in, not copied, so a later change to the caller's list shows here too.
     */
    private ArrayList<MobileEcardItemBean> mMobileEcardBeanList;
    private ArrayList<MobileCatlistItemBean> mMobileCatItemBeanList;

    /**
     * Drops the lists and the result.
     */
    public void clear() {
        mResult = null;
        mMobileEcardBeanList = null;
        mMobileCatItemBeanList = null;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public ArrayList<MobileEcardItemBean> getMobileEcardBeanList() {
        return mMobileEcardBeanList;
    }

    public void setMobileEcardBeanList(ArrayList<MobileEcardItemBean> list) {
        this.mMobileEcardBeanList = list;
    }

    public ArrayList<MobileCatlistItemBean> getMobileCatItemBeanList() {
        return mMobileCatItemBeanList;
    }

    public void setMobileCatItemBeanList(ArrayList<MobileCatlistItemBean> list) {
        this.mMobileCatItemBeanList = list;
    }

    private MobileEcardItemBean getFirstEcard() {
        // Only index 0 is ever read; further entries are kept but ignored by every getter.
        if (mMobileEcardBeanList == null || mMobileEcardBeanList.size() <= 0) {
            return null;
        }
        return mMobileEcardBeanList.get(0);
    }

    private MobileCatlistItemBean getFirstCat() {
        if (mMobileCatItemBeanList == null || mMobileCatItemBeanList.size() <= 0) {
            return null;
        }
        return mMobileCatItemBeanList.get(0);
    }

    /**
     * The ecard's mobile, or the catList's when the ecard has none.
     */
    public String getMobileNumber() {
        MobileEcardItemBean eb = getFirstEcard();
        // An ecard mobile of "" or null counts as none. With an ecard mobile of "" and a catList
        // mobile of "A", "A" is returned; with both lists empty, the result is null.
        if (eb != null && !TextUtils.isEmpty(eb.getMobile())) {
            return eb.getMobile();
        }
        MobileCatlistItemBean cb = getFirstCat();
        return cb == null ? null : cb.getMobile();
    }

    public String getFacePrice() {
        MobileEcardItemBean eb = getFirstEcard();
        // Face price, item id, real price and activity text come only from the ecard list, so a
        // quote with only a catList entry gives null for all of them.
        return eb == null ? null : eb.getFacePrice();
    }

    public String getFaceItemID() {
        MobileEcardItemBean eb = getFirstEcard();
        return eb == null ? null : eb.getItemId();
    }

    /**
     * The price the user pays: the ecard's promotion price.
     */
    public String getRealPrice() {
        MobileEcardItemBean eb = getFirstEcard();
        return eb == null ? null : eb.getPromotionPrice();
    }

    /**
     * Operator name shown beside the price, e.g. a regional "...移动".
     */
    public String getShowCatName() {
        MobileCatlistItemBean cb = getFirstCat();
        return cb == null ? null : cb.getShowCatName();
    }

    public String getActivityDesc() {
        MobileEcardItemBean eb = getFirstEcard();
        return eb == null ? null : eb.getActivityDesc();
    }
}
