// Stand-in for ReminderDatePicker's OnDateSelectedListener: hears the date and time the user chose.
package com.simplicityapks.reminderdatepicker.lib;

import java.util.Calendar;

public interface OnDateSelectedListener {
    void onDateSelected(Calendar date);
}
