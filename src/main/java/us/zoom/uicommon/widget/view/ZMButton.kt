/*
 * An AppCompat button whose @JvmOverloads constructor lets Java pass attributes or omit them.
 */
package us.zoom.uicommon.widget.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class ZMButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs)
