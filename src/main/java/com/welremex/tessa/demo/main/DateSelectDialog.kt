/*
 * Dialog for choosing the date and time of a booking. A child DateFragment supplies the date part
 * and a 24-hour TimePicker supplies the hour and minute. On confirm, both parts are joined into
 * one string, which is converted to a timestamp and handed to the shared CommandFragment.
 */
package com.welremex.tessa.demo.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import com.welremex.tessa.demo.R
import com.welremex.tessa.demo.utils.Utils
import java.util.Calendar
import java.util.Locale

/**
 * Picks the date (DateFragment page) and the time of a booking, in the company time zone, and
 * hands the timestamp to CommandFragment.changeResaDate.
 */
class DateSelectDialog : DialogFragment() {

    /**
     * The currentHour and currentMinute accessors of TimePicker are deprecated, hence the
     * suppression.
     */
    @Suppress("DEPRECATION")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_date_select, container, false)

        val dateFragment = DateFragment.newInstance()
        childFragmentManager.beginTransaction().replace(R.id.date_container, dateFragment).commit()

        // The time starts on the booking time already chosen, or on now.
        val calendar = Calendar.getInstance(Utils.getNetCabTimeZone())
        // A value of 0 means no booking time has been chosen yet, so the calendar keeps the
        // current time.
        if (CommandFragment.mDateTime != 0L)
            calendar.timeInMillis = CommandFragment.mDateTime
        val timePicker = view.findViewById<TimePicker>(R.id.time_picker)!!
        timePicker.setIs24HourView(true)
        timePicker.currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        timePicker.currentMinute = calendar.get(Calendar.MINUTE)

        view.findViewById<View>(R.id.button_action)!!.setOnClickListener {
            // For example, hour 9 and minute 5 give "09:05:00", appended after a space to the date
            // text of dateFragment. Locale.FRANCE fixes the digit formatting whatever the device
            // locale.
            val date = String.format(Locale.FRANCE, "%s %02d:%02d:00",
                    dateFragment.timestamp, timePicker.currentHour, timePicker.currentMinute)
            CommandFragment.getInstance().changeResaDate(Utils.strDateToTimestamp(date))
            dismiss()
        }
        view.findViewById<View>(R.id.button_back)!!.setOnClickListener { dismiss() }

        return view
    }

    companion object {
        fun newInstance(): DateSelectDialog {
            return DateSelectDialog()
        }
    }
}
