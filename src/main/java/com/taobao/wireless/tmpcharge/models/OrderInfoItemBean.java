/*
 * Holds one labelled row of order information: a title with one value, or with a second value when
 * two must be shown. The two-argument constructor sets the second value to null, so a null
 * getValue2 marks a one-value row unless a setter changed it.
 */
package com.taobao.wireless.tmpcharge.models;

import java.io.Serializable;

/**
 * 订单各item 的信息。
 */
public class OrderInfoItemBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 标签名称。
     */
    String             mTitle;
    /**
     * 订单信息。
     */
    String             mValue1;
    /**
     * 有时要展示两条信息。
     */
    String             mValue2;



    public OrderInfoItemBean(String mTitle, String mValue) {
        this.mTitle = mTitle;
        this.mValue1 = mValue;
        this.mValue2 = null;
    }

    public OrderInfoItemBean(String mTitle, String mValue1, String mValue2) {
        this.mTitle = mTitle;
        this.mValue1 = mValue1;
        this.mValue2 = mValue2;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getValue1() {
        return mValue1;
    }

    /**
     * Sets the first value only; mValue2 is left as it is.
     */
    public void setValue1(String mValue) {
        this.mValue1 = mValue;
    }

    public String getValue2() {
        return mValue2;
    }

    public void setValue2(String mValue) {
        this.mValue2 = mValue;
    }
}
