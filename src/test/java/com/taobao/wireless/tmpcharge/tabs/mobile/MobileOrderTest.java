/*
 * Drives the mobile recharge ordering flow in Robolectric. Each test builds a MainActivity and
 * types a number, then waits until the gateway's quote makes the price layout visible before
 * pressing the next button. Sign-in uses a session object from Gateway.signIn, passed to the
 * inherited ssoSignIn. UserAccount, SsoLogin and RunningMode are process-wide, so every test that
 * signs in or turns on plugin mode undoes it in a finally block. Other checks read or set
 * TabMobileChargeFragment's private quote state through ReflectionHelpers, and asynchronous
 * results are polled with the inherited waitFor.
 */
package com.taobao.wireless.tmpcharge.tabs.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.atlas.RunningMode;
import android.view.View;
import android.widget.EditText;

import com.alipay.android.app.AliPayStandInService;
import com.taobao.android.ssologin.SsoLogin;
import com.taobao.wireless.tmpcharge.AppTestBase;
import com.taobao.wireless.tmpcharge.R;
import com.taobao.wireless.tmpcharge.account.UserAccount;
import com.taobao.wireless.tmpcharge.main.MainActivity;
import com.taobao.wireless.tmpcharge.models.MobileItemBean;
import com.taobao.wireless.tmpcharge.pay.AlipayHelper;
import com.taobao.wireless.tmpcharge.pay.WapAliPayActivity;
import com.taobao.wireless.tmpcharge.utils.ChargeUtils;

