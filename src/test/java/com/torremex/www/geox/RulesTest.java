package com.torremex.www.geox;

import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.torremex.www.geox.database.ApiHelper;
import com.torremex.www.geox.utils.UtilityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of the missing own classes that the jobs' totals, checks and stores rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** Checkout's totals round half up on the decimal value, not on the binary double. */
    @Test
    public void roundsHalfUp() {
        assertEquals(15.84, UtilityHelper.round(15.835, 2), 0);
        assertEquals(1.01, UtilityHelper.round(1.005, 2), 0);
        assertEquals(3.0, UtilityHelper.round(2.5, 0), 0);
    }

    @Test
    public void emailNeedsNameAtAndDomain() {
        assertTrue(UtilityHelper.isEmailValid("rami.h@example.com"));
        assertFalse(UtilityHelper.isEmailValid("rami.h@"));
        assertFalse(UtilityHelper.isEmailValid("rami.h example.com"));
        assertFalse(UtilityHelper.isEmailValid(""));
    }

    @Test
    public void colorizesEveryOccurrence() {
        Spannable text = UtilityHelper.colorized("Points: 10, Points: 20", "Points", Color.RED);
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(12, text.getSpanStart(spans[1]));
    }

    /** A key written again replaces its value; the app and cache stores keep their own rows. */
    @Test
    public void storesReplaceAndStayApart() {
        ApiHelper stores = new ApiHelper(RuntimeEnvironment.getApplication());
        assertNull(stores.App.get("Basket"));
        stores.App.set("Basket", "one");
        stores.App.set("Basket", "two");
        stores.Cache.set("Basket", "cached");
        assertEquals("two", stores.App.get("Basket"));
        assertEquals("cached", new ApiHelper(RuntimeEnvironment.getApplication()).Cache.get("Basket"));
    }
}
