/*
 * Turns the server's order-creation response into the list of orders that were created, keeping a
 * failed order's description as the error message. The JSON constructor walks data.orderList and
 * keeps the items whose result is true. It marks the whole result available only when at least one
 * item was kept. clear resets that flag and nulls the list.
 */
package com.taobao.wireless.tmpcharge.models;

import com.taobao.wireless.tmpcharge.utils.JSONTools;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderResultInfo implements Serializable {
    public static final String  ORDER_RESULT_INFO_TAG_ORDERLIST = "orderList";
    public static final String  ORDER_RESULT_DATA_TAG_RESULT    = "result";
    public static final int     ORDER_RESULT_INFO_RESULT_CODE_SUCCESS = 0;
    public static final int     ORDER_RESULT_INFO_RESULT_CODE_FAIL = 1;
    public static final int ORDER_RESULT_INFO_RESULT_CODE_SESSION_EXPIRE = 2;
    /**
     * 订单生成是否成功的标识。有订单生成，mResult 就为 true；所有订单都失败，mResult 为false
     */
    private boolean             mResult;
    private String              mErrorMsg;
    private ArrayList<OrderResultItemInfoBean> mOrderResultList;

    public boolean isAvailable() {
        return mResult;
    }

    public OrderResultInfo() {
        mOrderResultList = new ArrayList<OrderResultItemInfoBean>();
    }

    /**
     * With a null response or no data object, the list stays null and isAvailable is false; an
     * empty or missing orderList leaves an empty list and no error message.
     */
    public OrderResultInfo(JSONObject response) {
        parseFromJson(response);
    }

    private void parseFromJson(JSONObject response) {
        if (response != null) {
            JSONObject data = JSONTools.getJsonObjValue(response, "data");

            if (data != null) {
                mOrderResultList = new ArrayList<OrderResultItemInfoBean>();

                JSONArray orderListArray = data.optJSONArray(ORDER_RESULT_INFO_TAG_ORDERLIST);
                if (orderListArray != null && orderListArray.length() >= 1) {
                    int size = orderListArray.length();
                    for (int i = 0; i < size; i++) {
                        OrderResultItemInfoBean tmp = new OrderResultItemInfoBean(orderListArray.optJSONObject(i));
                        if (tmp.getResult()) {
                            mOrderResultList.add(tmp);
                        } else {
                            // Each failure overwrites the message, so only the last failed item's
                            // desc remains: items ok, failed A, failed B give one kept order,
                            // available true, error B.
                            mErrorMsg = tmp.getDesc();
                        }
                    }
                } else {
                    return;
                }

                if (mOrderResultList.size() > 0) {
                    mResult = true;
                }
            }
        }
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public ArrayList<OrderResultItemInfoBean> getmOrderResultList() {
        return mOrderResultList;
    }

    /**
     * After clear, getmOrderResultList returns null rather than an empty list, so callers must
     * check for null before iterating.
     */
    public void clear() {
        mResult = false;
        if (mOrderResultList != null) {
            mOrderResultList.clear();
            mOrderResultList = null;
        }
    }
}
