package us.zoom.proguard

import android.content.Intent
import android.os.Bundle
import us.zoom.zmsg.fragment.MMChatInputFragment

/**
 * Hands out the chat fragments and the chats' notification settings.
 */
class ChatFragmentFactory private constructor() {
    class FragmentProvider internal constructor() {
        /** A chat input for the chat (and thread), with the intent's extras as its arguments. */
        fun createChatInputFragment(intent: Intent, sessionId: String?, threadId: String?, extras: Bundle?): MMChatInputFragment? {
            // A null or empty session id gives null instead of a fragment.
            if (sessionId.isNullOrEmpty()) return null
            return MMChatInputFragment.newInstance(intent, sessionId, threadId, extras)
        }
    }

    class NotificationSettingMgr internal constructor() {
        fun isSessionMuted(sessionId: String?): Boolean =
            ChatSessionProvider.getMessengerInst().zoomMessenger?.isSessionMuted(sessionId) == true
    }

    private val fragmentProvider = FragmentProvider()
    private val notificationSettingMgr = NotificationSettingMgr()

    fun getFragmentProvider(): FragmentProvider = fragmentProvider

    /**
     * This always returns the same instance created with the factory.
     */
    fun getNotificationSettingMgr(): NotificationSettingMgr? = notificationSettingMgr

    companion object {
        /**
         * The instance is created eagerly, when the companion is first used.
         */
        private val sharedInstance = ChatFragmentFactory()

        @JvmStatic
        fun getInstance(): ChatFragmentFactory = sharedInstance
    }
}
