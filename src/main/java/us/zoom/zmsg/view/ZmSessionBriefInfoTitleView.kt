/*
 * Lays out the name, a kind tag and a muted icon in one row. setBriefInfo sets only the icon and
 * the tag; the name is filled by whoever takes it from getNameTextView.
 */
package us.zoom.zmsg.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import us.zoom.proguard.ChatFragmentFactory
import us.zoom.proguard.SessionTitleInfo
import us.zoom.videomeetings.R

/**
 * A chat's name with its marks: muted, and the buddy's kind (robot, external, room).
 */
class ZmSessionBriefInfoTitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val nameView = ZMSimpleEmojiTextView(context).apply { maxLines = 1 }
    private val tagView = TextView(context).apply { visibility = View.GONE }
    private val mutedView = ImageView(context).apply {
        setImageResource(R.drawable.zm_ic_muted)
        contentDescription = context.getString(R.string.zm_mm_lbl_muted)
        visibility = View.GONE
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(nameView)
        addView(tagView)
        addView(mutedView)
    }

    fun getNameTextView(factory: ChatFragmentFactory): ZMSimpleEmojiTextView = nameView

    fun setBriefInfo(info: SessionTitleInfo, showTag: Boolean) {
        mutedView.visibility = if (info.isMuted()) View.VISIBLE else View.GONE
        val buddy = info.getBuddyInfo()
        // Robot wins over external and external over room, so a buddy flagged as both robot and
        // external shows robot; no buddy, or none of the flags, hides the tag.
        val tag = when {
            buddy == null -> null
            buddy.isRobot -> R.string.zm_mm_lbl_robot
            buddy.isExternal -> R.string.zm_mm_lbl_external
            buddy.isRoomContact -> R.string.zm_mm_lbl_room
            else -> null
        }
        tagView.visibility = if (tag == null) View.GONE else View.VISIBLE
        // Text is set only when there is a tag, so a hidden tag keeps its last text.
        tag?.let { tagView.setText(it) }
    }
}
