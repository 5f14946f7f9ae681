/*
 * Holds a map from integer index to price tag string together with a unit string; the
 * package-private constructor stores both through the public setters, and the getter returns the
 * stored map itself.
 */
package com.taobao.wireless.tmpcharge.tabs.mobile;

import java.util.HashMap;

public class PriceOptionInfo {

    private String mUnit;
    private HashMap<Integer, String> mPriceTagIndexMap;

    PriceOptionInfo(HashMap<Integer, String> priceMap, String unit) {
        setPriceTagIndexMap(priceMap);
        setUnit(unit);
    }

    public String getUnit() {
        return mUnit;
    }

    public void setUnit(String mUnit) {
        this.mUnit = mUnit;
    }

    public HashMap<Integer, String> getPriceTagIndexMap() {
        return mPriceTagIndexMap;
    }

    public void setPriceTagIndexMap(HashMap<Integer, String> mPriceTagIndexMap) {
        this.mPriceTagIndexMap = mPriceTagIndexMap;
    }
}
