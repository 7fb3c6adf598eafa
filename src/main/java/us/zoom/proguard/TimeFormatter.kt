package us.zoom.proguard

import android.content.Context
import android.text.format.DateFormat
import java.util.Date

object TimeFormatter {
    /** Date and time in the user's format. */
    @JvmStatic
    fun format(context: Context, timeMillis: Long): String {
        val date = Date(timeMillis)
        return DateFormat.getMediumDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date)
    }
}
