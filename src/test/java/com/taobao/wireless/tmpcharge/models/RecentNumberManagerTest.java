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
        assertNull(manager.getRecentPhones());
        try {
            signIn("90001", "history_a");
            for (int i = 1; i <= 6; i++) {
                manager.saveHistoryInfo(1, new NameNumberPrice("n" + i, "1380000000" + i, "100"));
            }
            manager.saveHistoryInfo(1, new NameNumberPrice("again", "13800000003", "50"));
            manager.saveHistoryInfo(2, history("10001"));
            manager.saveHistoryInfo(2, history("10002"));
            manager.saveHistoryInfo(3, history("game_a"));

            assertTrue(new File(RecentNumberManager.CHARGE_HISTORY_DIRPATH, "mobile_charge_history_90001").isFile());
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
            signIn("90002", "history_b");
            assertTrue(manager.getRecentPhones().isEmpty());
            assertTrue(manager.getRecentQQs().isEmpty());
            assertNull(manager.getLastSavedGameHistory());
        } finally {
            UserAccount.getInstance().logout();
        }
    }

    private static void signIn(String userId, String nick) {
        UserAccount account = UserAccount.getInstance();
        account.USER_ID = userId;
        account.USER_NAME = nick;
        account.SESSION_ID = "sid_" + userId;
    }

    private static ChargeHistory history(String number) {
        ChargeHistory h = new ChargeHistory();
        h.Number = number;
        h.Price = "10";
        return h;
    }
}
