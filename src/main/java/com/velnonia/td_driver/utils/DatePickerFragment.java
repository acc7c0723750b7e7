package com.velnonia.td_driver.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker that opens on a MM/DD/YYYY text; callers override onDateSet to take the date.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private Activity activity;
    private String date;

    public DatePickerFragment(Activity activity, String date) {
        this.activity = activity;
        this.date = date;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // A text that is not MM/DD/YYYY opens on today.
        try {
            // Fields are read one by one, so a text that fails partway keeps what was already
            // read: "03" alone gives March with today's day and year. A null text opens on today.
            String[] parts = date.split("/");
            // The dialog takes a zero-based month, so "03" becomes 2.
            month = Integer.parseInt(parts[0]) - 1;
            day = Integer.parseInt(parts[1]);
            year = Integer.parseInt(parts[2]);
        } catch (Exception e) {
        }
        return new DatePickerDialog(activity, this, year, month, day);
    }

    /**
     * The month is zero-based, as DatePicker gives it.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
    }
}
