package us.zoom.proguard

import android.os.Bundle
import android.telephony.PhoneNumberUtils
import com.belrozo.videobox.VideoBoxApplication
import java.util.Locale
import us.zoom.core.helper.ZMLog

object BundleUtils {
    /** A bundle of string pairs: key, value, key, value, ... */
    @JvmStatic
    fun createBundle(vararg keysAndValues: String): Bundle = Bundle().apply {
        // Pass an even count: a trailing lone key leaves a one-element chunk that the
        // destructuring cannot read. A repeated key keeps its last value.
        keysAndValues.toList().chunked(2).forEach { (key, value) -> putString(key, value) }
    }
}

object PhoneNumberFormatter {
    /** The number in the format of the user's country; as it is when that cannot be done. */
    @JvmStatic
    fun formatNumber(number: String): String = PhoneNumberUtils.formatNumber(number, Locale.getDefault().country) ?: number
}

object ErrorReporter {
    @JvmStatic
    fun report(error: Throwable) {
        // Only toString is logged, so the stack trace is not kept.
        ZMLog.e("ErrorReporter", "%s", error.toString())
    }
}

/**
 * The voicemail encryption switch, kept in the app's settings; on unless turned off.
 */
object ZmFeatureGuard {
    private const val KEY = "voicemail_encryption_enabled"

    private val settings
        get() = VideoBoxApplication.getSettings()

    @JvmStatic
    fun isEnabled(): Boolean = settings.getBoolean(KEY, true)
}
