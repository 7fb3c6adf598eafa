/*
 * List adapter for bot shortcuts that gets each picture from AppShortcutUtils, using the messenger
 * instance from ChatSessionProvider.
 */
package com.belrozo.videobox.view.mm

import android.content.Context
import us.zoom.proguard.AppShortcutUtils
import us.zoom.proguard.BaseListAdapter
import us.zoom.proguard.BotShortcutInfo
import us.zoom.proguard.ChatSessionProvider

internal class ReminderBotShortcutAdapter internal constructor(context: Context) : BaseListAdapter<BotShortcutInfo>(context) {
    override fun getChatAppShortCutPicture(chatAppShortCut: Any?): String {
        return AppShortcutUtils.getChatAppShortCutPicture(ChatSessionProvider.getMessengerInst(), chatAppShortCut)
    }
}
