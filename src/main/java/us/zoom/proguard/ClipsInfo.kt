package us.zoom.proguard

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/** A clip: its title and its owner. */
data class VideoInfo(val title: String = "", val ownerName: String = "", val ownerAvatar: String = "")

/** A comment on a clip, with its replies. */
data class CommentInfo(
    val id: String = "",
    val time: Long = 0,
    val name: String = "",
    val avatarPath: String = "",
    val text: String = "",
    val replies: List<CommentInfo> = emptyList(),
)

object AvatarBitmapLoader {
    /** The picture at the path, or null when there is none to decode. */
    @JvmStatic
    fun load(path: String): Bitmap? = if (path.isEmpty()) null else BitmapFactory.decodeFile(path)
}
