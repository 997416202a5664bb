/*
 * Checks that two amount-field widgets group the digits with commas as text is set, keep the
 * cursor at the end, leave non-numeric text alone and report formatted text to a registered
 * listener. One shared routine, assertTyping, runs the same four inputs against each widget, with
 * a list that records every listener call.
 */
package com.zalravex.onta.android.component.utility;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The amount fields group the digits by thousands with ',' as they are typed. */
@RunWith(RobolectricTestRunner.class)
public class ThousandSeparatorTest {

    /**
     * After four inputs exactly three reports are expected, so "12a" adds none. Index 2 is the
     * decimal case only because the earlier setText calls ran in this order.
     */
    private static void assertTyping(EditText field, List<String> told) {
        field.setText("1250000");
        assertEquals("1,250,000", field.getText().toString());
        // The selection end equals the length, so the cursor stays after the last character once
        // the commas are inserted.
        assertEquals(field.length(), field.getSelectionEnd());

        // A digit typed after an already grouped value: the old commas are dropped and the 8
        // digits are regrouped as 12,500,009.
        field.setText("1,250,0009");
        assertEquals("typing on keeps one grouping", "12,500,009", field.getText().toString());

        field.setText("2500.5");
        assertEquals("2,500.5", field.getText().toString());

        field.setText("12a");
        assertEquals("what is not a number stays as typed", "12a", field.getText().toString());
        assertEquals(3, told.size());
        assertEquals("2,500.5", told.get(2));
    }

    @Test
    public void bothAmountFieldsGroupThousandsAndReportTheFormattedText() {
        // Both widgets get an empty attribute set from Robolectric, so only their defaults apply.
        android.util.AttributeSet attrs = Robolectric.buildAttributeSet().build();
        List<String> toldMaterial = new ArrayList<>();
        MaterialEditTextThousandSeparator material =
                new MaterialEditTextThousandSeparator(RuntimeEnvironment.getApplication(), attrs);
        material.setListener(toldMaterial::add);
        assertTyping(material, toldMaterial);

        // A separate list for the plain field keeps its three reports apart from the first
        // widget's.
        List<String> toldPlain = new ArrayList<>();
        EditTextThousandSeparator plain = new EditTextThousandSeparator(RuntimeEnvironment.getApplication(), attrs);
        plain.setListener(toldPlain::add);
        assertTyping(plain, toldPlain);
    }
}
