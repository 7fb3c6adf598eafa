package us.zoom.proguard

import android.content.Context
import android.text.format.DateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object TimeFormatter {
    /** Date and time in the user's format. */
    @JvmStatic
    fun formatDateTime(context: Context, timeMillis: Long): String {
        val date = Date(timeMillis)
        // Date, then a space, then time, each in the user's chosen format.
        return DateFormat.getMediumDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date)
    }

    /** Abbreviated date with year, and time: "Jan 5, 2027, 3:04 PM". */
    @JvmStatic
    fun formatStyleV4(context: Context, timeMillis: Long): String = android.text.format.DateUtils.formatDateTime(
        context, timeMillis,
        android.text.format.DateUtils.FORMAT_SHOW_DATE or android.text.format.DateUtils.FORMAT_SHOW_YEAR or
            android.text.format.DateUtils.FORMAT_SHOW_TIME or android.text.format.DateUtils.FORMAT_ABBREV_MONTH,
    )

    @JvmStatic
    fun formatTime(timeMillis: Long): String =
        java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(Date(timeMillis))

    /** The local day a time falls on, counted from the epoch. */
    @JvmStatic
    fun getDayIndex(timeMillis: Long): Long =
        TimeUnit.MILLISECONDS.toDays(timeMillis + TimeZone.getDefault().getOffset(timeMillis))
}
