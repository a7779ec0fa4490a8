/*
 * Checks the PbSTD number helpers. DataToString divides a scaled long by its rate and prints the
 * requested number of decimals, either as a new string or appended to a StringBuffer. The parsers
 * read a leading number and return zero for anything else. subZeroAndDot drops trailing zeros and
 * a bare dot, and GetValue picks one field from a delimited string.
 */
package com.galrero.commutils.strbuf;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PbSTDTest {

    @Test
    public void scaledPricesPrintWithTheirDecimalsRoundedHalfAwayFromZero() {
        // a futures price of 3512.5 travels as 35125 at rate 10
        assertEquals("3512.5", PbSTD.DataToString(35125L, 1, 10));
        // 12345 at rate 1000 is 12.345; at two decimals the half rounds up to 12.35, and the
        // negative case rounds to -12.35 rather than -12.34.
        assertEquals("12.35", PbSTD.DataToString(12345L, 2, 1000));
        assertEquals("-12.35", PbSTD.DataToString(-12345L, 2, 1000));
        // rate 0 stands for the default 10000
        assertEquals("1.20", PbSTD.DataToString(12000L, 2, 0));
        StringBuffer sb = new StringBuffer("+");
        // The buffer form appends after the existing "+": 123400 at the default rate of 10000 is
        // 12.34.
        PbSTD.DataToString(sb, 1234L * 100L, 2, 0);
        assertEquals("+12.34", sb.toString());
    }

    @Test
    public void typedNumbersReadTheirLeadingNumberAndZeroOtherwise() {
        assertEquals(20, PbSTD.StringToInt("20"));
        assertEquals(-3, PbSTD.StringToInt("-3"));
        assertEquals(3, PbSTD.StringToInt("3.00"));
        assertEquals(0, PbSTD.StringToInt(""));
        assertEquals(0, PbSTD.StringToInt(null));
        assertEquals(0, PbSTD.StringToInt("abc"));
        assertEquals(1200.5f, PbSTD.StringToValue("1200.5"), 0f);
        assertEquals(0f, PbSTD.StringToValue("----"), 0f);
        assertEquals("12.5", PbSTD.subZeroAndDot("12.500"));
        assertEquals("3", PbSTD.subZeroAndDot("3.00"));
        assertEquals("name", PbSTD.GetValue("IF2406|1000|name", 3, '|'));
        // Fields are counted from 1, so index 3 of a two-field string finds nothing and yields an
        // empty string.
        assertEquals("", PbSTD.GetValue("IF2406|1000", 3, '|'));
    }
}
