/*
 * Drives MainActivity under Robolectric through one scenario. First a gateway session is handed to
 * the SSO layer, and the built activity must show the app title, a single mobile-charge tab with
 * its number field, and the SSO user logged in; the back button must then close it. Second, after
 * SsoLogin.signOut, a stale session is written into the UserAccount singleton, and a freshly built
 * activity must clear it.
 */
package com.taobao.wireless.tmpcharge.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.android.ssologin.SsoLogin;
import com.taobao.wireless.tmpcharge.AppTestBase;
import com.taobao.wireless.tmpcharge.R;
import com.taobao.wireless.tmpcharge.account.UserAccount;
import com.taobao.wireless.tmpcharge.tabs.mobile.TabMobileChargeFragment;

import gateway.Gateway;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    /** Job 2: title bar with back button, the mobile tab and page; SSO auto-login in the background. */
    @Test
    public void mainScreenShowsTitleTabAndPageAndAutoLogsIn() throws Exception {
        // The credentials come from the test gateway, and ssoSignIn hands its answer to the SSO
        // layer, so MainActivity's automatic login has an account to find.
        JSONObject user = Gateway.signIn("tester_bound", "bound123");
        ssoSignIn(user);

        // setup() runs create, start and resume, so the tab bar and the current tab's page exist
        // before the asserts read them.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
        ViewGroup tabBar = (ViewGroup) activity.findViewById(R.id.rc_tab_bar);
        assertEquals(1, tabBar.getChildCount());
        assertEquals(activity.getString(R.string.tab_mobile_tab_title),
                ((TextView) tabBar.getChildAt(0)).getText().toString());
        assertTrue(activity.getCurrentTab() instanceof TabMobileChargeFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rc_id_edittext_mobile_number_edit).getVisibility());
        // Login runs in the background, so the user name is only checked once waitFor sees isLogin
        // turn true.
        waitFor(() -> UserAccount.getInstance().isLogin());
        assertEquals("tester_bound", UserAccount.getInstance().getUserName());

        View back = activity.findViewById(R.id.id_common_title_left_btn);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(activity.isFinishing());

        // No signed-in SSO account: a session left from before is logged out.
        SsoLogin.signOut();
        UserAccount ua = UserAccount.getInstance();
        // The fields are written straight into the singleton, so a session exists that no SSO
        // account backs; the activity built next must drop it.
        ua.USER_ID = "20002";
        ua.USER_NAME = "tester_plain";
        ua.SESSION_ID = "stale";
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !UserAccount.getInstance().isLogin());
    }
}
