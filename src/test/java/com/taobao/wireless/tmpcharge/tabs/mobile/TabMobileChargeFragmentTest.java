/*
 * Checks the mobile recharge tab's UI rules on MainActivity under Robolectric: number entry and
 * formatting, the clear icon, face-value choice, the gateway price query and its failure paths,
 * contact and recent-number picks, the banner and the number checks. Each test sets account state
 * with signIn or signOut and then builds a fresh activity with start(), because the tab reads the
 * login, the bound number and the recharge history when it is created. Failed queries come from
 * pointing NetServiceProvider.server_url at a local port that nothing serves, or one that accepts
 * and stays silent. The URL is restored right after each request starts. Waits combine the private
 * mIsQueringEcard flag with visible state, so no assertion runs while a query is still in flight.
 */
package com.taobao.wireless.tmpcharge.tabs.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.wireless.tmpcharge.AppTestBase;
import com.taobao.wireless.tmpcharge.ContactsProvider;
import com.taobao.wireless.tmpcharge.R;
import com.taobao.wireless.tmpcharge.account.UserAccount;
import com.taobao.wireless.tmpcharge.main.MainActivity;
import com.taobao.wireless.tmpcharge.main.WapBaseActivity;
import com.taobao.wireless.tmpcharge.models.RecentNumberManager;
import com.taobao.wireless.tmpcharge.models.RecentNumberManager.NameNumberPrice;
import com.taobao.wireless.tmpcharge.net.NetServiceProvider;

