package us.zoom.libtools.utils

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.PersistableBundle

object ZmMimeTypeUtils {
    /**
     * Puts the text (with its html form and intent, when given) on the clipboard; sensitive text is
     * marked so that the system does not show it.
     */
    @JvmStatic
    fun copyToClipboard(context: Context?, label: String, text: String?, html: String?, intent: Intent?, sensitive: Boolean) {
        // With no context or no clipboard service, nothing is copied.
        val clipboard = context?.getSystemService(ClipboardManager::class.java) ?: return
        // The HTML form and its MIME type are used only when html is given. Otherwise the clip is
        // plain text.
        val item = if (html == null) ClipData.Item(text, intent, null) else ClipData.Item(text, html, intent, null)
        val mimeType = if (html == null) ClipDescription.MIMETYPE_TEXT_PLAIN else ClipDescription.MIMETYPE_TEXT_HTML
        val clip = ClipData(label, arrayOf(mimeType), item)
        if (sensitive) {
            // Systems that read this extra hide the text in their copy preview.
            clip.description.extras = PersistableBundle().apply { putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true) }
        }
        clipboard.setPrimaryClip(clip)
    }
}
