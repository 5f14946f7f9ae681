/*
 * Checks how OrderResultInfo, OrderResultItemInfoBean and Sku read gateway JSON answers. The
 * answers are built from lenient org.json literals with unquoted keys and single-quoted strings.
 */
package com.taobao.wireless.tmpcharge.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.taobao.wireless.tmpcharge.AppTestBase;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class AnswerModelsTest extends AppTestBase {

    /**
     * OrderResultInfo: all entries failed (one without result) keeps none and the last failure's
     * text; no orderList or no data is no order; a failed entry takes no order fields.
     */
    @Test
    public void failedOrderAnswers() throws Exception {
        // Both entries fail: one says result false and the other has no result at all. The answer
        // is not available, keeps no entries, and reports b, the desc of the last one.
        OrderResultInfo failed = new OrderResultInfo(new JSONObject(
                "{data:{orderList:[{result:false,desc:'a'},{desc:'b',orderId:'1'}]}}"));
        assertFalse(failed.isAvailable());
        assertEquals(0, failed.getmOrderResultList().size());
        assertEquals("b", failed.getErrorMsg());
        assertFalse(new OrderResultInfo(new JSONObject("{data:{}}")).isAvailable());
        // With no data key the list stays null, while data without orderList only makes the answer
        // unavailable.
        assertNull(new OrderResultInfo(new JSONObject("{}")).getmOrderResultList());
        assertNull(new OrderResultItemInfoBean(new JSONObject("{desc:'b',orderId:'1'}")).getOrderId());
    }

    /** Sku: a new answer replaces the old properties in the same list; a null one changes nothing. */
    @Test
    public void skuAnswers() throws Exception {
        Sku sku = new Sku(new JSONObject("{skuid:7,skuPropertyList:[{},{}]}"));
        List<SkuItem> props = sku.getPropList();
        // The second answer has no skuid, so the id falls to 0, and its single property replaces
        // the two inside the same list object.
        sku.parseResponse2Bean(new JSONObject("{skuPropertyList:[{}]}"));
        assertEquals(0, sku.getSkuId());
        assertSame(props, sku.getPropList());
        assertEquals(1, props.size());
        // A null answer is ignored rather than clearing the list.
        sku.parseResponse2Bean(null);
        assertEquals(1, props.size());
    }
}
