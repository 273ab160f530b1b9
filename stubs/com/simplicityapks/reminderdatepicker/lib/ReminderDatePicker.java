// Stand-in for ReminderDatePicker: a date spinner and a time spinner (each with a "pick" dialog) that report the chosen moment.
package com.simplicityapks.reminderdatepicker.lib;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ReminderDatePicker extends LinearLayout {
    private static final String[] TIME_NAMES = {"Morning", "Noon", "Afternoon", "Evening", "Night"};
    private static final int[] TIME_HOURS = {9, 13, 17, 20, 23};
    /** Today and the six days after it, before any picked date. */
    private static final int DAYS = 7;

    private final Spinner dateSpinner;
    private final Spinner timeSpinner;
    private final ArrayAdapter<String> dateAdapter;
    private final ArrayAdapter<String> timeAdapter;
    private final ArrayList<Calendar> dates = new ArrayList<Calendar>();
    private final ArrayList<int[]> times = new ArrayList<int[]>();
    private int selectedDate;
    private int selectedTime;
    private OnDateSelectedListener listener;

    public ReminderDatePicker(Context context) {
        this(context, null);
    }

    public ReminderDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        dateAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SimpleDateFormat weekday = new SimpleDateFormat("EEEE", Locale.getDefault());
        for (int i = 0; i < DAYS; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, i);
            dates.add(day);
            dateAdapter.add(i == 0 ? "Today" : i == 1 ? "Tomorrow" : weekday.format(day.getTime()));
        }
        dateAdapter.add("Pick a date\u2026");

        timeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (int i = 0; i < TIME_HOURS.length; i++) {
            times.add(new int[]{TIME_HOURS[i], 0});
            timeAdapter.add(TIME_NAMES[i] + " " + formatTime(TIME_HOURS[i], 0));
        }
        timeAdapter.add("Pick a time\u2026");

        // The first time of day still ahead today; late at night that is tomorrow morning.
        Calendar now = Calendar.getInstance();
        selectedTime = -1;
        for (int i = 0; i < TIME_HOURS.length && selectedTime < 0; i++) {
            if (TIME_HOURS[i] > now.get(Calendar.HOUR_OF_DAY)) {
                selectedTime = i;
            }
        }
        selectedDate = selectedTime < 0 ? 1 : 0;
        selectedTime = Math.max(selectedTime, 0);

        dateSpinner = new Spinner(context);
        dateSpinner.setAdapter(dateAdapter);
        dateSpinner.setSelection(selectedDate);
        timeSpinner = new Spinner(context);
        timeSpinner.setAdapter(timeAdapter);
        timeSpinner.setSelection(selectedTime);
        AdapterView.OnItemSelectedListener onSelected = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent == dateSpinner) {
                    if (position == dates.size()) {
                        pickDate();
                        return;
                    }
                    selectedDate = position;
                } else {
                    if (position == times.size()) {
                        pickTime();
                        return;
                    }
                    selectedTime = position;
                }
                notifyListener();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        dateSpinner.setOnItemSelectedListener(onSelected);
        timeSpinner.setOnItemSelectedListener(onSelected);
        addView(dateSpinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(timeSpinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private String formatTime(int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return android.text.format.DateFormat.getTimeFormat(getContext()).format(time.getTime());
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onDateSelected(getSelectedDate());
        }
    }

    private void pickDate() {
        Calendar current = dates.get(selectedDate);
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar day = Calendar.getInstance();
                day.set(year, month, dayOfMonth);
                // A picked date takes the slot after the fixed days, replacing an earlier pick.
                if (dates.size() > DAYS) {
                    dates.remove(DAYS);
                    dateAdapter.remove(dateAdapter.getItem(DAYS));
                }
                dates.add(DAYS, day);
                dateAdapter.insert(DateFormat.getDateInstance(DateFormat.MEDIUM).format(day.getTime()), DAYS);
                selectedDate = DAYS;
                dateSpinner.setSelection(DAYS);
                notifyListener();
            }
        }, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                dateSpinner.setSelection(selectedDate);
            }
        });
        dialog.show();
    }

    private void pickTime() {
        int[] current = times.get(selectedTime);
        TimePickerDialog dialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                int slot = TIME_HOURS.length;
                if (times.size() > slot) {
                    times.remove(slot);
                    timeAdapter.remove(timeAdapter.getItem(slot));
                }
                times.add(slot, new int[]{hourOfDay, minute});
                timeAdapter.insert(formatTime(hourOfDay, minute), slot);
                selectedTime = slot;
                timeSpinner.setSelection(slot);
                notifyListener();
            }
        }, current[0], current[1], android.text.format.DateFormat.is24HourFormat(getContext()));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                timeSpinner.setSelection(selectedTime);
            }
        });
        dialog.show();
    }

    /** The chosen day at the chosen time, to the minute. */
    public Calendar getSelectedDate() {
        Calendar date = (Calendar) dates.get(selectedDate).clone();
        date.set(Calendar.HOUR_OF_DAY, times.get(selectedTime)[0]);
        date.set(Calendar.MINUTE, times.get(selectedTime)[1]);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }
}
