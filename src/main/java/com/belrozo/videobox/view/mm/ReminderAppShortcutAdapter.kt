/*
 * List adapter for app shortcuts that gets each picture from AppShortcutUtils, using the messenger
 * instance from ChatSessionProvider.
 */
package com.belrozo.videobox.view.mm

import android.content.Context
import us.zoom.proguard.AppShortcutInfo
import us.zoom.proguard.AppShortcutUtils
import us.zoom.proguard.BaseListAdapter
import us.zoom.proguard.ChatSessionProvider

internal class ReminderAppShortcutAdapter internal constructor(context: Context) : BaseListAdapter<AppShortcutInfo>(context) {
    override fun getChatAppShortCutPicture(chatAppShortCut: Any?): String {
        return AppShortcutUtils.getChatAppShortCutPicture(ChatSessionProvider.getMessengerInst(), chatAppShortCut)
    }
}
