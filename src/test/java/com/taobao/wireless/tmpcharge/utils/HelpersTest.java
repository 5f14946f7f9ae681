/*
 * Exercises the app's small helpers under Robolectric, checking each against fixed inputs with
 * known answers: string, hex, MD5 and JSON utilities, static client info, model parsing, logging,
 * two login views and the binary HTTP handler's failure path. Several checks read static fields
 * that an earlier call fills, such as CLIENT_SOURCE after getClientSource and CLIENT_CITY_NAME
 * after setClientCity, so each read must follow its call. ShadowLog and TBS.EVENTS are
 * process-wide records, so each is cleared just before the calls whose output is counted. The only
 * wait is for the soft keyboard, where the main looper is advanced before the check.
 */
package com.taobao.wireless.tmpcharge.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.taobao.atlas.log.LoggerFactory;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.taobao.statistic.TBS;
import com.taobao.wireless.tmpcharge.AppTestBase;
import com.taobao.wireless.tmpcharge.account.LoginBackButtonView;
import com.taobao.wireless.tmpcharge.account.LoginEditTextView;
import com.taobao.wireless.tmpcharge.asynchttp.impl.AsyncBinaryHttpResponseHandlerImpl;
import com.taobao.wireless.tmpcharge.models.OrderResultInfo;
import com.taobao.wireless.tmpcharge.models.Sku;
import com.taobao.wireless.tmpcharge.net.AbstractNetReponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class HelpersTest extends AppTestBase {

    /**
     * All groups share one method, so the first failing assertion stops every later group from
     * running.
     */
    @Test
    public void helpersDoWhatTheySay() throws Exception {
        // ChargeUtils
        assertTrue(ChargeUtils.isMobileNumber("+86 138-0000-0000"));
        // A fixed-line number with an area code must be rejected, while the +86 number above
        // passes despite its spaces and dashes.
        assertFalse(ChargeUtils.isMobileNumber("010-12345678"));
        // Expected to drop spaces, dashes and the leading 86 country code, even without a plus
        // sign, leaving the 11-digit number.
        assertEquals("13800000000", ChargeUtils.getTrimedMobileNumber("86 138-0000-0000"));
        // Both filters are expected to keep digits only: from "a1-b2" the letters and the dash go,
        // leaving "12".
        assertEquals("12", ChargeUtils.filterNumberString("a1-b2"));
        assertEquals("12", ChargeUtils.numberFilter("a1-b2"));
        // The expected value is the lowercase, 32-character hex MD5 of "abc", so the case and
        // width of the output are checked too.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ChargeUtils.md5("abc"));
        // Two hex characters per byte: 41 gives 'A' and 42 gives 'B'.
        assertEquals("AB", ChargeUtils.hexToString("4142"));
        assertArrayEquals("xyz".getBytes(), ChargeUtils.convertStreamToByte(new ByteArrayInputStream("xyz".getBytes())));
        // The expected string is "m", then PLUGIN_TTID_SPLITOR, then the version, so this passes
        // only while that separator is "[]".
        assertEquals("m[]charge_1.0", ChargeUtils.buildPluginTtid("m", "charge_1.0", ChargeUtils.PLUGIN_TTID_SPLITOR));
        // The two objects differ only in the ret entry's prefix before "::", so SUCCESS versus
        // FAIL alone decides availability here.
        assertTrue(ChargeUtils.checkJsonIsAvailable(new JSONObject("{ret:['SUCCESS::ok'],data:{result:'1'}}")));
        assertFalse(ChargeUtils.checkJsonIsAvailable(new JSONObject("{ret:['FAIL::no'],data:{result:'1'}}")));
        // Called only for its side effect: it fills the static CLIENT_SOURCE read next, which with
        // the test application is expected to be "default".
        ChargeUtils.getClientSource(RuntimeEnvironment.getApplication());
        assertEquals("default", ChargeUtils.CLIENT_SOURCE);

        // JSONTools
        JSONArray array = JSONTools.parserJsonArray("[{name:'a', sub:{k:1}}]");
        // Index 1 is past the end of the one-element array and is expected to give null, not an
        // exception.
        assertEquals("a", JSONTools.getStringFieldFromArray(array, 0, "name"));
        assertNull(JSONTools.getStringFieldFromArray(array, 1, "name"));
        // getObjectFieldFromArray returns a plain Object, so the cast is needed to read the nested
        // k.
        assertEquals(1, ((JSONObject) JSONTools.getObjectFieldFromArray(array, 0, "sub")).optInt("k"));
        assertArrayEquals(new String[] {"k"}, JSONTools.getJsonKeys(JSONTools.parserJsonObject("{k:1}")));
        // Malformed text is expected to give null rather than a thrown JSONException, so callers
        // must test for null.
        assertNull(JSONTools.parserJsonObject("{broken"));
        // A missing key returns the given default; the delta of 0 demands exactly 2.5.
        assertEquals(2.5, JSONTools.getDoubleValue(new JSONObject(), "p", 2.5), 0);

        // ClientInfo, filled at application start
        assertEquals("1.0.0", ClientInfo.CLIENT_VERSION);
        // No call in this test sets these three, so they must already hold their values when the
        // test starts.
        assertEquals("com.taobao.wireless.tmpcharge", ClientInfo.CLIENT_APP_NAME);
        assertEquals("123451234567890", ClientInfo.CLIENT_IMEI);
        // City data lands in static ClientInfo fields, so the name set here stays visible to later
        // tests in the same process.
        ClientInfo.setClientCity(RuntimeEnvironment.getApplication(), "330100", "杭州市", "0571");
        assertEquals("杭州市", ClientInfo.CLIENT_CITY_NAME);

        // Sku and order models
        Sku sku = new Sku(new JSONObject("{skuid:42, skuPropertyList:[{a:1},{b:2}]}"));
        assertEquals(42, sku.getSkuId());
        assertEquals(2, sku.getPropList().size());
        OrderResultInfo order = new OrderResultInfo(new JSONObject("{data:{orderList:["
                + "{result:true, orderId:'o1', payOrderId:'p1', account:'13800000000', facePrice:'100'},"
                + "{result:false, desc:'sold out'}]}}"));
        // Only the successful entry is kept (1 of 2), yet the whole result still counts as
        // available, and the failed entry's desc becomes the error message.
        assertTrue(order.isAvailable());
        assertEquals(1, order.getmOrderResultList().size());
        assertEquals("p1", order.getmOrderResultList().get(0).getPayOrderId());
        assertEquals("sold out", order.getErrorMsg());

        // Logging
        ShadowLog.clear();
        // ShadowLog was cleared just above, so this message must be the first one under
        // LogUtils.TAG.
        LogUtils.v("hello");
        // The debug line is expected to be dropped and the warning kept, which is why the Atlas
        // tag holds exactly one entry.
        LoggerFactory.getInstance("Atlas").debug("hidden");
        LoggerFactory.getInstance("Atlas").warn("shown");
        assertEquals("hello", ShadowLog.getLogsForTag(LogUtils.TAG).get(0).msg);
        assertEquals(1, ShadowLog.getLogsForTag("Atlas").size());
        assertEquals("shown", ShadowLog.getLogsForTag("Atlas").get(0).msg);

        // Login views: a touch focuses the field; the back button reports and closes the screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both views go under the activity's content, tying them to the activity whose isFinishing
        // is checked after the back click.
        LinearLayout root = new LinearLayout(activity);
        LoginEditTextView edit = new LoginEditTextView(activity);
        LoginBackButtonView back = new LoginBackButtonView(activity);
        root.addView(back);
        root.addView(edit);
        activity.setContentView(root);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1, 1), with equal down and event times, is expected to be
        // enough for the field to take focus.
        edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(edit.isFocused());
        ChargeUtils.showSoftKeyboard(edit);
        // Advancing the paused main looper by 500 ms runs anything posted to it within that time,
        // so a delayed request to show the keyboard has run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .isSoftInputVisible());
        // TBS.EVENTS is static and shared with other tests; clearing it makes the contains check
        // below see only this click.
        TBS.EVENTS.clear();
        back.performClick();
        assertTrue(TBS.EVENTS.contains("ctrlClicked:Button:title_back"));
        assertTrue(activity.isFinishing());
    }

    /** md5 pads all leading zeros; hexToString drops an odd char, reads ISO-8859-1, "" on bad hex; dip2px rounds. */
    @Test
    public void md5HexAndDipRules() {
        // The digest of "mj" starts with 00, so this checks that leading zero digits are kept and
        // the result stays 32 characters long.
        assertEquals("007de96adfa8b36dc2c8dd268d039129", ChargeUtils.md5("mj"));
        // 41 gives 'A', e9 read as ISO-8859-1 gives 'é', and the odd trailing '5' is dropped.
        assertEquals("A\u00e9", ChargeUtils.hexToString("41e95"));
        // 'g' is not a hex digit, so the whole result is expected to be empty rather than partly
        // decoded.
        assertEquals("", ChargeUtils.hexToString("4g"));
        // 1.5 dip must give 2 px; at a density of 1, truncation would give 1, so 2 shows that the
        // value is rounded.
        assertEquals(2, ChargeUtils.dip2px(RuntimeEnvironment.getApplication(), 1.5f));
    }

    /** JSONTools: null text throws, bad array null; null for no array, non-object, empty tag; keys of null, {}; a missing key gives the default. */
    @Test
    public void jsonToolsNullAndMalformed() {
        // Null text throws NullPointerException, while malformed text gives null, so callers must
        // handle both.
        assertThrows(NullPointerException.class, () -> JSONTools.parserJsonObject(null));
        assertThrows(NullPointerException.class, () -> JSONTools.parserJsonArray(null));
        assertNull(JSONTools.parserJsonArray("[broken"));
        // Element 0 is the number 1; element 1 is an object holding a one-element array "a" and a
        // key that is the empty string.
        JSONArray array = JSONTools.parserJsonArray("[1, {a:[2], '':{}}]");
        assertNull(JSONTools.getStringFieldFromArray(null, 0, "a"));
        assertNull(JSONTools.getStringFieldFromArray(array, 0, "a"));
        // An empty tag gives null even though the object at index 1 has a key equal to the empty
        // string.
        assertNull(JSONTools.getObjectFieldFromArray(array, 1, ""));
        assertEquals(1, JSONTools.getArrayFieldFromArray(array, 1, "a").length());
        // getJsonKeys maps null to null but an empty object to an empty array, so callers can't
        // treat the two alike.
        assertNull(JSONTools.getJsonKeys(null));
        assertEquals(0, JSONTools.getJsonKeys(new JSONObject()).length);
        // A missing key gives the caller's default.
        assertNull(JSONTools.getStringFieldFromArray(array, 1, "b"));
        JSONObject none = new JSONObject();
        assertEquals("d", JSONTools.getStringValue(none, "k", "d"));
        assertEquals(-1, JSONTools.getLongValue(none, "k", -1));
        assertEquals(-1, JSONTools.getIntValue(none, "k", -1));
        // The default passed is true, so a true result can only come from the default and not from
        // boolean's false.
        assertTrue(JSONTools.getBooleanValue(none, "k", true));
    }

    /** A failure whose body is no JSON, or absent, still reaches onFailed, with null. */
    @Test
    public void binaryHandlerReportsFailureWithoutJson() {
        // Collects each object passed to onReponse; isSuccess is not recorded, so only the
        // payloads are checked.
        final List<JSONObject> failures = new ArrayList<JSONObject>();
        AsyncBinaryHttpResponseHandlerImpl handler = new AsyncBinaryHttpResponseHandlerImpl(new AbstractNetReponse() {
            @Override
            public void onReponse(JSONObject obj, boolean isSuccess) {
                failures.add(obj);
            }
        });
        // An HTML body cannot parse as JSON, and a null body has nothing to parse; both are still
        // expected to call onReponse, once each, with null.
        handler.onFailure(new IOException("HTTP 502"), "<html>Bad Gateway</html>");
        handler.onFailure(new IOException("refused"), null);
        // Checked right after the calls with no waiting, so onFailure must reach the listener
        // before it returns.
        assertEquals(Arrays.asList(null, null), failures);
    }
}
