/*
 * Tests Utils' currency formatting and parsing, hour conversion and link checking. Each test
 * writes the country into the default shared preferences first, and the Utils calls read it from
 * there.
 */
package com.garrenor.amazontracker;

import static org.junit.Assert.*;

import android.content.Context;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context c = RuntimeEnvironment.getApplication();

    private void country(String value) {
        // commit() writes synchronously, so the next Utils call already sees the new country.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString("amazon_country", value).commit();
    }

    @Test
    public void currencyTextInDotAndCommaDecimalCountries() {
        country("amazon.com");
        assertEquals("$1,234.50", Utils.doubleToCurrency(c, 1234.5));
        assertEquals(1234.5, Utils.currencyToDouble(c, "$1,234.50"), 0);
        country("amazon.de");
        // Under amazon.de the amount uses a dot for grouping, a comma for decimals and a
        // non-breaking space before the euro sign.
        assertEquals("1.234,50\u00a0€", Utils.doubleToCurrency(c, 1234.5));
        // a plain space before the symbol is parsed by the non-breaking-space retry
        assertEquals(1234.5, Utils.currencyToDouble(c, "1.234,50 €"), 0);
        // Dollar text parsed under amazon.de yields 0 instead of throwing.
        assertEquals(0, Utils.currencyToDouble(c, "$12.00"), 0);
    }

    @Test
    public void convertHoursPrintsHoursMinutesSeconds() {
        // 10.125 h is 10 h plus 0.125 × 60 = 7.5 min, which is 7 min 30 s.
        assertEquals("10:07:30", Utils.convertHours(10.125));
        assertEquals("00:00:00", Utils.convertHours(0));
    }

    @Test
    public void isLinkValidAcceptsOnlyWellFormedLinksOfChosenCountry() {
        country("amazon.com");
        assertTrue(Utils.isLinkValid(c, "https://www.amazon.com/dp/B1"));
        assertFalse(Utils.isLinkValid(c, "https://www.amazon.de/dp/B1"));
        assertEquals("Link must be from amazon.com", ShadowToast.getTextOfLatestToast());
        // A link without a scheme gets the "Invalid URL" toast rather than the country message.
        assertFalse(Utils.isLinkValid(c, "www.amazon.com/dp/B1"));
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
    }
}
