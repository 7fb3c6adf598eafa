/*
 * Chat list filters. Each subclass fixes the string resource of its label, and each instance keeps
 * its own selection flag, which starts as false.
 */
package us.zoom.proguard

import us.zoom.videomeetings.R

/**
 * A chat list filter of the filter window.
 */
abstract class ChatFilter(val labelRes: Int) {
    var selected = false
}

class AllFilter : ChatFilter(R.string.zm_mm_chat_filter_all)

class UnreadFilter : ChatFilter(R.string.zm_mm_chat_filter_unread)

class FavoriteFilter : ChatFilter(R.string.zm_mm_chat_filter_favorite)

class MentionFilter : ChatFilter(R.string.zm_mm_chat_filter_mention)
