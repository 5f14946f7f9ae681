/*
 * Drives IndexListActivity with contacts served by ContactsProvider. The list is built
 * asynchronously, so every check waits for an adapter first. rows flattens the adapter into header
 * names and "name:number" strings. touch presses the side index, which is split into 27 equal
 * slots: slot 0 is "#" and slots 1 to 26 are A to Z. launch starts the activity from a fragment,
 * so the pick can be delivered back with its request code.
 */
package com.taobao.wireless.tmpcharge.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.wireless.tmpcharge.AppTestBase;
import com.taobao.wireless.tmpcharge.ContactsProvider;
import com.taobao.wireless.tmpcharge.R;
import com.taobao.wireless.tmpcharge.account.UserAccount;
import com.taobao.wireless.tmpcharge.base.DefTitleActivity;
import com.taobao.wireless.tmpcharge.models.RecentNumberManager;
import com.taobao.wireless.tmpcharge.tabs.ListHelperFactory;
import com.taobao.wireless.tmpcharge.tabs.mobile.PhoneNumberListHelper;
import com.taobao.wireless.tmpcharge.tabs.mobile.PhoneNumberListHelper.PhoneBookItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class IndexListActivityTest extends AppTestBase {
    /**
     * Passed to startIndexListActivity and expected back in the fragment's onActivityResult.
     */
    private static final int REQUEST = 5;
    /** The screen that asks for a contact and gets the pick back. */
    public static class PickerFragment extends Fragment {
        int requestCode;
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.data = data;
        }
    }

    /**
     * The intent the host was asked to start, kept so the result can be matched to it.
     */
    private Intent mLastStarted;

    @Test
    public void listsContactsUnderLettersSearchesJumpsAndReturnsPick() throws Exception {
        // Registered under ContactsContract.AUTHORITY so the activity's phone-book queries reach
        // the test provider.
        Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PickerFragment picker = new PickerFragment();
        host.getSupportFragmentManager().beginTransaction().add(picker, "picker").commit();
        // Runs the commit now, so the fragment is attached before it starts an activity.
        host.getSupportFragmentManager().executePendingTransactions();
        UserAccount account = UserAccount.getInstance();
        account.logout();

        // No contacts and no recent numbers: the no-contacts page, whose button closes the list.
        ContactsProvider.CONTACTS.clear();
        IndexListActivity empty = launch(host, picker);
        waitFor(() -> empty.findViewById(R.id.id_error_page_text) != null);
        assertEquals(empty.getString(R.string.tab_mobile_error_msg),
                ((TextView) empty.findViewById(R.id.id_error_page_text)).getText().toString());
        empty.findViewById(R.id.id_error_page_button).performClick();
        assertTrue(empty.isFinishing());

        // These fields are set directly so the account counts as signed in while a recent number
        // is saved.
        account.USER_ID = "90013";
        account.USER_NAME = "contacts_user";
        account.SESSION_ID = "sid_90013";
        try {
            RecentNumberManager.createHistoryDir();
            RecentNumberManager.getInstance().saveHistoryInfo(1,
                    new RecentNumberManager.NameNumberPrice("妈妈", "13900000000", "100"));
            // The expected rows below show numbers stripped of spaces, dashes and the +86 prefix,
            // and a name that starts with a digit filed under "#".
            ContactsProvider.CONTACTS.addAll(Arrays.asList(new String[][] {
                    {"张三", "13800000001"}, {"李四", "138 0000 0002"}, {"Anna", "+86 138-0000-0003"},
                    {"王五", "13800000004"}, {"10086", "10086"}}));
            // Nine more Z contacts make 21 rows in all: the 13 checked below plus Zoe2 to Zoe9.
            for (int i = 1; i <= 9; i++) {
                ContactsProvider.CONTACTS.add(new String[] {"Zoe" + i, "1375551110" + i});
            }
            IndexListActivity activity = launch(host, picker);
            ListView list = (ListView) activity.findViewById(R.id.list_view_main);
            waitFor(() -> list.getAdapter() != null);
            assertEquals("联系人", ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
            List<String> all = rows(list);
            // "#" comes before the letters, and Chinese names sort under their pinyin initial
            // letter.
            assertEquals(Arrays.asList("最近充值", "妈妈:13900000000", "#", "10086:10086", "A", "Anna:13800000003",
                    "L", "李四:13800000002", "W", "王五:13800000004", "Z", "张三:13800000001", "Zoe1:13755511101"),
                    all.subList(0, 13));
            assertEquals(21, all.size());

            // Touching W on the side index shows the letter and brings the W section to the top.
            View index = activity.findViewById(R.id.index_view);
            TextView indicator = (TextView) activity.findViewById(R.id.index_view_indicator);
            // Slot 23 is W (1 for "#" plus 22 letters after A), and the 0.5 puts the touch in the
            // middle of the slot.
            float y = (1 + 22 + 0.5f) * index.getHeight() / 27;
            long now = SystemClock.uptimeMillis();
            index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
            assertEquals(View.VISIBLE, indicator.getVisibility());
            assertEquals("W", indicator.getText().toString());
            // ACTION_UP hides the indicator; the looper idle that follows runs the scroll.
            index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
            assertEquals(View.GONE, indicator.getVisibility());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(all.indexOf("W"), list.getFirstVisiblePosition());

            // Search by pinyin, name, number and initials; the recent rows stay on top.
            EditText search = (EditText) activity.findViewById(R.id.rc_id_edittext_edit);
            // Search results start at row 2, because the recent header and its row stay in rows 0
            // and 1.
            search.setText("li");
            assertEquals(Arrays.asList("L", "李四:13800000002"), rows(list).subList(2, 4));
            search.setText("王");
            assertEquals(Arrays.asList("W", "王五:13800000004"), rows(list).subList(2, 4));
            search.setText("0003");
            assertEquals(Arrays.asList("A", "Anna:13800000003"), rows(list).subList(2, 4));
            // The side index jumps within a search's rows, and within the full list's once it is emptied.
            search.setText("zoe");
            // Within the "zoe" results the Z header sits at row 2, right after the two recent
            // rows.
            assertEquals(2, touch(list, 26));
            search.setText("");
            assertEquals(all, rows(list));
            assertEquals(all.indexOf("Z"), touch(list, 26));
            // "zs" matches by the initials of a two-character name.
            search.setText("zs");
            assertEquals(Arrays.asList("最近充值", "妈妈:13900000000", "Z", "张三:13800000001"), rows(list));

            // Picking 张三 closes the list and hands name and number back to the asking screen.
            shadowOf(Looper.getMainLooper()).idle();
            // getChildAt counts only laid-out children, so the adapter position 3 is shifted by
            // the first visible position.
            list.getChildAt(3 - list.getFirstVisiblePosition()).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            ShadowActivity shadow = shadowOf(activity);
            // The finished activity's result code and intent are handed to the host for the intent
            // it started, and the host passes them on to the fragment.
            shadowOf(host).receiveResult(mLastStarted, shadow.getResultCode(), shadow.getResultIntent());
            assertEquals(REQUEST, picker.requestCode);
            assertEquals("张三", picker.data.getStringExtra(PhoneNumberListHelper.PHONE_NUMBER_INFO_NAME));
            assertEquals("13800000001", picker.data.getStringExtra(PhoneNumberListHelper.PHONE_NUMBER_INFO_NUMBER));
        } finally {
            account.logout();
        }
    }

    /**
     * CONTACTS is static, so each test starts from an empty phone book.
     */
    @Before
    public void clearContacts() {
        ContactsProvider.CONTACTS.clear();
    }

    /** Ties go by number, a header before its letter's contact; no number, no row; no "#" or trailing header. */
    @Test
    public void ordersTiesAndPrunesSections() throws Exception {
        // The input pairs are bob/…09, Bo with an empty number, C/…07 and Bob/…08. The names Bob
        // and bob tie and are ordered by number, and Bo has no number so it gets no row.
        assertEquals(Arrays.asList("B", "Bob:13800000008", "bob:13800000009", "C", "C:13800000007"),
                rows(open("bob", "13800000009", "Bo", "", "C", "13800000007", "Bob", "13800000008")));
    }

    /** Search: a later character's pinyin, upper-case name, too many initials, headers never, "#" for digits, no name. */
    @Test
    public void searchRules() throws Exception {
        // The null name at the end tests a contact without a name; it never appears among the
        // expected search results.
        ListView list = open("10086", "10086", "李四", "13912345671", "王五", "13912345672", "K9", "13912345673",
                "张三", "13912345674", null, "13912345675");
        EditText search = (EditText) list.getRootView().findViewById(R.id.rc_id_edittext_edit);
        // Each case is a query followed by the expected rows. "zsx" has more initials than any
        // name, so it expects no rows.
        String[][] cases = {{"si", "L", "李四:13912345671"}, {"k9", "K", "K9:13912345673"},
                {"w", "W", "王五:13912345672"}, {"100", "#", "10086:10086"}, {"zsx"}};
        for (String[] c : cases) {
            search.setText(c[0]);
            // The query is the assertion message, so a failure names its case.
            assertEquals(c[0], Arrays.asList(c).subList(1, c.length), rows(list));
        }
    }

    /** A side letter without a section goes to the one before ("#" counts), else the next; past Z stays on Z. */
    @Test
    public void sideIndexFallsBackToNearestSection() throws Exception {
        // Twelve Z contacts make the list long enough to scroll, so the first visible position
        // shows where a jump lands.
        for (int i = 0; i < 12; i++) {
            ContactsProvider.CONTACTS.add(new String[] {"Zoe" + i, "137555111" + (10 + i)});
        }
        // The rows are L 0, W 2 and Z 4. X has no section and goes back to W (2). B has nothing
        // before it and goes forward to L (0). 40 is past Z and stays on Z (4).
        ListView list = open("李四", "13912345671", "王五", "13912345672");
        assertEquals(2, touch(list, 24));
        assertEquals(0, touch(list, 2));
        assertEquals(4, touch(list, 40));
        // CONTACTS is not cleared here, so "#" and 10086 take rows 0 and 1 and push W to 4, and B
        // now falls back to "#" at 0.
        list = open("10086", "10086");
        assertEquals(4, touch(list, 24));
        assertEquals(0, touch(list, 2));
    }

    /** A page that replaced the whole title frame still shows its error page. */
    @Test
    public void errorPageAfterWholeContentReplaced() throws Exception {
        DefTitleActivity page = Robolectric.buildActivity(DefTitleActivity.class).setup().get();
        // true makes the layout replace the whole title frame.
        page.setContentView(R.layout.rc_index_activity_layout, true);
        Fragment error = new Fragment();
        ReflectionHelpers.callInstanceMethod(page, "showErrorPage", ClassParameter.from(Fragment.class, error));
        // The idle commits the error fragment's transaction.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(error.isAdded());
        assertEquals(View.VISIBLE, page.findViewById(R.id.id_error_page_container).getVisibility());
    }

    /**
     * Names and numbers alternate. They are added to whatever CONTACTS already holds, and the
     * activity is launched directly with no fragment waiting for a result.
     */
    private ListView open(String... rows) throws Exception {
        for (int i = 0; i < rows.length; i += 2) {
            ContactsProvider.CONTACTS.add(new String[] {rows[i], rows[i + 1]});
        }
        Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
        ListView list = (ListView) Robolectric.buildActivity(IndexListActivity.class).setup().visible().get()
                .findViewById(R.id.list_view_main);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * seq is the slot number: 0 is "#", 1 to 26 are A to Z, and larger values lie past the last
     * slot.
     */
    private static int touch(ListView list, float seq) {
        View index = list.getRootView().findViewById(R.id.index_view);
        long now = SystemClock.uptimeMillis();
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5,
                (seq + 0.5f) * index.getHeight() / 27, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return list.getFirstVisiblePosition();
    }

    /**
     * getNextStartedActivity takes the intent the fragment started, and the activity is then built
     * from that same intent.
     */
    private IndexListActivity launch(FragmentActivity host, Fragment picker) {
        IndexListActivity.startIndexListActivity(picker, ListHelperFactory.LIST_TYPE_PHONE_NUMBER, REQUEST);
        mLastStarted = shadowOf(host).getNextStartedActivity();
        assertEquals(IndexListActivity.class.getName(), mLastStarted.getComponent().getClassName());
        return Robolectric.buildActivity(IndexListActivity.class, mLastStarted).setup().visible().get();
    }

    /**
     * Reads every adapter item, not only the visible ones. Header items have a null number and
     * show just the name.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            PhoneBookItem item = (PhoneBookItem) adapter.getItem(i);
            rows.add(item.number == null ? item.name : item.name + ":" + item.number);
        }
        return rows;
    }
}
