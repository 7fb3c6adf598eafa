// Stand-in for the native messaging engine's chat session: keeps the addon commands sent to it.
package com.belrozo.videobox.ptapp.mm

class ZoomChatSession(private val sessionId: String, private val sessionName: String, private val group: Boolean) {
    /** Each sent addon command as command and params. */
    val sentAddonCommands = mutableListOf<Pair<String?, String?>>()

    fun getSessionId(): String = sessionId

    fun getSessionName(): String = sessionName

    fun isGroup(): Boolean = group

    fun sendAddonCommand(command: String?, params: String?): Boolean {
        sentAddonCommands.add(command to params)
        return true
    }
}
