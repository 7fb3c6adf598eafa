/*
 * Draws an avatar as an image resource over a solid color that is oval or rectangular. A caller
 * builds a Params with the color and shape, adds the image and its accessibility text through the
 * chainable setResource, and applies the whole thing with setAvatar.
 */
package com.belrozo.videobox.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * A chat's avatar picture, on a round or square background.
 */
class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    class Params(val backgroundColor: Int, val isRound: Boolean) {
        var resourceId = 0
            private set
        var contentDescription: String? = null
            private set

        fun setResource(resourceId: Int, contentDescription: String?): Params {
            this.resourceId = resourceId
            this.contentDescription = contentDescription
            return this
        }
    }

    fun setAvatar(params: Params) {
        // A new drawable on each call, so no two views share one mutable background.
        background = GradientDrawable().apply {
            shape = if (params.isRound) GradientDrawable.OVAL else GradientDrawable.RECTANGLE
            setColor(params.backgroundColor)
        }
        // A resourceId of 0, the default when setResource was never called, clears the image and
        // leaves only the background.
        setImageResource(params.resourceId)
        contentDescription = params.contentDescription
    }
}
