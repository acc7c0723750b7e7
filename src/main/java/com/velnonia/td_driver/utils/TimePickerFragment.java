package com.velnonia.td_driver.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Time picker that opens on a HH:MM text; callers override onTimeSet to take the time.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private Activity activity;
    private String time;

    public TimePickerFragment(Activity activity, String time) {
        this.activity = activity;
        this.time = time;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // A text that is not HH:MM opens on the current time.
        try {
            // A text that fails partway keeps what was already read: "14" alone gives hour 14 with
            // the current minute. A null text opens on the current time.
            String[] parts = time.split(":");
            hour = Integer.parseInt(parts[0]);
            minute = Integer.parseInt(parts[1]);
        } catch (Exception e) {
        }
        // true shows the 24-hour clock, matching the HH:MM text.
        return new TimePickerDialog(activity, this, hour, minute, true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
    }
}
