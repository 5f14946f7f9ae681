/*
 * Keeps the raw JSON of one entry as given, with no parsing and no copy.
 */
package com.taobao.wireless.tmpcharge.models;

import org.json.JSONObject;

/**
 * One entry of a Sku's skuPropertyList. The entry may be null.
 */
public class SkuItem {
    private JSONObject mData;

    public SkuItem(JSONObject data) {
        mData = data;
    }
}
