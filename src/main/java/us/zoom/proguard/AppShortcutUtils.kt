package us.zoom.proguard

object AppShortcutUtils {
    /**
     * The local picture of a shortcut: its app's icon or its robot's picture, as the messenger keeps
     * them; empty when there is none.
     */
    @JvmStatic
    fun getChatAppShortCutPicture(inst: IZoomMessengerApp, shortcut: Any?): String {
        val id = when (shortcut) {
            is AppShortcutInfo -> shortcut.appId
            is BotShortcutInfo -> shortcut.robotJid
            else -> return ""
        }
        return inst.zoomMessenger?.getChatAppShortcutPicture(id).orEmpty()
    }
}
