/*
 * Plain holder of one ecardList entry's strings. Prices stay as the text received, with no
 * parsing, and MobileItemBean reads only the first entry.
 */
package com.taobao.wireless.tmpcharge.models;

/**
 * One entry of the quote's ecardList: the item offered for the number and face value.
 */
public class MobileEcardItemBean {
    private String mFacePrice;
    /**
     * Returned by MobileItemBean.getFaceItemID.
     */
    private String mItemId;
    private String mItemName;
    /**
     * Preferred by MobileItemBean.getMobileNumber when not empty; otherwise the catList entry's
     * mobile is used.
     */
    private String mMobile;
    /**
     * Read by MobileItemBean.getRealPrice as the price the user pays, in place of mFacePrice.
     */
    private String mPromotionPrice;
    private String mResult;
    private String mSeller;
    /**
     * Returned as is by MobileItemBean.getActivityDesc.
     */
    private String mActivityDesc;

    public String getFacePrice() {
        return mFacePrice;
    }

    public void setFacePrice(String facePrice) {
        this.mFacePrice = facePrice;
    }

    public String getItemId() {
        return mItemId;
    }

    public void setItemId(String itemId) {
        this.mItemId = itemId;
    }

    public String getItemName() {
        return mItemName;
    }

    public void setItemName(String itemName) {
        this.mItemName = itemName;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mobile) {
        this.mMobile = mobile;
    }

    public String getPromotionPrice() {
        return mPromotionPrice;
    }

    public void setPromotionPrice(String promotionPrice) {
        this.mPromotionPrice = promotionPrice;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public String getSeller() {
        return mSeller;
    }

    public void setSeller(String seller) {
        this.mSeller = seller;
    }

    public String getActivityDesc() {
        return mActivityDesc;
    }

    public void setActivityDesc(String activityDesc) {
        this.mActivityDesc = activityDesc;
    }
}
