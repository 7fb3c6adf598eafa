package com.belrozo.videobox.view.video

/**
 * Exists only to hold Type.
 */
object VideoRenderer {
    /** What a renderer draws. */
    enum class Type { Camera, Share }
}
