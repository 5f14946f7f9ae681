/*
 * Stand-in for the app's HTTP gateway, whose real server can't be had here. It is a small working
 * server on a loopback port that answers every API the app sends (see NetServiceProvider and
 * UserAccount) from its own tables: a sign-in service with a user table, a price table for mobile
 * top-up, orders and the Alipay-bound numbers. It checks each request's appKey and sign the way
 * UserAccount.getSign makes them.
 *
 * Users (nick / password):
 *   tester_bound / bound123   userId 20001, Alipay-bound mobile 13912345678
 *   tester_plain / plain123   userId 20002, no Alipay-bound number
 *
 * APIs (form field "api", "data" is JSON):
 *   com.taobao.client.sys.getAppToken  {key}  -> {token, pubKey: "modulus\nexponent"}
 *   com.taobao.client.sys.login        {username, password (RSA, hex), token, ...}
 *                                      -> {sid, topSession, nick, userId, ecode, token}
 *   com.taobao.client.sys.autoLogin    {token (the login's token)} -> same data, a new session
 *   com.taobao.client.sys.checkcode    {checkCodeId} -> {checkCodeId, checkCodeUrl}
 *   charge.sys.getTimestamp            {} -> {t: milliseconds}
 *   charge.ecard.query                 {param: "number,facePrice,userId"} -> {result, catList, ecardList}
 *   charge.order.create                {sid, account, facePrice, itemId, type}, signed with the
 *                                      session's ecode -> {orderList}
 *   charge.alipay.queryMobile          {sid} -> {result: 1, mobile} or {result: 0}
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taobao.wireless.tmpcharge.account.UserAccount;
import com.taobao.wireless.tmpcharge.net.BizResponse;
import com.taobao.wireless.tmpcharge.net.HttpConnector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

public class Gateway implements HttpHandler {
	/** The one registered app: appKey and its secret. */
	private static final String APP_KEY = "20130801";
	private static final String APP_SECRET = "4b7d2e91c05a3f68d1e2a9b0c7f4e316";

	/** nick, password, userId, Alipay-bound mobile (null: none). */
	private static final String[][] USERS = {
			{ "tester_bound", "bound123", "20001", "13912345678" },
			{ "tester_plain", "plain123", "20002", null },
	};

	/** Operator, its number prefixes, and the share of the face value it sells at. */
	private static final String[][] OPERATORS = {
			{ "中国移动", "134 135 136 137 138 139 147 150 151 152 157 158 159 178 182 183 184 187 188 198", "0.998" },
			{ "中国联通", "130 131 132 145 155 156 166 175 176 185 186", "0.995" },
			{ "中国电信", "133 149 153 173 177 180 181 189 199", "0.990" },
	};
	private static final int[] FACE_PRICES = { 10, 20, 30, 50, 100, 200 };
	private static final String SELLER = "话费充值店";

	private static HttpServer sServer;
	private static int sPort = -1;

	private final SecureRandom mRandom = new SecureRandom();
	/** app token -> {modulus, private exponent} of the key handed out with it */
	private final Map<String, BigInteger[]> mAppTokens = new ConcurrentHashMap<String, BigInteger[]>();
	/** sid -> {nick, userId, ecode} */
	private final Map<String, String[]> mSessions = new ConcurrentHashMap<String, String[]>();
	/** login token -> nick */
	private final Map<String, String> mLoginTokens = new ConcurrentHashMap<String, String>();
	private final AtomicLong mOrderSeq = new AtomicLong(100000000L);

	/**
	 * Serves on 127.0.0.1:port until the JVM ends. When the port is already bound (an earlier
	 * call, maybe from another class loader, serves there) it returns quietly.
	 */
	public static synchronized void start(int port) throws IOException {
		sPort = port;
		if (sServer != null) {
			return;
		}
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/", new Gateway());
		server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "gateway");
				t.setDaemon(true);
				return t;
			}
		}));
		server.start();
		sServer = server;
	}

	/**
	 * For tests: signs in through the serving gateway as the app does (getAppToken, RSA-encrypted
	 * password, login) and returns the login's data (sid, topSession, nick, userId, ecode, token),
	 * or null on bad credentials. start must have been called in this class loader.
	 */
	public static JSONObject signIn(String nick, String password) {
		try {
			String url = "http://127.0.0.1:" + sPort + "/gw";
			JSONObject token = post(url, "com.taobao.client.sys.getAppToken", obj("key", nick));
			JSONObject tokenData = token.getJSONObject("data");
			String[] key = tokenData.getString("pubKey").split("\n");
			RSAPublicKey pubKey = (RSAPublicKey) java.security.KeyFactory.getInstance("RSA")
					.generatePublic(new java.security.spec.RSAPublicKeySpec(
							new BigInteger(key[0]), new BigInteger(key[1])));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);
			String encrypted = new String(UserAccount.encodeHex(cipher.doFinal(password.getBytes("UTF-8"))));
			JSONObject login = post(url, "com.taobao.client.sys.login", obj("username", nick,
					"password", encrypted, "token", tokenData.getString("token")));
			if (!login.getJSONArray("ret").getString(0).contains("SUCCESS")) {
				return null;
			}
			return login.getJSONObject("data");
		} catch (Exception e) {
			throw new IllegalStateException("signIn failed", e);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] answer;
		int status = 200;
		try {
			Map<String, String> form = parseForm(new String(HttpConnector.readAll(exchange.getRequestBody()), "UTF-8"));
			answer = dispatch(form, exchange.getRequestHeaders().getFirst("Host")).toString()
					.getBytes("UTF-8");
		} catch (Exception e) {
			status = 500;
			answer = String.valueOf(e).getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(status, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private JSONObject dispatch(Map<String, String> form, String host) throws Exception {
		String api = form.get("api");
		if (!APP_KEY.equals(form.get("appKey"))) {
			return answer(null, "FAIL_SYS_APPKEY_ERROR::未注册的应用");
		}
		JSONObject data;
		try {
			data = new JSONObject(form.containsKey("data") ? form.get("data") : "{}");
		} catch (JSONException e) {
			return answer(null, "FAIL_SYS_PARAM_ERROR::参数错误");
		}
		String[] session = mSessions.get(data.optString("sid"));
		String ecode = null;
		if ("charge.order.create".equals(api)) {
			if (session == null) {
				return answer(null, "ERR_SID_INVALID::登录已失效，请重新登录");
			}
			ecode = session[2];
		}
		String sign = sign(ecode, form.get("api"), form.get("v"), form.get("imei"), form.get("imsi"),
				form.get("data"), form.get("t"));
		if (!sign.equals(form.get("sign"))) {
			return answer(null, "FAIL_SYS_SIGN_ERROR::签名错误");
		}

		if ("com.taobao.client.sys.getAppToken".equals(api)) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			KeyPair pair = generator.generateKeyPair();
			RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
			String token = newId();
			mAppTokens.put(token, new BigInteger[] { pub.getModulus(),
					((RSAPrivateKey) pair.getPrivate()).getPrivateExponent() });
			return answer(obj("token", token, "pubKey", pub.getModulus() + "\n" + pub.getPublicExponent()),
					"SUCCESS::调用成功");
		} else if ("com.taobao.client.sys.login".equals(api)) {
			// An app token serves one login.
			BigInteger[] key = mAppTokens.remove(data.optString("token"));
			if (key == null) {
				return answer(null, "FAIL::登录失败", "ERROR_TOKEN_INVALID::请重新登录");
			}
			String[] user = findUser(data.optString("username"));
			if (user == null) {
				return answer(null, "FAIL::登录失败", "USER_NOT_FOUND::该账户名不存在");
			}
			if (!user[1].equals(decrypt(key, data.optString("password")))) {
				return answer(null, "FAIL::登录失败", "ERROR_PASSWORD_NOT_MATCH::您输入的密码和账户名不匹配");
			}
			String loginToken = newId();
			mLoginTokens.put(loginToken, user[0]);
			return answer(openSession(user, loginToken), "SUCCESS::登录成功");
		} else if ("com.taobao.client.sys.autoLogin".equals(api)) {
			String nick = mLoginTokens.get(data.optString("token"));
			if (nick == null) {
				return answer(null, "INVALID_TOKEN::登录凭证已失效");
			}
			return answer(openSession(findUser(nick), data.optString("token")), "SUCCESS::登录成功");
		} else if ("com.taobao.client.sys.checkcode".equals(api)) {
			String id = newId();
			return answer(obj("checkCodeId", id, "checkCodeUrl", "http://" + host + "/checkcode/" + id + ".png"),
					"SUCCESS::调用成功");
		} else if ("charge.sys.getTimestamp".equals(api)) {
			return answer(obj("t", String.valueOf(System.currentTimeMillis())), "SUCCESS::调用成功");
		} else if ("charge.ecard.query".equals(api)) {
			String[] param = data.optString("param").split(",", -1);
			if (param.length < 2) {
				return answer(obj("result", "0"), "SUCCESS::调用成功");
			}
			String[] quote = quote(param[0], param[1]);
			JSONObject cat = obj("areaname", quote[6], "catName", quote[5], "mobile", param[0],
					"result", quote[0] != null ? "true" : "false", "showCatname", quote[0]);
			JSONObject ecard = obj("facePrice", param[1], "itemId", quote[1], "itemName", quote[2],
					"mobile", param[0], "promotionPrice", quote[3],
					"result", quote[1] != null ? "true" : "false", "seller", quote[1] != null ? SELLER : null,
					"czActivityDesc", quote[4]);
			JSONObject result = obj("result", "1");
			result.put("catList", new JSONArray().put(cat));
			result.put("ecardList", new JSONArray().put(ecard));
			return answer(result, "SUCCESS::调用成功");
		} else if ("charge.order.create".equals(api)) {
			String account = data.optString("account");
			String facePrice = data.optString("facePrice");
			String[] quote = quote(account, facePrice);
			JSONObject entry;
			if (!"mobile".equals(data.optString("type"))) {
				entry = obj("result", false, "desc", "暂不支持该类充值");
			} else if (quote[1] == null) {
				entry = obj("result", false, "desc", "该号码或面值暂不支持充值");
			} else if (!quote[1].equals(data.optString("itemId"))) {
				entry = obj("result", false, "desc", "商品与充值号码不符");
			} else {
				long orderId = mOrderSeq.incrementAndGet();
				entry = obj("result", true, "orderId", String.valueOf(orderId),
						"payOrderId", "2" + orderId, "facePrice", facePrice, "account", account,
						"itemId", quote[1], "tbprice", quote[3]);
			}
			JSONObject result = new JSONObject();
			result.put("orderList", new JSONArray().put(entry));
			return answer(result, "SUCCESS::调用成功");
		} else if ("charge.alipay.queryMobile".equals(api)) {
			String[] user = session != null ? findUser(session[0]) : null;
			if (user == null || user[3] == null) {
				return answer(obj("result", 0), "SUCCESS::调用成功");
			}
			return answer(obj("result", 1, "mobile", user[3]), "SUCCESS::调用成功");
		}
		return answer(null, "FAIL_SYS_API_NOT_FOUND::没有该接口");
	}

	private JSONObject openSession(String[] user, String loginToken) throws JSONException {
		String sid = newId();
		String ecode = newId();
		mSessions.put(sid, new String[] { user[0], user[2], ecode });
		return obj("sid", sid, "topSession", newId(), "nick", user[0], "userId", user[2],
				"ecode", ecode, "token", loginToken);
	}

	/**
	 * The price of a mobile top-up: {operator, itemId, itemName, promotionPrice, activity text,
	 * catName, areaname}. operator is null for a number that is not served, itemId and the item
	 * fields are null for a face value that is not sold.
	 */
	private static String[] quote(String number, String facePrice) {
		String[] quote = new String[7];
		if (number == null || !number.matches("1[0-9]{10}")) {
			return quote;
		}
		for (int i = 0; i < OPERATORS.length; i++) {
			if ((" " + OPERATORS[i][1] + " ").contains(" " + number.substring(0, 3) + " ")) {
				quote[0] = OPERATORS[i][0];
				quote[5] = OPERATORS[i][0] + "话费充值";
				quote[6] = "全国";
				for (int face : FACE_PRICES) {
					if (String.valueOf(face).equals(facePrice)) {
						BigDecimal price = new BigDecimal(face).multiply(new BigDecimal(OPERATORS[i][2]))
								.setScale(2, RoundingMode.HALF_UP);
						quote[1] = String.valueOf((i + 1) * 100000 + face);
						quote[2] = OPERATORS[i][0] + face + "元话费";
						quote[3] = price.toPlainString();
						quote[4] = "立省" + new BigDecimal(face).subtract(price).toPlainString() + "元";
					}
				}
			}
		}
		return quote;
	}

	private static String[] findUser(String nick) {
		for (String[] user : USERS) {
			if (user[0].equals(nick)) {
				return user;
			}
		}
		return null;
	}

	/**
	 * Decrypts the hex text block by block (one modulus length each). A block may carry PKCS#1
	 * padding or none (Android's "RSA" cipher pads nothing). Returns null when it does not decrypt.
	 */
	private static String decrypt(BigInteger[] key, String hex) throws IOException {
		int k = (key[0].bitLength() + 7) / 8;
		if (hex.length() == 0 || hex.length() % (2 * k) != 0 || !hex.matches("[0-9a-fA-F]+")) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < hex.length(); i += 2 * k) {
			byte[] value = new BigInteger(hex.substring(i, i + 2 * k), 16).modPow(key[1], key[0]).toByteArray();
			byte[] block = new byte[k];
			int len = Math.min(k, value.length);
			System.arraycopy(value, value.length - len, block, k - len, len);
			int start = 0;
			if (block[0] == 0 && block[1] == 2) {
				start = 2;
				while (start < k && block[start] != 0) {
					start++;
				}
				if (start == k) {
					return null;
				}
				start++;
			} else {
				while (start < k && block[start] == 0) {
					start++;
				}
			}
			out.write(block, start, k - start);
		}
		return out.toString("UTF-8");
	}

	/** The sign that UserAccount.getSign makes for the app's appKey and secret. */
	private static String sign(String ecode, String api, String v, String imei, String imsi,
			String data, String t) {
		return UserAccount.getSign(APP_KEY, APP_SECRET, api, v, imei, imsi, data, t, ecode);
	}

	private String newId() {
		return new BigInteger(64, mRandom).toString(16);
	}

	private static JSONObject answer(JSONObject data, String... ret) throws JSONException {
		JSONArray retArray = new JSONArray();
		for (String r : ret) {
			retArray.put(r);
		}
		JSONObject answer = new JSONObject();
		answer.put("ret", retArray);
		answer.put("data", data != null ? data : new JSONObject());
		return answer;
	}

	private static JSONObject obj(Object... keyValues) throws JSONException {
		JSONObject obj = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			obj.put((String) keyValues[i], keyValues[i + 1]);
		}
		return obj;
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	/** Posts one API call as the app's form does and returns the answer. */
	private static JSONObject post(String url, String api, JSONObject data) throws Exception {
		String v = "v2";
		String t = String.valueOf(System.currentTimeMillis() / 1000);
		String body = "api=" + api + "&v=" + v + "&data=" + URLEncoder.encode(data.toString(), "UTF-8")
				+ "&imei=0&imsi=0&appKey=" + APP_KEY + "&t=" + t
				+ "&sign=" + sign(null, api, v, "0", "0", data.toString(), t);
		return BizResponse.in2Json(HttpConnector.instance.doPost(url, body, null));
	}
}