import gateway.Gateway;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class TabMobileChargeFragmentTest extends AppTestBase {

    /** Job 3: 3-4-4 digits, clear icon, prefilled from the Alipay-bound number or the last recharge. */
    @Test
    public void numberEntry() throws Exception {
        signIn("tester_bound", "bound123");
        RecentNumberManager history = RecentNumberManager.getInstance();
        // Empties the shared history, so the prefill below can only come from the bound number.
        // Removing index 0 until the list is empty works whatever it holds.
        while (!history.getRecentPhones().isEmpty()) {
            history.removeRecentPhoneByIndex(0);
        }
        // The auto-login fills the bound number asynchronously, so the first page is built only
        // once it is there.
        waitFor(() -> "13912345678".equals(UserAccount.getInstance().getAliPayBindingNumber()));
        // An 11-digit number is shown in 3-4-4 groups: 13912345678 becomes 139 1234 5678.
        assertEquals("139 1234 5678", numberBox(start()).getText().toString());

        // The bound number is still set, yet the next page shows this entry, so the last recharge
        // wins over the bound number.
        history.saveHistoryInfo(1, new NameNumberPrice(null, "18612345678", "30"));
        MainActivity activity = start();
        EditText number = numberBox(activity);
        assertEquals("186 1234 5678", number.getText().toString());
        View clear = activity.findViewById(R.id.id_edittext_clear_icon_layout);
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Clearing empties the box and hides the icon, so the icon follows whether any text is
        // present.
        clear.performClick();
        assertEquals("", number.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        // Digits are appended one at a time, as typing does, and the box is regrouped after each
        // one. Eight digits give 130 1234 5, with spaces after the third and seventh digit.
        for (char digit : "13012345".toCharArray()) {
            number.getText().append(digit);
        }
        assertEquals("130 1234 5", number.getText().toString());
        assertEquals(View.VISIBLE, clear.getVisibility());
    }

    /** Job 4: six face values, the last recharge's chosen by default (else 100), a choice re-queries. */
    @Test
    public void faceValue() throws Exception {
        // Logged out there is no history, so the default face value applies.
        signOut();
        GridView grid = (GridView) start().findViewById(R.id.rc_id_gridview_charge_price_options);
        String[] cells = { "10元", "20元", "30元", "50元", "100元", "200元" };
        assertEquals(cells.length, grid.getChildCount());
        for (int i = 0; i < cells.length; i++) {
            assertEquals(cells[i], ((TextView) grid.getChildAt(i)).getText().toString());
        }
        // Index 4 is the fifth cell, the 100 value, which is chosen when no history exists.
        assertChosen(grid, 4);

        signIn("tester_plain", "plain123");
        // A last recharge of 50 makes index 3 the choice on the next page.
        RecentNumberManager.getInstance().saveHistoryInfo(1, new NameNumberPrice(null, "18612345678", "50"));
        MainActivity activity = start();
        grid = (GridView) activity.findViewById(R.id.rc_id_gridview_charge_price_options);
        assertChosen(grid, 3);
        // The quote for the chosen value must finish before the click below, so the two queries do
        // not overlap.
        waitForQuoteOver(activity, "49.75");

        // Idling the main looper runs whatever the click left queued before the selection is
        // checked.
        grid.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertChosen(grid, 1);
        waitForQuoteOver(activity, "19.90");
    }

    /**
     * Job 5: a full number shows the gateway quote; an unsupported one a toast; a failed request
     * a retry dialog whose yes re-queries; a connectivity change re-queries a failed one.
     */
    @Test
    public void priceQuery() throws Exception {
        signOut();
        MainActivity activity = start();
        EditText number = numberBox(activity);
        View priceLayout = activity.findViewById(R.id.rc_id_layout_price);

        // A full, supported number shows the gateway quote in the price line.
        number.setText("13912345678");
        waitForQuoteOver(activity, "99.80");
        TextView price = (TextView) activity.findViewById(R.id.rc_id_textview_curr_price);
        Spanned priceText = (Spanned) price.getText();
        // The first ForegroundColorSpan must cover exactly the price digits and use price_color,
        // so only the price is colored.
        ForegroundColorSpan highlight = priceText.getSpans(0, priceText.length(), ForegroundColorSpan.class)[0];
        assertEquals("99.80", priceText.subSequence(priceText.getSpanStart(highlight),
                priceText.getSpanEnd(highlight)).toString());
        assertEquals(activity.getResources().getColor(R.color.price_color), highlight.getForegroundColor());
        // The operator name and icon come from the same quote answer as the price.
        assertEquals("中国移动", ((TextView) activity.findViewById(R.id.rc_id_textview_isp_name)).getText().toString());
        ImageView ispIcon = (ImageView) activity.findViewById(R.id.rc_id_imageview_isp_icon);
        assertEquals(R.drawable.yidong, shadowOf(ispIcon.getDrawable()).getCreatedFromResId());
        TextView activityText = (TextView) activity.findViewById(R.id.id_activity_field);
        assertEquals(View.VISIBLE, activityText.getVisibility());
        assertEquals("立省0.20元", activityText.getText().toString());

        // The toast count is taken before the change, so the wait sees a new toast rather than an
        // older one with the same text.
        int toasts = ShadowToast.shownToastCount();
        number.setText("17012345678");
        waitFor(() -> ShadowToast.shownToastCount() > toasts && !querying(activity));
        assertEquals(activity.getString(R.string.neccessory_info_lack_toast_mobile_number),
                ShadowToast.getTextOfLatestToast());
        // A refused number hides the price layout as INVISIBLE rather than GONE, so the layout
        // keeps its space.
        assertEquals(View.INVISIBLE, priceLayout.getVisibility());

        // The request fails (nothing serves that port); the next connectivity change re-queries.
        String gatewayUrl = NetServiceProvider.server_url;
        // Binding port 0 and closing the socket yields a local port that nothing serves, so the
        // request fails at once.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        free.close();
        NetServiceProvider.server_url = "http://127.0.0.1:" + free.getLocalPort() + "/gw";
        // The idle starts the request against the dead port. Restoring server_url right after
        // sends every later query, the re-query included, to the real gateway.
        number.setText("18612345678");
        shadowOf(Looper.getMainLooper()).idle();
        NetServiceProvider.server_url = gatewayUrl;
        // The connectivity broadcast is sent on each poll, so one lands after the failed request
        // has ended, whenever that happens.
        waitFor(() -> {
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            return !querying(activity) && priceLayout.getVisibility() == View.VISIBLE;
        });
        assertTrue(price.getText().toString().contains("99.50"));

        // A request that hangs past the spinner's delay and then fails brings up the retry dialog.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        NetServiceProvider.server_url = "http://127.0.0.1:" + silent.getLocalPort() + "/gw";
        number.setText("13912345678");
        shadowOf(Looper.getMainLooper()).idle();
        NetServiceProvider.server_url = gatewayUrl;
        // Advancing 500 ms of main-looper time passes the spinner's delay, so a ProgressDialog
        // shows while the request hangs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Closing the socket makes the hanging request fail, which replaces the spinner with the
        // retry dialog.
        silent.close();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.id_retry_dialog_yes) != null
                && ShadowDialog.getLatestDialog().isShowing() && !querying(activity));
        Dialog retry = ShadowDialog.getLatestDialog();
        // Yes dismisses the dialog and queries again against the restored URL, which answers with
        // the price awaited below.
        retry.findViewById(R.id.id_retry_dialog_yes).performClick();
        assertTrue(!retry.isShowing());
        waitForQuoteOver(activity, "99.80");

        // Closing the page while a query's spinner is up brings up no retry dialog.
        ActivityController<MainActivity> closing = Robolectric.buildActivity(MainActivity.class).setup();
        silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        NetServiceProvider.server_url = "http://127.0.0.1:" + silent.getLocalPort() + "/gw";
        numberBox(closing.get()).setText("13912345678");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        NetServiceProvider.server_url = gatewayUrl;
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressDialog);
        // Destroying the page while the request hangs must dismiss the spinner without opening a
        // retry dialog, so the latest dialog stays the same spinner.
        closing.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(spinner, ShadowDialog.getLatestDialog());
        assertFalse(spinner.isShowing());
        silent.close();
    }

    /** Job 6: the contacts icon opens the picker; a picked mobile is filled and queried, another warned. */
    @Test
    public void contactPick() throws Exception {
        signOut();
        MainActivity activity = start();
        // Registers ContactsProvider under the picked.contacts authority, so the URI handed back
        // from the picker resolves to the rows in ContactsProvider.CONTACTS.
        Robolectric.setupContentProvider(ContactsProvider.class, "picked.contacts");
        Uri picked = Uri.parse("content://picked.contacts/1");

        activity.findViewById(R.id.id_edittext_tongxunlu_icon_layout).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(Phone.CONTENT_URI, picker.intent.getData());
        // The row list is static and shared, so it is cleared before this pick's row is added.
        ContactsProvider.CONTACTS.clear();
        // The +86 prefix, spaces and dashes are stripped and the 11 digits regrouped, giving 186
        // 1234 5678.
        ContactsProvider.CONTACTS.add(new String[] {"张三", "+86 186-1234-5678"});
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("186 1234 5678", numberBox(activity).getText().toString());
        waitForQuoteOver(activity, "99.50");

        activity.findViewById(R.id.id_edittext_tongxunlu_icon_layout).performClick();
        picker = shadowOf(activity).getNextStartedActivityForResult();
        int toasts = ShadowToast.shownToastCount();
        // A landline number is not a mobile number, so the pick is refused with the missing-number
        // toast.
        ContactsProvider.CONTACTS.set(0, new String[] {"Office", "010-12345678"});
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(ShadowToast.shownToastCount() > toasts);
        assertEquals(activity.getString(R.string.neccessory_info_lack_toast_mobile_number),
                ShadowToast.getTextOfLatestToast());
    }

    /** Job 7: the user's recent numbers show under the number box when it is clicked; a pick fills it. */
    @Test
    public void recentNumbers() throws Exception {
        signIn("tester_plain", "plain123");
        // Two saves are made; the later one is listed first, so the list runs newest first.
        RecentNumberManager.getInstance().saveHistoryInfo(1, new NameNumberPrice("Mum", "13912345678", "50"));
        RecentNumberManager.getInstance().saveHistoryInfo(1, new NameNumberPrice(null, "18612345678", "30"));
        MainActivity activity = start();
        // The start-up query must end first, so its result cannot change the page while the list
        // is checked.
        waitFor(() -> !querying(activity));
        View container = activity.findViewById(R.id.fragment_history_list_container);
        assertEquals(View.GONE, container.getVisibility());

        // The list opens on a click on the box; idling lets its showing finish before the
        // visibility check.
        numberBox(activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        ListView list = (ListView) container.findViewById(R.id.history_list);
        assertEquals("18612345678", ((NameNumberPrice) list.getAdapter().getItem(0)).Number);
        assertEquals("13912345678", ((NameNumberPrice) list.getAdapter().getItem(1)).Number);

        // Row 1 is the older entry, and picking it fills the box with that number in 3-4-4 form.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("139 1234 5678", numberBox(activity).getText().toString());
    }

    /** Job 11: the banner is loaded online, hidden on error or offline; link taps open the web page screen. */
    @Test
    public void banner() throws Exception {
        signOut();
        MainActivity activity = start();
        WebView banner = (WebView) activity.findViewById(R.id.rc_id_webview_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Online, the web view loads the tab's own banner URL.
        assertEquals(((TabMobileChargeFragment) activity.getCurrentTab()).getBannerUrl(),
                shadowOf(banner).getLastLoadedUrl());

        WebViewClient client = shadowOf(banner).getWebViewClient();
        // Both http and https links are taken over. The client returns true and opens
        // WapBaseActivity with the link as the url extra.
        assertTrue(client.shouldOverrideUrlLoading(banner, "http://example.com/sale"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WapBaseActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://example.com/sale", page.getStringExtra("url"));
        assertTrue(client.shouldOverrideUrlLoading(banner, "https://example.com/sale"));
        assertEquals("https://example.com/sale", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // A load error hides the banner as GONE.
        client.onReceivedError(banner, -2, "host lookup", "https://example.com/");
        assertEquals(View.GONE, banner.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network when the page is built, the banner is hidden and nothing is
        // loaded. The network is put back right after the build, so the rest of the run is online
        // again.
        shadowOf(cm).setActiveNetworkInfo(null);
        banner = (WebView) start().findViewById(R.id.rc_id_webview_banner);
        shadowOf(cm).setActiveNetworkInfo(online);
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(shadowOf(banner).getLastLoadedUrl());
    }

    /** Watcher: short, non-digit, over-long input; a deletion kept and drops the quote; 11 over more regrouped. */
    @Test
    public void numberEditRules() throws Exception {
        signOut();
        MainActivity activity = start();
        EditText number = numberBox(activity);
        // Non-digits are dropped as typed, so 1-3 becomes 13. Passing a string with no digits to
        // setFormatedNumber leaves the box unchanged.
        number.setText("1-3");
        assertEquals("13", number.getText().toString());
        ((TabMobileChargeFragment) activity.getCurrentTab()).setFormatedNumber(number, "abc");
        assertEquals("13", number.getText().toString());

        number.setText("13912345678");
        waitForQuoteOver(activity, "99.80");
        View priceLayout = activity.findViewById(R.id.rc_id_layout_price);
        // A twelfth digit is rejected, so the box keeps its 11 digits and the quote stays shown.
        number.getText().append('9');
        assertEquals("139 1234 5678", number.getText().toString());
        assertEquals(View.VISIBLE, priceLayout.getVisibility());
        // Deleting the space after 139 is kept without regrouping. The number is no longer in full
        // form, so the quote is hidden.
        number.getText().delete(3, 4);
        assertEquals("1391234 5678", number.getText().toString());
        assertEquals(View.INVISIBLE, priceLayout.getVisibility());
        // Badly grouped input is regrouped by digit count: the nine digits of 12 1234 567 become
        // 121 2345 67.
        number.setText("12 1234 567");
        assertEquals("121 2345 67", number.getText().toString());
    }

    /** checkPhoneNumberIsAvailable: empty, short, not starting with 1 or offline refused. */
    @Test
    public void phoneNumberAvailability() {
        signOut();
        MainActivity activity = start();
        Object tab = activity.getCurrentTab();
        EditText number = numberBox(activity);
        // Empty text, ten digits and a first digit other than 1 are refused. Spaces do not count,
        // so the grouped 11-digit form passes.
        number.setText("");
        assertFalse(available(tab));
        number.setText("139 1234 567");
        assertFalse(available(tab));
        number.setText("239 1234 5678");
        assertFalse(available(tab));
        number.setText("139 1234 5678");
        assertTrue(available(tab));
        // With no active network even a valid number is refused. The result is kept and the
        // network restored before asserting, so a failure cannot leave the next test offline.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        boolean offline = available(tab);
        shadowOf(cm).setActiveNetworkInfo(online);
        assertFalse(offline);
    }

    private static boolean available(Object tab) {
        return (Boolean) ReflectionHelpers.callInstanceMethod(tab, "checkPhoneNumberIsAvailable");
    }

    /** Signs the user in to the SSO stand-in and runs the app's auto-login. */
    private static void signIn(String nick, String password) throws Exception {
        // Calling logout and then autoLogin makes UserAccount take up the SSO session just set
        // rather than keep an earlier login.
        JSONObject user = Gateway.signIn(nick, password);
        ssoSignIn(user);
        UserAccount.getInstance().logout();
        UserAccount.getInstance().autoLogin();
    }

    /**
     * Returns a fresh, fully set-up activity on each call, so the page reads the account and
     * history state set just before.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static EditText numberBox(Activity activity) {
        return (EditText) activity.findViewById(R.id.rc_id_edittext_mobile_number_edit);
    }

    /**
     * Reads the fragment's private query flag, which the waits treat as true while a price request
     * runs.
     */
    private static boolean querying(MainActivity activity) {
        return (Boolean) ReflectionHelpers.getField(activity.getCurrentTab(), "mIsQueringEcard");
    }

    /** Waits until no query runs and the price line shows the given price. */
    private static void waitForQuoteOver(MainActivity activity, String price) throws Exception {
        View priceLayout = activity.findViewById(R.id.rc_id_layout_price);
        TextView priceView = (TextView) activity.findViewById(R.id.rc_id_textview_curr_price);
        // All three must hold at once, so a price left from an earlier query cannot end the wait
        // while a new one runs.
        waitFor(() -> !querying(activity) && priceLayout.getVisibility() == View.VISIBLE
                && priceView.getText().toString().contains(price));
    }

    private static void assertChosen(GridView grid, int chosen) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each cell's background resource shows its state: only the chosen index may use the
            // selected drawable, and every other cell the normal one.
            int background = shadowOf(grid.getChildAt(i).getBackground()).getCreatedFromResId();
            assertEquals(i == chosen ? R.drawable.rc_face_price_selected_background
                    : R.drawable.rc_face_price_normal_background, background);
        }
    }
}
