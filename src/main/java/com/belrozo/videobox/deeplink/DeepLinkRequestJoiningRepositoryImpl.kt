/*
 * Turns deep-link join-request callbacks from DeepLinkV2ManagerUI into four shared flows (join,
 * update, dismiss, action) that other code collects. init turns on the messenger's notify handler
 * and registers a listener, and release removes it, so events arrive only between those two calls.
 * Notify_JoinRequest sends an incoming GroupCallBackInfo to a flow chosen by its response type.
 * Update_JoinRequest builds a GroupCallBackInfo from separate fields and sends it to the update or
 * dismiss flow. The two callbacks share msgTimestamps, and every emit runs on a main-dispatcher
 * coroutine.
 */
package com.belrozo.videobox.deeplink

import com.belrozo.videobox.ptapp.DeepLinkV2ManagerUI
import com.belrozo.videobox.ptapp.IMProtos
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import us.zoom.proguard.IZoomMessengerApp
import us.zoom.proguard.DeepLinkRequestJoiningRepository

class DeepLinkRequestJoiningRepositoryImpl(instance: IZoomMessengerApp) : DeepLinkRequestJoiningRepository {

    private val instance: IZoomMessengerApp = instance

    private var listener: DeepLinkV2ManagerUI.DeepLinkV2ManagerUIListener? = null

    /**
     * With no replay and no buffer, an emit with no collectors drops the value, and with
     * collectors it waits until each one takes it.
     */
    private val joinFlow = MutableSharedFlow<IMProtos.GroupCallBackInfo>()

    private val updateFlow = MutableSharedFlow<IMProtos.GroupCallBackInfo>()

    private val dismissFlow = MutableSharedFlow<IMProtos.GroupCallBackInfo>()

    private val actionFlow = MutableSharedFlow<IMProtos.GroupCallBackInfo>()

    /**
     * Maps a message ID to the time from its response-type-15 notification, and Update_JoinRequest
     * reads it back.
     */
    private val msgTimestamps = ConcurrentHashMap<String, Long>()

    /**
     * SupervisorJob keeps one failed emit coroutine from cancelling the others, and
     * Dispatchers.Main delivers every emission on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun getUpdateFlow(): Flow<IMProtos.GroupCallBackInfo> {
        return updateFlow
    }

    override fun getActionFlow(): Flow<IMProtos.GroupCallBackInfo> {
        return actionFlow
    }

    override fun getJoinFlow(): Flow<IMProtos.GroupCallBackInfo> {
        return joinFlow
    }

    override fun getDismissFlow(): Flow<IMProtos.GroupCallBackInfo> {
        return dismissFlow
    }

    override fun init() {
        // The safe calls skip this step when the messenger or its deep-link manager is null, but
        // the listener below is still registered.
        instance.zoomMessenger?.deepLinkManager?.setNotifyRequestHandler()
        listener = object : DeepLinkV2ManagerUI.DeepLinkV2ManagerUIListener {
            override fun Notify_JoinRequest(param: IMProtos.GroupCallBackInfo?, rspType: Int) {
                // A null payload is dropped, and response types other than 15 to 18 match no
                // branch and emit nothing.
                param ?: return
                when (rspType) {
                    15 -> {
                        // Remember the original request time so later updates keep it
                        msgTimestamps[param.msgID] = param.tm
                        // Launching returns control to the callback at once instead of suspending
                        // until collectors take the value.
                        scope.launch { joinFlow.emit(param) }
                    }

                    16 -> {
                        scope.launch { updateFlow.emit(param) }
                    }

                    17 -> {
                        scope.launch { dismissFlow.emit(param) }
                    }

                    18 -> {
                        scope.launch { actionFlow.emit(param) }
                    }
                }
            }

            override fun Update_JoinRequest(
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
                sessionType: Int
            ) {
                // If any of these four strings is null, the update is dropped without emitting.
                param ?: return
                requestId ?: return
                inviterJid ?: return
                inviterName ?: return
                // For example, if request "m1" came in as type 15 with tm 1000, an update for it
                // at currentTime 5000 keeps 1000; an ID that was never recorded uses 5000.
                val timestamp = msgTimestamps[requestId] ?: currentTime
                val payload = IMProtos.GroupCallBackInfo.newBuilder()
                    .setGroupID(param)
                    .setMsgID(requestId)
                    .setActionOwner(
                        IMProtos.BuddyUserInfo.newBuilder()
                            .setJid(inviterJid)
                            .setDisplayName(inviterName)
                            .build()
                    )
                    .setTm(timestamp)
                    .setTmServerside(lastUpdatedAt)
                    .setPrevMsgtime(0)
                    .build()
                // Only status 16 or 17 emits, and clientId, isApproved, isMobileUser and
                // sessionType are not read here.
                when (status) {
                    16 -> { scope.launch { updateFlow.emit(payload) } }
                    17 -> { scope.launch { dismissFlow.emit(payload) } }
                }
            }
        }
        DeepLinkV2ManagerUI.getInstance().addListener(listener)
    }

    override fun release() {
        // This does nothing if init never ran, and clearing the field makes a second release do
        // nothing too.
        listener?.let { DeepLinkV2ManagerUI.getInstance().removeListener(it) }
        listener = null
    }

}
