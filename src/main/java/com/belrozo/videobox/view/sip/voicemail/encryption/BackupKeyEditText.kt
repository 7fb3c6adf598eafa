/*
 * An input field for a 24-character backup key that upper-cases input, caps its length and reports
 * every change. After each edit the watcher strips everything but letters and digits and passes
 * the result to the listener, with a flag that is true exactly when 24 remain.
 */
package com.belrozo.videobox.view.sip.voicemail.encryption

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Backup key entry: letters and digits (dashes between groups are allowed); finished at 24 of them.
 */
class BackupKeyEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    interface TextChangeListener {
        fun onTextChanged(input: String, finished: Boolean)
    }

    private var listener: TextChangeListener? = null

    /** The key as typed, without the dashes. */
    val allString: String
        get() = text?.filter { it.isLetterOrDigit() }?.toString()?.uppercase().orEmpty()

    init {
        // Max length 24 + 24 / 4 - 1 = 29: the 24 key characters plus the 5 dashes between six
        // groups of four. The cap counts every character, dashes included.
        filters = arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(KEY_LENGTH + KEY_LENGTH / GROUP - 1))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val key = allString
                // Example: "ABCD-EFGH" gives "ABCDEFGH", length 8, so finished is false; only 24
                // letters or digits make it true.
                listener?.onTextChanged(key, key.length == KEY_LENGTH)
            }
        })
    }

    fun setTextChangeListener(listener: TextChangeListener?) {
        this.listener = listener
    }

    fun setEditTextEnable(enable: Boolean) {
        isEnabled = enable
    }

    companion object {
        private const val KEY_LENGTH = 24
        private const val GROUP = 4
    }
}
