/*
 * Orders shortcuts by ascending action value, e.g. 1 before 3.
 */
package com.belrozo.videobox.view.mm

import us.zoom.proguard.BotShortcutInfo

internal val ReminderActionComparator: (BotShortcutInfo, BotShortcutInfo) -> Int =
    { lhs, rhs -> lhs.action - rhs.action }
