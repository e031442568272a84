/*
 * Checks the phone, email and Latin-letter tests of Utils, and the half-up decimal formatting of
 * keepDecimal.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The checks and formats that the forms and price labels rest on. */
public class UtilsTest {

    @Test
    public void phoneNumberIsElevenDigitsFromOneThreeToOneNine() {
        assertTrue(Utils.checkPhoneNumber("13812345678"));
        assertTrue(Utils.checkPhoneNumber("19912345678"));
        // The second digit 2 falls outside 3 to 9; the next lines reject 10 and 12 digits and a
        // letter.
        assertFalse(Utils.checkPhoneNumber("12812345678"));
        assertFalse(Utils.checkPhoneNumber("1381234567"));
        assertFalse(Utils.checkPhoneNumber("138123456789"));
        assertFalse(Utils.checkPhoneNumber("1381234567a"));
        assertFalse(Utils.checkPhoneNumber(""));
    }

    @Test
    public void emailNeedsNameAtDomainDotSuffix() {
        assertTrue(Utils.isEmail("li.ming@mail.example.com"));
        assertFalse(Utils.isEmail("li.ming@example"));
        assertFalse(Utils.isEmail("li.ming.example.com"));
        assertFalse(Utils.isEmail("@example.com"));
    }

    @Test
    public void keepDecimalRoundsHalfUpAndPadsZeros() {
        assertEquals("2.35", Utils.keepDecimal(2.345, 2));
        // 0.1 * 3 is slightly above 0.3 as a double, and rounding to two places still shows 0.30.
        assertEquals("0.30", Utils.keepDecimal(0.1 * 3, 2));
        assertEquals("3.00", Utils.keepDecimal(3, 2));
        // With 0 places, 12.5 rounds half up to 13.
        assertEquals("13", Utils.keepDecimal(12.5, 0));
        // The float product is widened to a double before rounding and must still read 95.0.
        assertEquals("95.0", Utils.keepDecimal(Float.parseFloat("0.95") * 100, 1));
    }

    @Test
    public void letterSearchOnlyForLatinLetters() {
        assertTrue(Utils.isLetter("bj"));
        // Chinese characters and digits do not count as letters.
        assertFalse(Utils.isLetter("北京"));
        assertFalse(Utils.isLetter("b1"));
    }
}
