/*
 * Checks what ChargeApplication sets up on start, using the application instance Robolectric
 * created. parseServerTime is called by reflection with hand-written JSON answers.
 */
package com.taobao.wireless.tmpcharge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.taobao.wireless.tmpcharge.cache.CacheHelper;
import com.taobao.wireless.tmpcharge.net.HttpConnector;
import com.taobao.wireless.tmpcharge.utils.ClientInfo;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class ChargeApplicationTest extends AppTestBase {

    /** Job 1: the application reads the client info, readies the cache and takes the gateway's time. */
    @Test
    public void onCreateReadsClientInfoReadiesCacheAndSyncsServerTime() throws Exception {
        ChargeApplication app = (ChargeApplication) RuntimeEnvironment.getApplication();
        assertSame(app, ChargeApplication.getContext());
        assertEquals(app.getPackageName(), ClientInfo.CLIENT_APP_NAME);
        assertEquals("1.0.0", ClientInfo.CLIENT_VERSION);
        assertNotNull(ClientInfo.CLIENT_IMEI);
        assertNotNull(ClientInfo.CLIENT_IMSI);

        byte[] bytes = { 1, 2, 3 };
        // Round trip through the cache: three bytes are stored under one key and read back in full
        // with HttpConnector.readAll.
        CacheHelper.instance.setInputStream("key", new ByteArrayInputStream(bytes));
        assertArrayEquals(bytes, HttpConnector.readAll(CacheHelper.instance.getInputStream("key")));

        // The gateway runs on this machine's clock, so its offset is (about) zero.
        ClientInfo.SERVER_TIME_OFFSET = 3600;
        app.onCreate();
        // A tolerance of one lets the offset differ by a clock step between the gateway and the
        // test.
        waitFor(() -> Math.abs(ClientInfo.SERVER_TIME_OFFSET) <= 1);
    }

    /** parseServerTime: an answer without data or with an empty "t" gives 0 (the offset is kept). */
    @Test
    public void serverTimeMissingIsZero() throws Exception {
        // Both answers lack a usable time: one has no data object, and the other has an empty t.
        for (String answer : new String[] { "{}", "{data:{t:''}}" }) {
            assertEquals(0L, (long) ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication(),
                    "parseServerTime", ClassParameter.from(JSONObject.class, new JSONObject(answer))));
        }
    }
}
