package us.zoom.proguard

/**
 * An entry of the chat list panel, shown in ascending sort index.
 */
class ChatListItem(val labelRes: Int, private val sortIndex: Int) {
    /**
     * The sort index is readable only through this getter.
     */
    fun getSortIndex(): Int = sortIndex
}
