/*
 * One shared instance relays deep-link join-request callbacks. Notify_JoinRequest and
 * Update_JoinRequest each call the same-named method on every registered listener, in the order
 * they were added, passing the arguments on unchanged.
 */
package com.belrozo.videobox.ptapp

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The hub the messaging engine calls with deep-link join requests and their updates; it hands
 * each call on to every listener.
 */
class DeepLinkV2ManagerUI private constructor() {
    interface DeepLinkV2ManagerUIListener {
        fun Notify_JoinRequest(param: IMProtos.GroupCallBackInfo?, rspType: Int)

        fun Update_JoinRequest(
            clientId: String?,
            param: String?,
            requestId: String?,
            currentTime: Long,
            lastUpdatedAt: Long,
            isApproved: Boolean,
            isMobileUser: Boolean,
            status: Int,
            inviterJid: String?,
            inviterName: String?,
            sessionType: Int,
        )
    }

    /**
     * Copy-on-write: each forEach walks a snapshot, so a listener can remove itself inside its
     * callback without breaking the loop; the change affects only later dispatches.
     */
    private val listeners = CopyOnWriteArrayList<DeepLinkV2ManagerUIListener>()

    fun addListener(listener: DeepLinkV2ManagerUIListener?) {
        // Null and already-registered listeners are ignored, so adding a listener twice still
        // delivers each callback to it once.
        if (listener != null && listener !in listeners) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: DeepLinkV2ManagerUIListener) {
        listeners.remove(listener)
    }

    fun Notify_JoinRequest(param: IMProtos.GroupCallBackInfo?, rspType: Int) {
        listeners.forEach { it.Notify_JoinRequest(param, rspType) }
    }

    fun Update_JoinRequest(
        clientId: String?, param: String?, requestId: String?, currentTime: Long, lastUpdatedAt: Long,
        isApproved: Boolean, isMobileUser: Boolean, status: Int, inviterJid: String?, inviterName: String?,
        sessionType: Int,
    ) {
        listeners.forEach {
            it.Update_JoinRequest(clientId, param, requestId, currentTime, lastUpdatedAt, isApproved, isMobileUser,
                status, inviterJid, inviterName, sessionType)
        }
    }

    companion object {
        /**
         * Created eagerly with the companion; getInstance hands this one object to every caller.
         */
        private val sharedInstance = DeepLinkV2ManagerUI()

        @JvmStatic
        fun getInstance(): DeepLinkV2ManagerUI = sharedInstance
    }
}
