/*
 * Builds and signs gateway calls. Each public API method fills a data object and passes it to
 * sendRequest. sendRequest adds the device ids, the app key and the adjusted time, signs them all
 * with UserAccount.getSign, and posts the form through AsyncHttpHelperImpl to the caller's
 * INetReponse.
 */
package com.taobao.wireless.tmpcharge.net;

import com.taobao.wireless.tmpcharge.account.UserAccount;
import com.taobao.wireless.tmpcharge.asynchttp.impl.AsyncHttpHelperImpl;
import com.taobao.wireless.tmpcharge.utils.ChargeUtils;
import com.taobao.wireless.tmpcharge.utils.ClientInfo;
import com.taobao.wireless.tmpcharge.utils.JSONTools;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The gateway's address, the app's credentials for it, and the gateway APIs that the screens call.
 * Each API is posted to server_url as the form that UserAccount sends (api, v, data, imei, imsi,
 * appKey, t, sign) and answered as {"ret":["SUCCESS::..."],"data":{...}} through the INetReponse.
 */
public class NetServiceProvider {
	/**
	 * Sent as the appKey field and also passed into the sign, together with appSecret.
	 */
	public static final String appKey = "20130801";
	public static final String appSecret = "4b37b439190d37083bc9537fb26e8510";

	/**
	 * Taken from the system property "charge.server_url"; the default is a gateway on this machine.
	 */
	public static String server_url = System.getProperty("charge.server_url",
			"http://127.0.0.1:18391/gw");

	public static final String DEFAULT_TTID = "charge_standalone";
	/**
	 * The channel id sent to SSO and statistics, fixed when this class is first used.
	 */
	public static String ttid = ChargeUtils.getTtid();

	/**
	 * API names, sent in the api field; each name also goes into the sign.
	 */
	private static final String API_GET_TIMESTAMP = "charge.sys.getTimestamp";
	private static final String API_QUERY_ECARD = "charge.ecard.query";
	private static final String API_CREATE_ORDER = "charge.order.create";
	private static final String API_QUERY_ALIPAY_MOBILE = "charge.alipay.queryMobile";
	private static final String version = "1.0";

	/**
	 * Answers data.t, the server time in milliseconds.
	 */
	public static void getTimestamp(INetReponse response) {
		sendRequest(API_GET_TIMESTAMP, new JSONObject(), null, response);
	}

	/**
	 * @param param "number,facePrice,userId"
	 */
	public static void queryEcard(String param, INetReponse response) {
		JSONObject data = new JSONObject();
		JSONTools.put(data, "param", param);
		sendRequest(API_QUERY_ECARD, data, null, response);
	}

	/**
	 * Sends the order fields in data together with the session sid, signed with ecode.
	 */
	public static void createOrder(String ecode, String sid, JSONObject data, INetReponse response) {
		// Adds sid to the caller's own data object, so the caller sees it afterwards. ecode goes
		// into the sign only for this API; the others pass null.
		JSONTools.put(data, "sid", sid);
		sendRequest(API_CREATE_ORDER, data, ecode, response);
	}

	/**
	 * Asks for the mobile number bound to the signed-in user's Alipay account.
	 */
	public static void queryAliPayPhoneNumber(INetReponse response) {
		JSONObject data = new JSONObject();
		// SESSION_ID is read at call time, so the query sends whatever the account holds at that
		// moment.
		JSONTools.put(data, "sid", UserAccount.getInstance().SESSION_ID);
		sendRequest(API_QUERY_ALIPAY_MOBILE, data, null, response);
	}

	private static void sendRequest(String api, JSONObject data, String ecode,
			INetReponse response) {
		// When ClientInfo has no value, a fixed string is sent and signed instead.
		String imei = ClientInfo.CLIENT_IMEI != null ? ClientInfo.CLIENT_IMEI : "13579";
		String imsi = ClientInfo.CLIENT_IMSI != null ? ClientInfo.CLIENT_IMSI : "24680";
		// In seconds, moved by the offset that the app took from the server's time.
		String t = String.valueOf(System.currentTimeMillis() / 1000 + ClientInfo.SERVER_TIME_OFFSET);
		// Serialized once, so the signed text and the sent text are the same string.
		String dataString = data.toString();

		Map<String, String> params = new HashMap<String, String>();
		params.put("api", api);
		params.put("v", version);
		params.put("data", dataString);
		params.put("imei", imei);
		params.put("imsi", imsi);
		params.put("appKey", appKey);
		params.put("t", t);
		params.put("sign", UserAccount.getSign(appKey, appSecret, api, version, imei, imsi,
				dataString, t, ecode));
		AsyncHttpHelperImpl.getInstance().sendPostRequest(server_url, params, response);
	}
}
