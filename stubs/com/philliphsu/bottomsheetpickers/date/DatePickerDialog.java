/*
 * Stand-in for BottomSheetPickers' date picker (com.philliphsu:bottomsheetpickers 2.4.1, not
 * served): a support DialogFragment showing the platform date picker between the given minimum and
 * maximum dates, which hands the picked date to the listener.
 */
package com.philliphsu.bottomsheetpickers.date;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Set only through Builder and not saved with the fragment's state, so unlike the library's
     * picker a recreated dialog keeps no chosen dates.
     */
    private OnDateSetListener listener;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private Calendar minDate;
    private Calendar maxDate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(),
                new android.app.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int y, int m, int d) {
                        if (listener != null) listener.onDateSet(DatePickerDialog.this, y, m, d);
                    }
                }, year, monthOfYear, dayOfMonth);
        if (minDate != null) dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        if (maxDate != null) dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        return dialog;
    }

    public static class Builder {
        private final DatePickerDialog dialog = new DatePickerDialog();

        public Builder(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
            dialog.listener = listener;
            dialog.year = year;
            dialog.monthOfYear = monthOfYear;
            dialog.dayOfMonth = dayOfMonth;
        }

        public Builder setMinDate(Calendar minDate) {
            dialog.minDate = minDate;
            return this;
        }

        public Builder setMaxDate(Calendar maxDate) {
            dialog.maxDate = maxDate;
            return this;
        }

        public DatePickerDialog build() {
            return dialog;
        }
    }
}
