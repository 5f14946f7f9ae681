/*
 * Parses one SKU from JSON into its id, read from skuid, and one SkuItem per element of
 * skuPropertyList. parseResponse2Bean clears and reuses the list, so calling it again replaces the
 * items instead of appending, and null data leaves the bean unchanged. clear zeroes the id and
 * empties the list but keeps the list object.
 */
package com.taobao.wireless.tmpcharge.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sku {
    private long skuId;
    private List<SkuItem> propList;

    public Sku(JSONObject data) {
        parseResponse2Bean(data);
    }

    public Sku() {
    }

    public long getSkuId() {
        return skuId;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }

    public List<SkuItem> getPropList() {
        return propList;
    }

    public void setPropList(List<SkuItem> propList) {
        this.propList = propList;
    }

    public void parseResponse2Bean(JSONObject data) {
        if (data != null) {
            if (propList == null) {
                propList = new ArrayList<SkuItem>();
            }
            propList.clear();
            // optLong gives 0 when skuid is missing or not numeric, the same value clear sets.
            skuId = data.optLong("skuid");
            JSONArray sku = data.optJSONArray("skuPropertyList");
            if (sku != null) {
                for (int i = 0; i < sku.length(); i++) {
                    SkuItem skuItem = new SkuItem(sku.optJSONObject(i));
                    propList.add(skuItem);
                }
            }
        }
    }

    public void clear() {
        skuId = 0;
        if (propList != null) {
            propList.clear();
        }
    }

}
