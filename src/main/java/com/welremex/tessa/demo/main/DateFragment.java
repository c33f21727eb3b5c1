/*
 * Shows a date picker that opens on today and keeps the chosen year, month and day in fields.
 * getTimestamp formats those fields as a year-month-day string for the hosting code to read.
 */
package com.welremex.tessa.demo.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.fragment.app.Fragment;

import com.welremex.tessa.demo.R;

import java.util.Calendar;

public class DateFragment extends Fragment {

    public static DateFragment newInstance() {
        return new DateFragment();
    }

    private DatePicker mDatePicker;

    /**
     * The month is kept zero-based, as Calendar and DatePicker use it, with January as 0.
     */
    private int mYear;
    private int mMonthOfYear;
    private int mDayOfMonth;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.date_fragment, container, false);

        // TIME AND DATE
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonthOfYear = c.get(Calendar.MONTH);
        mDayOfMonth = c.get(Calendar.DAY_OF_MONTH);

        mDatePicker = view.findViewById(R.id.datePicker);

        // The minimum is one second before the current instant, so today's date stays selectable.
        mDatePicker.setMinDate(c.getTimeInMillis() - 1000); // set minimum date as current day
        mDatePicker.init(mYear, mMonthOfYear, mDayOfMonth, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonthOfYear = monthOfYear;
                mDayOfMonth = dayOfMonth;
            }
        });

        return view;
    }

    /**
     * Adds one to the zero-based month and pads the day and month with a leading zero when they
     * are below 10; month index 2 and day 5 give the suffix "-03-05". Before onCreateView runs,
     * all fields are 0, giving "0-01-00".
     */
    public String getTimestamp() {

        //timestamp
        int month = mMonthOfYear + 1;
        String dayOfMonth = String.valueOf(mDayOfMonth);
        String monthOfYear = String.valueOf(month);

        if(mDayOfMonth < 10) {
            dayOfMonth = "0"+mDayOfMonth;
        }
        if(month < 10) {
            monthOfYear = "0"+month;
        }

        return mYear+"-"+monthOfYear+"-"+dayOfMonth;
    }
}
