package us.zoom.proguard

import com.belrozo.videobox.model.ZmBuddyMetaInfo
import com.belrozo.videobox.view.AvatarView
import us.zoom.videomeetings.R

object AppShortcutUtils {
    /** A buddy's avatar: the robot or person picture, with the name for accessibility. */
    @JvmStatic
    fun getAvatarParams(metaInfo: ZmBuddyMetaInfo): AvatarView.Params? =
        AvatarView.Params(0, true).setResource(
            if (metaInfo.getIsRobot()) R.drawable.zm_ic_avatar_robot else R.drawable.zm_ic_avatar_buddy,
            metaInfo.getScreenName(),
        )

    /**
     * The local picture of a shortcut: its app's icon or its robot's picture, as the messenger keeps
     * them; empty when there is none.
     */
    @JvmStatic
    fun getChatAppShortCutPicture(inst: IZoomMessengerApp, shortcut: Any?): String {
        // Any other type returns "" at once, without asking the messenger.
        val id = when (shortcut) {
            is AppShortcutInfo -> shortcut.appId
            is BotShortcutInfo -> shortcut.robotJid
            else -> return ""
        }
        // The result is also "" when there is no messenger or it has no picture for the id.
        return inst.zoomMessenger?.getChatAppShortcutPicture(id).orEmpty()
    }
}
