/*
 * Tests OrderDetailActivity, the confirm-and-pay screen for a charge order. The first test starts
 * it the way callers do, through launchActivity, and replays the captured intent into a
 * Robolectric controller. It then checks the list rows and the price span, presses pay first
 * logged out and then with an SSO session, and reads the pay-page intent and the recorded TBS
 * events. The second test calls getPriceTextSpan by reflection on an activity that was only
 * created.
 */
package com.taobao.wireless.tmpcharge.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.android.ssologin.SsoLogin;
import com.taobao.statistic.TBS;
import com.taobao.wireless.tmpcharge.AppTestBase;
import com.taobao.wireless.tmpcharge.R;
import com.taobao.wireless.tmpcharge.account.UserAccount;
import com.taobao.wireless.tmpcharge.models.OrderInfoItemBean;
import com.taobao.wireless.tmpcharge.pay.WapAliPayActivity;
import com.taobao.wireless.tmpcharge.utils.Constants;

import gateway.Gateway;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class OrderDetailActivityTest extends AppTestBase {

    /**
     * Job 14: launchActivity shows the order lines and the price with its integer part enlarged;
     * the pay button asks a logged-out user to log in, and for a logged-in one creates the order
     * at the gateway and opens its pay page; page and button events follow the charge type;
     * back_to_first_page closes the screen.
     */
    @Test
    public void showsOrderAndPays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // TBS.EVENTS is static and shared, so it is cleared first; otherwise the contains checks
        // near the end could pass on events recorded by earlier tests.
        TBS.EVENTS.clear();
        ArrayList<OrderInfoItemBean> lines = new ArrayList<OrderInfoItemBean>();
        // The first line has one value and the second has two; row 0 below checks that the second
        // value view is GONE when a line has none.
        lines.add(new OrderInfoItemBean("充值号码", "138 0013 8000"));
        lines.add(new OrderInfoItemBean("面值", "100元", "售价99.80元"));
        String params = "{\"account\":\"13800138000\",\"facePrice\":\"100\",\"itemId\":\"100100\",\"type\":\"mobile\"}";
        // launchActivity only starts an intent on the application. The activity comes from
        // getNextStartedActivity, so the extras under test are exactly those launchActivity wrote.
        OrderDetailActivity.launchActivity(app, Constants.ORDER_CHARGE_TYPE_MOBILE, lines, params, null, "99.80");
        ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowApp.getNextStartedActivity()).setup();
        OrderDetailActivity activity = controller.get();
        // Idling the main looper runs work posted during setup, so the rows and the price are in
        // place before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.order_detail_list);
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("面值", ((TextView) second.findViewById(R.id.order_detail_item_title)).getText().toString());
        assertEquals("100元", ((TextView) second.findViewById(R.id.order_detail_item_value1)).getText().toString());
        assertEquals("售价99.80元", ((TextView) second.findViewById(R.id.order_detail_item_value2)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.order_detail_item_value2).getVisibility());

        Spanned price = (Spanned) ((TextView) activity.findViewById(R.id.id_order_real_price)).getText();
        // The text reads ￥99.80元, and the one AbsoluteSizeSpan covers only 99, the digits between
        // the currency sign and the dot.
        assertEquals("￥99.80元", price.toString());
        AbsoluteSizeSpan big = price.getSpans(0, price.length(), AbsoluteSizeSpan.class)[0];
        assertEquals("99", price.subSequence(price.getSpanStart(big), price.getSpanEnd(big)).toString());

        View pay = activity.findViewById(R.id.order_detail_next_btn);
        pay.performClick();
        // Logged out, pressing pay must end in the login toast.
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());

        JSONObject session = Gateway.signIn("tester_plain", "plain123");
        ssoSignIn(session);
        try {
            // autoLoginBySSO is called directly, so the session is in place before the second
            // click and no background login has to be awaited.
            assertTrue(UserAccount.getInstance().autoLoginBySSO());
            pay.performClick();
            // The order is created at the gateway before the pay page opens, so the test waits for
            // the started intent instead of reading it right after the click.
            waitFor(() -> shadowApp.peekNextStartedActivity() != null);
            Intent payPage = shadowApp.getNextStartedActivity();
            assertEquals(WapAliPayActivity.class.getName(), payPage.getComponent().getClassName());
            // The pay URL must carry the session id the gateway returned at sign-in.
            assertTrue(payPage.getStringExtra("url").contains("sid=" + session.getString("sid")));
        } finally {
            // Signing out in finally keeps the SSO account out of later tests even when an assert
            // above fails.
            SsoLogin.signOut();
        }

        assertTrue(TBS.EVENTS.contains("create:Calls-payment"));
        assertTrue(TBS.EVENTS.contains("enter:Calls-payment"));
        assertTrue(TBS.EVENTS.contains("buttonClicked:Calls-payment-paybutton"));

        // newIntent delivers the extra to the running activity, which must then be finishing.
        controller.newIntent(new Intent().putExtra("back_to_first_page", true));
        assertTrue(activity.isFinishing());
    }

    /** getPriceTextSpan: without a dot the enlarged part runs to the end; empty text gives null. */
    @Test
    public void priceSpanWithoutDotOrText() {
        // Without setup no lifecycle call runs. getPriceTextSpan is reached through
        // ReflectionHelpers on the bare instance.
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class).get();
        assertNull(ReflectionHelpers.callInstanceMethod(activity, "getPriceTextSpan",
                ClassParameter.from(String.class, "")));
        Spanned price = ReflectionHelpers.callInstanceMethod(activity, "getPriceTextSpan",
                ClassParameter.from(String.class, "￥12元"));
        AbsoluteSizeSpan big = price.getSpans(0, price.length(), AbsoluteSizeSpan.class)[0];
        assertEquals("12元", price.subSequence(price.getSpanStart(big), price.getSpanEnd(big)).toString());
    }
}
