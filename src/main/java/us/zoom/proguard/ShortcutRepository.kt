/*
 * Looks up shortcut actions, handles action events and clears callbacks.
 */
package us.zoom.proguard

interface ShortcutRepository {
    fun getShortcutAction(robotJid: String, actionId: String, index: Int): String?

    fun handleEvent(event: ActionEvent<out ActionPayload>)

    fun clearCallbacks()
}
