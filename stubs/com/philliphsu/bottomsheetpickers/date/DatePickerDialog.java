package com.philliphsu.bottomsheetpickers.date;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Stand-in for bottomsheetpickers' date picker (not served by any registry): a support dialog
 * fragment showing the platform date picker, opened at the given date and bounded by the min and
 * max dates; the chosen date goes to the listener.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private Calendar minDate;
    private Calendar maxDate;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear,
                                               int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    public void setMinDate(Calendar calendar) { this.minDate = calendar; }

    public void setMaxDate(Calendar calendar) { this.maxDate = calendar; }

    public Calendar getMinDate() { return minDate; }

    public Calendar getMaxDate() { return maxDate; }

    public OnDateSetListener getOnDateSetListener() { return listener; }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(requireContext(),
                (view, y, m, d) -> {
                    if (listener != null) listener.onDateSet(this, y, m, d);
                }, year, monthOfYear, dayOfMonth);
        if (minDate != null) dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        if (maxDate != null) dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        return dialog;
    }

    public static class Builder {
        private final DatePickerDialog dialog;

        public Builder(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
            dialog = newInstance(listener, year, monthOfYear, dayOfMonth);
        }

        public Builder setMinDate(Calendar calendar) { dialog.setMinDate(calendar); return this; }

        public Builder setMaxDate(Calendar calendar) { dialog.setMaxDate(calendar); return this; }

        public DatePickerDialog build() { return dialog; }
    }
}
