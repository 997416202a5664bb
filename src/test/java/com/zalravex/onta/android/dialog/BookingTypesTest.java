/*
 * Checks the BookingTypes singleton and Formatter. Each category from 1 to 8 falls in exactly one
 * of four booking modes, and unknown or null categories match no set. Formatter shows amounts with
 * an "IDR " prefix and no fractional digits.
 */
package com.zalravex.onta.android.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** How each service category is booked, and how amounts are shown. */
public class BookingTypesTest {

    private static final BookingTypes TYPES = BookingTypes.INSTANCE;

    @Test
    public void everyCategoryIsBookedOneWay() {
        // Adds 1 for each mode that matches. A total other than 1 means the category has no mode
        // or has two.
        for (int category = 1; category <= 8; category++) {
            int ways = (TYPES.quotaBooking().isEqualTo(category) ? 1 : 0)
                    + (TYPES.paxBooking().isEqualTo(category) ? 1 : 0)
                    + (TYPES.dailyBooking().isEqualTo(category) ? 1 : 0)
                    + (TYPES.dateRangeBooking().isEqualTo(category) ? 1 : 0);
            assertEquals("category " + category, 1, ways);
        }
        assertTrue(TYPES.quotaBooking().isEqualTo(1));
        // The long literal shows that isEqualTo also takes long values, not only int.
        assertTrue(TYPES.paxBooking().isEqualTo(7L));
        assertTrue(TYPES.dailyBooking().isEqualTo(5));
        assertTrue(TYPES.dateRangeBooking().isEqualTo(6));
    }

    @Test
    public void unknownAndMissingCategoriesAreInNoSet() {
        assertFalse(TYPES.tourTypes().contains(null));
        assertFalse(TYPES.tourTypes().contains(-1));
        // 9 is past the checked range of 1 to 8. Category 8 is single-date but not multiple-date.
        assertFalse(TYPES.singleDateTypes().includes(9));
        assertTrue(TYPES.singleDateTypes().includes(8));
        assertFalse(TYPES.multipleDateTypes().includes(8));
    }

    @Test
    public void amountsShowInRupiahWithoutFractions() {
        Formatter formatter = Formatter.getInstance();
        String shown = formatter.formatCurrency("1500.75");
        assertTrue(shown, shown.startsWith("IDR "));
        // Only the digits are kept, and "1500.75" must leave 1500: the fraction is dropped, not
        // rounded up to 1501, whatever grouping sign is used.
        assertTrue(shown, shown.replaceAll("[^0-9]", "").equals("1500"));
        // Text that is not a number comes back unchanged.
        assertEquals("abc", formatter.formatCurrency("abc"));
        // A string and a double with the same value must format alike.
        assertEquals(formatter.formatCurrency(1500.0), formatter.formatCurrency("1500"));
    }
}
