/*
 * Checks that TBSUtils forwards to TBS: init records the application and NetServiceProvider.ttid
 * as the channel, each page, click and account call appends one event string in call order, and
 * uninit clears the initialized flag. TBS.EVENTS is static, so it is cleared first.
 */
package com.taobao.wireless.tmpcharge.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taobao.statistic.TBS;
import com.taobao.wireless.tmpcharge.AppTestBase;
import com.taobao.wireless.tmpcharge.net.NetServiceProvider;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TBSUtilsTest extends AppTestBase {

    /** Job 17: page and button events reach the statistics stand-in. */
    @Test
    public void pageAndButtonEventsReachStatistics() {
        TBS.EVENTS.clear();
        TBSUtils.init();
        assertTrue(TBS.initialized);
        assertSame(RuntimeEnvironment.getApplication(), TBS.environment);
        assertEquals(NetServiceProvider.ttid, TBS.channel);

        TBSUtils.create("P");
        TBSUtils.enter("P");
        TBSUtils.buttonClicked("b");
        TBSUtils.tbsStatistic("s");
        TBSUtils.updateUserAccount("nick");
        TBSUtils.leave("P");
        TBSUtils.destroy("P");
        // tbsStatistic is expected to be recorded as a button click, hence the entry
        // buttonClicked:s.
        assertEquals(Arrays.asList("create:P", "enter:P", "buttonClicked:b", "buttonClicked:s",
                "updateUserAccount:nick", "leave:P", "destroy:P"), TBS.EVENTS);

        TBSUtils.uninit();
        assertFalse(TBS.initialized);
    }
}