import gateway.Gateway;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class MobileOrderTest extends AppTestBase {

    /**
     * Job 8: the next button's validation toast; logged out, the standalone app asks to log in and
     * the plug-in opens the host login, whose result signs in by SSO and orders at the gateway;
     * an order the gateway refuses shows the generic toast.
     */
    @Test
    public void nextButtonOrders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View next = activity.findViewById(R.id.rc_id_button_main_next);

        // With no number typed, the click is refused before any login check, so the latest toast
        // is the missing-number text.
        next.performClick();
        assertEquals(app.getString(R.string.neccessory_info_lack_toast_mobile_number), ShadowToast.getTextOfLatestToast());

        // typeNumber blocks until the quote shows, so the next click passes the number and quote
        // checks and reaches the login check.
        typeNumber(activity, "13800138000");
        next.performClick();
        // Logged out and outside plugin mode, the click ends at a login prompt toast.
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());

        // The session is fetched here but not yet handed to SSO, so the click below still sees a
        // logged-out user.
        JSONObject session = Gateway.signIn("tester_plain", "plain123");
        // Plugin mode is process-wide, which is why the finally block switches it back off even
        // when an assertion fails.
        RunningMode.setRunAsPlugin(true);
        try {
            next.performClick();
            // In plugin mode the same logged-out click starts the host's login screen instead of
            // toasting.
            Intent login = nextStartedActivity();
            assertEquals("com.tmall.wireless.module.login.TMLoginActivity", login.getComponent().getClassName());
            // The SSO sign-in must come before the login result is delivered, so that the result
            // handler finds a session and goes on to order.
            ssoSignIn(session);
            // Delivering RESULT_OK for the login intent resumes the order the click began.
            shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
            Intent payPage = nextStartedActivity();
            assertEquals(WapAliPayActivity.class.getName(), payPage.getComponent().getClassName());
            // The pay URL carrying this session's sid shows that the order was placed with the
            // session just signed in.
            assertTrue(payPage.getStringExtra("url").contains("sid=" + session.getString("sid")));

            // A session the gateway does not know: the order is refused.
            SsoLogin.signIn(session.getString("nick"), session.getString("userId"), "expired",
                    session.getString("ecode"), session.getString("topSession"));
            // Waits until the account holds the replaced session id. A click before that would
            // still order with the valid session.
            waitFor(() -> "expired".equals(UserAccount.getInstance().SESSION_ID));
            next.performClick();
            String generic = app.getString(R.string.creat_order_error_toast);
            // The refusal reaches the UI asynchronously, so the generic order-error toast is
            // polled for rather than checked once.
            waitFor(() -> generic.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            RunningMode.setRunAsPlugin(false);
            // Signing out keeps this SSO session from leaking into later tests.
            SsoLogin.signOut();
        }
    }

    /**
     * Job 9: an order from the mobile page opens the WAP pay page, whose close reaches the pay
     * handler; several orders go to the batch page; with the Alipay app installed the pay goes
     * through its service, which answers unpaid.
     */
    @Test
    public void payAfterOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        typeNumber(activity, "13800138000");
        JSONObject session = Gateway.signIn("tester_plain", "plain123");
        // The session goes to SSO before any click, so the order runs through without a login
        // screen.
        ssoSignIn(session);
        try {
            // The login must be complete before the click, or the click may still see a logged-out
            // account.
            waitForLogin(session);
            activity.findViewById(R.id.rc_id_button_main_next).performClick();
            Intent payPage = nextStartedActivity();
            assertEquals(WapAliPayActivity.class.getName(), payPage.getComponent().getClassName());
            // The pay page URL must carry the trade number the gateway assigned to this order.
            assertTrue(payPage.getStringExtra("url").contains("alipay_trade_no=2"));
            // Building the pay activity from the started intent and finishing it plays the user
            // closing the pay page. Idling the main looper lets that close reach MainActivity,
            // which then finishes.
            Robolectric.buildActivity(WapAliPayActivity.class, payPage).setup().get().finish();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());

            // Message.obtain copies each message, because the original is recycled once
            // handleMessage returns.
            final List<Message> results = new ArrayList<Message>();
            Handler callback = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    results.add(Message.obtain(msg));
                }
            };
            AlipayHelper helper = new AlipayHelper(activity);
            // Two trade numbers with false as the last argument take the batch pay page route.
            helper.lunchPay(new ArrayList<String>(Arrays.asList("2001", "2002")),
                    new ArrayList<String>(Arrays.asList("1001", "1002")), "s1", "PARTNER_TAOBAO_ORDER", callback, false);
            // The batch URL joins the trade numbers with an encoded comma, written %2c.
            assertTrue(nextStartedActivity().getStringExtra("url").contains("trade_nos=2001%2c2002"));

            // Registering a package under the pay app's name makes lunchPay take the in-app
            // service route instead of a web page. The bind intent is also routed to
            // AliPayStandInService.
            PackageInfo alipay = new PackageInfo();
            alipay.packageName = "com.alipay.android.app";
            shadowOf(app.getPackageManager()).installPackage(alipay);
            Intent bind = new Intent("com.alipay.android.app.IAliPay").setPackage("com.alipay.android.app");
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName("com.alipay.android.app", AliPayStandInService.class.getName()),
                    Robolectric.setupService(AliPayStandInService.class).onBind(bind));
            // A single order sent through the bound service; its answer reaches callback
            // asynchronously.
            helper.lunchPay(new ArrayList<String>(Arrays.asList("2001")), new ArrayList<String>(Arrays.asList("1001")),
                    "s1", "PARTNER_TAOBAO_ORDER", callback, false);
            waitFor(() -> !results.isEmpty());
            // The service answers unpaid, so the helper posts MSG_PLUGIN_PAY_FINISHED_FAIL. The
            // message's object string still names trade 2001.
            assertEquals(AlipayHelper.MSG_PLUGIN_PAY_FINISHED_FAIL, results.get(0).what);
            assertTrue(((String) results.get(0).obj).contains("trade_no=\"2001\""));
        } finally {
            SsoLogin.signOut();
        }
    }

    /**
     * checkJsonIsAvailable refuses a null answer, no ret, no data, a data result other than "1";
     * parseItemFromJson clears the quote and returns unanswered on such an answer or unequal lists.
     */
    @Test
    public void quoteAnswers() throws Exception {
        // A null answer is refused before any field is read.
        assertFalse(ChargeUtils.checkJsonIsAvailable(null));
        // Each string lacks exactly one requirement: the first has no ret, the second no data, and
        // the third a result of "0".
        for (String bad : new String[] { "{data:{result:'1'}}", "{ret:['SUCCESS']}", "{ret:['SUCCESS'],data:{result:'0'}}" }) {
            assertFalse(bad, ChargeUtils.checkJsonIsAvailable(new JSONObject(bad)));
        }
        TabMobileChargeFragment page = new TabMobileChargeFragment();
        // A minimal accepted quote has one category item and an ecard list. Filling the %s slot
        // with ",{}" gives two ecards against one category, so the lists are unequal.
        String quote = "{ret:['SUCCESS'],data:{result:'1',catList:[{result:'true'}],ecardList:[{}%s]}}";
        for (String bad : new String[] { "{ret:['FAIL'],data:{result:'1'}}", String.format(quote, ",{}") }) {
            // Each round first feeds a good quote, so the bean holds result "1" that the bad
            // answer must then clear.
            answerQuote(page, String.format(quote, ""));
            // This reference is kept across the bad answer. Its result turning null shows the
            // answer clears the existing bean in place rather than swapping in a new one.
            MobileItemBean bean = ReflectionHelpers.getField(page, "mMobileItemBean");
            assertEquals("1", bean.getResult());
            // Forced false first, so the check after the bad answer shows it did not set the flag
            // back to true.
            ReflectionHelpers.setField(page, "isNetApiSuccess", false);
            answerQuote(page, bad);
            assertNull(bean.getResult());
            assertFalse((Boolean) ReflectionHelpers.getField(page, "isNetApiSuccess"));
        }
    }

    /**
     * isAllowToCreateOrder refuses a number refused for its region (answered, no lists), an
     * unanswered quote, a price that is not positive and a quote whose region is refused.
     */
    @Test
    public void orderNeedsAPricedQuote() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a fresh MainActivity the current tab is the mobile tab; the cast fails otherwise.
        TabMobileChargeFragment page = (TabMobileChargeFragment) activity.getCurrentTab();
        String badNumber = activity.getString(R.string.neccessory_info_lack_toast_mobile_number);
        // Waits for the start-up query to end, so its result cannot overwrite the state set below.
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(page, "mIsQueringEcard"));
        ((EditText) activity.findViewById(R.id.rc_id_edittext_mobile_number_edit)).setText("17012345678");
        // Both the refusal toast and the end of the query are awaited, so the fragment holds the
        // refused number's answer.
        waitFor(() -> badNumber.equals(ShadowToast.getTextOfLatestToast())
                && !(Boolean) ReflectionHelpers.getField(page, "mIsQueringEcard"));
        // That answer came with no lists, and isAllowToCreateOrder refuses it with the same
        // missing-number toast.
        assertRefused(page, badNumber);

        typeNumber(activity, "13800138000");
        // From here one flag or field at a time is broken against an otherwise valid quote, so
        // each toast pins down one refusal.
        ReflectionHelpers.setField(page, "isNetApiSuccess", false);
        assertRefused(page, activity.getString(R.string.neccessory_info_lack_toast_keyinfo));
        ReflectionHelpers.setField(page, "isNetApiSuccess", true);
        MobileItemBean bean = ReflectionHelpers.getField(page, "mMobileItemBean");
        // A promotion price of "0" is not positive, so the no-item toast shows.
        bean.getMobileEcardBeanList().get(0).setPromotionPrice("0");
        assertRefused(page, activity.getString(R.string.tab_ecard_no_item));
        // The zero price from the step before is still set, yet the toast is the number one. So
        // the region check runs before the price check.
        bean.getMobileCatItemBeanList().get(0).setResult("false");
        assertRefused(page, badNumber);
    }

    /** parseOederInfoFromJson drops an earlier order on a null answer; a refused order shows the server's text. */
    @Test
    public void refusedOrders() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabMobileChargeFragment page = (TabMobileChargeFragment) activity.getCurrentTab();
        // A successful order answer is stored first, so the null answer after it has something to
        // clear.
        page.parseOederInfoFromJson(new JSONObject("{ret:['SUCCESS'],data:{orderList:[{result:true}]}}"));
        page.parseOederInfoFromJson(null);
        assertNull(ReflectionHelpers.getField(page, "mOrderResult"));

        typeNumber(activity, "13800138000");
        JSONObject session = Gateway.signIn("tester_plain", "plain123");
        ssoSignIn(session);
        waitForLogin(session);
        ((MobileItemBean) ReflectionHelpers.getField(page, "mMobileItemBean")).getMobileEcardBeanList().get(0).setItemId("1");
        // The first ecard's item id was just changed, so the gateway refuses this order. The toast
        // must show the server's own refusal text instead of the generic one.
        activity.findViewById(R.id.rc_id_button_main_next).performClick();
        waitFor(() -> "商品与充值号码不符".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits for the sign-in event's login to set ECODE, its last field. isLogin is not polled: its
     * lazy reads can write an empty value back over the login thread's, which then saves it.
     */
    private static void waitForLogin(JSONObject session) throws Exception {
        String ecode = session.getString("ecode");
        waitFor(() -> ecode.equals(UserAccount.getInstance().ECODE));
    }

    /**
     * ClassParameter names the JSONObject type so reflection finds the private parseItemFromJson
     * overload.
     */
    private static void answerQuote(TabMobileChargeFragment page, String json) throws Exception {
        ReflectionHelpers.callInstanceMethod(page, "parseItemFromJson", ClassParameter.from(JSONObject.class, new JSONObject(json)));
    }

    /**
     * The toast shadow is reset first, so a toast left from earlier cannot pass. If
     * isAllowToCreateOrder shows no toast, the latest text is null and the assertion fails.
     */
    private static void assertRefused(TabMobileChargeFragment page, String toast) {
        ShadowToast.reset();
        assertFalse(page.isAllowToCreateOrder());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Types a full number and waits for the gateway's quote to show. */
    private static void typeNumber(MainActivity activity, String number) throws Exception {
        ((EditText) activity.findViewById(R.id.rc_id_edittext_mobile_number_edit)).setText(number);
        View price = activity.findViewById(R.id.rc_id_layout_price);
        // A visible price layout is the sign the quote arrived. A refused number never meets this
        // condition.
        waitFor(() -> price.getVisibility() == View.VISIBLE);
    }

    private static Intent nextStartedActivity() throws Exception {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        // Peeking first leaves the intent in place during the wait; taking it afterwards makes
        // each call return the next start in order.
        waitFor(() -> shadowApp.peekNextStartedActivity() != null);
        return shadowApp.getNextStartedActivity();
    }
}
