/*
 * Pins down the ChargeUtils number helpers on fixed inputs. These cover accepted and refused
 * mobile formats, null on empty input, and the trimming and digit filtering rules.
 */
package com.taobao.wireless.tmpcharge.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taobao.wireless.tmpcharge.AppTestBase;

import org.junit.Test;

public class ChargeUtilsNumberTest extends AppTestBase {

    /** Prefixes, separators, lengths, empty input and digit bounds of the number helpers. */
    @Test
    public void numberRules() {
        assertTrue(ChargeUtils.isMobileNumber("13800000000"));
        // A 0086 prefix separated by a space is accepted, while dots as separators and a ten-digit
        // number after +86 are not.
        assertTrue(ChargeUtils.isMobileNumber("0086 13800000000"));
        assertFalse(ChargeUtils.isMobileNumber("138.0000.0000"));
        assertFalse(ChargeUtils.isMobileNumber("+86 1380000000"));
        assertNull(ChargeUtils.getTrimedMobileNumber(""));
        assertEquals("0101234", ChargeUtils.getTrimedMobileNumber("010-1234"));
        // A run of fourteen digits keeps only its last eleven.
        assertEquals("45678901234", ChargeUtils.getTrimedMobileNumber("12345678901234"));
        assertNull(ChargeUtils.filterNumberString(""));
        // The slash and colon sit just below '0' and just above '9' in ASCII, so only the two ends
        // of the digit range survive.
        assertEquals("09", ChargeUtils.numberFilter("/0:9"));
    }
}
