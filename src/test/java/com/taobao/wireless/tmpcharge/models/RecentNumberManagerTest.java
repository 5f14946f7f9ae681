/*
 * Exercises RecentNumberManager, the singleton that keeps recent charge numbers per logged-in user
 * and per type: 1 for phones, 2 for QQ, 3 for games. They live in files under
 * CHARGE_HISTORY_DIRPATH with an in-memory cache. Each test fakes a login by writing USER_ID,
 * USER_NAME and SESSION_ID into UserAccount, saves entries, and then calls clearHistroyInRAM so
 * the reads come back from the files. The tests expect each list to hold the five newest entries,
 * newest first, with a repeated number moved to the front.
 */
package com.taobao.wireless.tmpcharge.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taobao.wireless.tmpcharge.AppTestBase;
import com.taobao.wireless.tmpcharge.account.UserAccount;
import com.taobao.wireless.tmpcharge.models.RecentNumberManager.NameNumberPrice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RecentNumberManagerTest extends AppTestBase {

    @Test
    public void keepsFiveNewestPerUserAndTypeInFiles() throws Exception {
        RecentNumberManager manager = RecentNumberManager.getInstance();
        RecentNumberManager.createHistoryDir();
        // Nobody is logged in yet, so the phone list answers null rather than empty.
        assertNull(manager.getRecentPhones());
        try {
            signIn("90001", "history_a");
            // Six saves overflow the five-entry limit, so 13800000001 is dropped.
            for (int i = 1; i <= 6; i++) {
                manager.saveHistoryInfo(1, new NameNumberPrice("n" + i, "1380000000" + i, "100"));
            }
            // Saving 13800000003 again, with a new name and price, moves it to the front. The
            // expected order becomes 3, 6, 5, 4, 2, and the front entry carries the name again.
            manager.saveHistoryInfo(1, new NameNumberPrice("again", "13800000003", "50"));
            manager.saveHistoryInfo(2, history("10001"));
            manager.saveHistoryInfo(2, history("10002"));
            manager.saveHistoryInfo(3, history("game_a"));

            // The phone file name ends in the user id, which keeps one user's history apart from
            // another's.
            assertTrue(new File(RecentNumberManager.CHARGE_HISTORY_DIRPATH, "mobile_charge_history_90001").isFile());
            // Dropping the cache forces the lists below to be read back from the files.
            manager.clearHistroyInRAM();
            List<String> phones = new ArrayList<String>();
            for (NameNumberPrice nnp : manager.getRecentPhones()) {
                phones.add(nnp.Number);
            }
            assertEquals("[13800000003, 13800000006, 13800000005, 13800000004, 13800000002]", phones.toString());
            assertEquals("again", manager.getLastSavedPhoneNumber().Name);
            assertEquals(2, manager.getRecentQQs().size());
            assertEquals("10002", manager.getLastSavedQQHistory().Number);
            assertEquals("game_a", manager.getLastSavedGameHistory().Number);

            // Another user sees none of these.
            manager.clearHistroyInRAM();
            // The cache was dropped before the user id changed. The new user has saved nothing, so
            // the lists are empty, not null as when logged out.
            signIn("90002", "history_b");
            assertTrue(manager.getRecentPhones().isEmpty());
            assertTrue(manager.getRecentQQs().isEmpty());
            assertNull(manager.getLastSavedGameHistory());
        } finally {
            // logout in finally leaves the shared singleton logged out for the tests that follow.
            UserAccount.getInstance().logout();
        }
    }

    /** QQ and game lists keep the five newest in their files, newest first; a repeat moves to the front. */
    @Test
    public void qqAndGameListsEvictOldestAndMoveRepeats() {
        RecentNumberManager manager = RecentNumberManager.getInstance();
        RecentNumberManager.createHistoryDir();
        signIn("90003", "history_c");
        // Types 2 and 3 each get the same six saves plus a repeat of n3, so both lists should read
        // n3, n6, n5, n4, n2.
        for (int type = 2; type <= 3; type++) {
            for (int i = 1; i <= 6; i++) {
                manager.saveHistoryInfo(type, history("n" + i));
            }
            manager.saveHistoryInfo(type, history("n3"));
        }
        manager.clearHistroyInRAM();
        List<String> numbers = new ArrayList<String>();
        for (ChargeHistory h : manager.getRecentQQs()) {
            numbers.add(h.Number);
        }
        for (ChargeHistory h : manager.getRecentGames()) {
            numbers.add(h.Number);
        }
        assertEquals("[n3, n6, n5, n4, n2, n3, n6, n5, n4, n2]", numbers.toString());
    }

    /** Logged out, every list answers null and drops its cache, so the next user sees none of it. */
    @Test
    public void loggedOutListsAnswerNullAndDropCache() {
        RecentNumberManager manager = RecentNumberManager.getInstance();
        RecentNumberManager.createHistoryDir();
        signIn("90004", "history_d");
        manager.saveHistoryInfo(1, new NameNumberPrice("a", "13800000001", "10"));
        manager.saveHistoryInfo(2, history("10001"));
        manager.saveHistoryInfo(3, history("g1"));
        // Clearing only the session id counts as logged out, even though the user id and name are
        // kept.
        UserAccount.getInstance().SESSION_ID = null;
        assertNull(manager.getRecentPhones());
        assertNull(manager.getRecentQQs());
        assertNull(manager.getRecentGames());
        // The new user must not see the cached lists of 90004, which shows the logged-out reads
        // dropped the cache.
        signIn("90005", "history_e");
        assertTrue(manager.getRecentPhones().isEmpty());
        assertTrue(manager.getRecentQQs().isEmpty());
        assertTrue(manager.getRecentGames().isEmpty());
    }

    /** fromString reads "Number:Price:Name", the name keeping later colons; an empty number or price gives null. */
    @Test
    public void fromStringParsesOrRejects() {
        // The string splits on its first two colons only: 138 is the number, 50 the price, and
        // home:2 the name.
        NameNumberPrice nnp = NameNumberPrice.fromString("138:50:home:2");
        assertEquals("138 50 home:2", nnp.Number + " " + nnp.Price + " " + nnp.Name);
        assertNull(NameNumberPrice.fromString(":50:x"));
        assertNull(NameNumberPrice.fromString("138::x"));
    }

    /**
     * Fakes a login by writing the UserAccount singleton's fields; the session id is built from
     * the user id, so it is never null.
     */
    private static void signIn(String userId, String nick) {
        UserAccount account = UserAccount.getInstance();
        account.USER_ID = userId;
        account.USER_NAME = nick;
        account.SESSION_ID = "sid_" + userId;
    }

    /**
     * The price is fixed at 10 because these tests compare only Number.
     */
    private static ChargeHistory history(String number) {
        ChargeHistory h = new ChargeHistory();
        h.Number = number;
        h.Price = "10";
        return h;
    }
}
