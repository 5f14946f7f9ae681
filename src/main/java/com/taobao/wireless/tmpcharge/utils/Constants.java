/*
 * Shared constants: timeouts in milliseconds, tag keys for passing order data between screens,
 * integer and string charge-type codes, banner and payment URL templates, number length limits,
 * and the markers checkJsonIsAvailable looks for in an API reply.
 */
package com.taobao.wireless.tmpcharge.utils;

public class Constants {

    /**
     * Ten seconds, in milliseconds.
     */
    public static final int SOCKET_TIMEOUT = 10 * 1000;

    public static final String ORDER_LIST_DATA_TAG = "order_list_data_tag";
    public static final String ORDER_HISTORY_INFO_TAG = "order_history_info_tag";
    public static final String ORDER_API_PARAMS_TAG = "order_api_params_tag";
    public static final String ORDER_REAL_PRICE_TAG = "order_real_price_tag";
    public static final String ORDER_TRANSACTION_NUMBER = "order_transaction";

    public static final String ORDER_CHARGE_TYPE_TAG = "order_charge_type_tag";
    /**
     * Integer codes 1 to 3 stored under ORDER_CHARGE_TYPE_TAG to tell mobile, QQ and game charges
     * apart.
     */
    public static final int ORDER_CHARGE_TYPE_MOBILE = 0x1;
    public static final int ORDER_CHARGE_TYPE_QQ = 0x2;
    public static final int ORDER_CHARGE_TYPE_GAME = 0x3;

    public static final String BANNER_URL_MOBILE = "http://m.taobao.com/channel/act/sale/tmallb1.html";
    public static final String BANNER_URL_QQ = "http://m.taobao.com/channel/act/sale/android-qq.html";
    public static final String BANNER_URL_GAME = "http://m.taobao.com/channel/act/sale/android-game.html";

    public static final String CHARGE_ORDER_TYPE_TAG_MOBILE = "mobile";
    public static final String CHARGE_ORDER_TYPE_TAG_QQ = "qq";
    public static final String CHARGE_ORDER_TYPE_TAG_GAME = "game";
    /**
     * Format templates whose %s slots are filled in order: the single-payment templates take trade
     * number, pay order id and sid, and the batch template takes trade numbers and sid.
     */
    public static String ALIPAY_SINGLE_URL = "https://mali.alipay.com/w/trade_pay.do?alipay_trade_no=%s&pay_order_id=%s&sid=%s&iwRet=true";
    public static String ALIPAY_MULTI_URL = "https://mali.alipay.com/batch_payment.do?trade_nos=%s&tradeType=batch&sid=%s&iwRet=true&refer=tbc";
    public static String ALIPAY_SINGLE_URL_TEST = "https://mali.stable.alipay.net/w/trade_pay.do?alipay_trade_no=%s&pay_order_id=%s&sid=%s&iwRet=true";

    public static String DEVICE_ID;
    /**
     * getTrimedMobileNumber keeps this many trailing digits.
     */
    public static final int PHONE_NUMBER_LEN = 11;
    public static final int QQ_NUMBER_LEN_MIN = 5;
    /**
     * Five seconds, in milliseconds.
     */
    public static final int PROGRESS_DIALOG_DURATION_PLUS = 5 * 1000;

    /**
     * Matched as a substring of the "ret" array's JSON text, while MTOP_API_DATA_RESULT_OK must
     * equal data.result exactly.
     */
    public static final String MTOP_API_SUCCESS = "SUCCESS";
    public static final String MTOP_API_RESULT_TAG = "ret";
    public static final String MTOP_API_DATA_RESULT_OK = "1";

}
