/*
 * Holds one entry of the order result list: whether that order was created and, depending on that,
 * either the failure reason or the order ids, prices, account and item id. The JSON constructor
 * fills the fields from the keys named by the constants. The no-argument constructor leaves the
 * strings null and the result false, for filling through setters.
 */
package com.taobao.wireless.tmpcharge.models;

import java.io.Serializable;

import org.json.JSONObject;

public class OrderResultItemInfoBean implements Serializable {
    public static final String      ORDER_RESULT_ITEM_TAG_FP       = "facePrice";           // 面值。
    public static final String      ORDER_RESULT_ITEM_TAG_TBPRICE  = "tbprice";             // 分销平台价。
    public static final String      ORDER_RESULT_ITEM_TAG_ORDERID  = "orderId";             // 淘宝订单id
    public static final String      ORDER_RESULT_ITEM_TAG_ACCOUNT  = "account";              // 手机号
    public static final String      ORDER_RESULT_ITEM_TAG_RESULT   = "result";              // 订单生成成功与否
    public static final String      ORDER_RESULT_ITEM_TAG_ITEMID   = "itemId";                // 面值对应的itemid
    public static final String      ORDER_RESULT_ITEM_TAG_PAYORDERID = "payOrderId";        // 去淘宝付款成功页的形参payOrderId 的值
    public static final String      ORDER_RESULT_ITEM_TAG_DESC =    "desc";                 // 失败的原因
    /**
     * Starts false, so a bean parsed from null JSON, or from JSON without a result key, reads as a
     * failed order.
     */
    private boolean                 mResult        = false;
    private String                  mPayOrderId;
    private String                  mOrderId;
    private String                  mFacePrice;
    private String                  mTbPrice;
    private String                  mAccount;
    private String                  mItemId;
    private String                  mDesc;

    public OrderResultItemInfoBean() {

    }

    public OrderResultItemInfoBean(JSONObject data) {
        parseFormJson(data);
    }

    /**
     * The branches are exclusive: a failed item gets only mDesc and keeps every other string null,
     * while a successful item gets all the others and keeps mDesc null.
     */
    private void parseFormJson(JSONObject data) {
        if (data != null) {
            mResult = data.optBoolean(ORDER_RESULT_ITEM_TAG_RESULT);
            if (!mResult) {
                mDesc = data.optString(ORDER_RESULT_ITEM_TAG_DESC);
            } else {
                // optString returns an empty string for a missing key, so on success these fields
                // are empty rather than null when the server omits them.
                mFacePrice = data.optString(ORDER_RESULT_ITEM_TAG_FP);
                mAccount = data.optString(ORDER_RESULT_ITEM_TAG_ACCOUNT);
                mItemId = data.optString(ORDER_RESULT_ITEM_TAG_ITEMID);
                mOrderId = data.optString(ORDER_RESULT_ITEM_TAG_ORDERID);
                mPayOrderId = data.optString(ORDER_RESULT_ITEM_TAG_PAYORDERID);
                mTbPrice = data.optString(ORDER_RESULT_ITEM_TAG_TBPRICE);
            }
        }
    }

    public String getFacePrice() {
        return mFacePrice;
    }

    public void setFacePrice(String mFacePrice) {
        this.mFacePrice = mFacePrice;
    }

    public String getItemId() {
        return mItemId;
    }

    public void setItemId(String mItemId) {
        this.mItemId = mItemId;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String mAccount) {
        this.mAccount = mAccount;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    public String getPayOrderId() {
        return mPayOrderId;
    }

    public void setPayOrderId(String mPayOrderId) {
        this.mPayOrderId = mPayOrderId;
    }

    public String getTbPrice() {
        return mTbPrice;
    }

    public void setTbPrice(String mtbPrice) {
        this.mTbPrice = mtbPrice;
    }

    /**
     * Read by OrderResultInfo to decide whether this item is kept in the created-orders list or
     * instead supplies the error message.
     */
    public boolean getResult() {
        return mResult;
    }

    public void setResult(boolean mResult) {
        this.mResult = mResult;
    }

    /**
     * There is no setter for the description; it is set only while parsing a failed item.
     */
    public String getDesc() {
        return mDesc;
    }

}
