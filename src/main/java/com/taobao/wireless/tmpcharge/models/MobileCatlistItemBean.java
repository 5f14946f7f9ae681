/*
 * Plain holder of one catList entry's strings, set and read through getters and setters with no
 * checks or parsing.
 */
package com.taobao.wireless.tmpcharge.models;

/**
 * One entry of the quote's catList: the operator and area of the number. result is the string
 * "true" when the number can be recharged.
 */
public class MobileCatlistItemBean {
    private String mAreaName;
    private String mCatName;
    /**
     * MobileItemBean.getMobileNumber falls back to this when the first ecard has no mobile.
     */
    private String mMobile;
    private String mResult;
    /**
     * Read through MobileItemBean.getShowCatName as the operator name that is shown.
     */
    private String mShowCatName;

    public String getAreaName() {
        return mAreaName;
    }

    public void setAreaName(String areaName) {
        this.mAreaName = areaName;
    }

    public String getCatName() {
        return mCatName;
    }

    public void setCatName(String catName) {
        this.mCatName = catName;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mobile) {
        this.mMobile = mobile;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public String getShowCatName() {
        return mShowCatName;
    }

    public void setShowCatName(String showCatName) {
        this.mShowCatName = showCatName;
    }
}
