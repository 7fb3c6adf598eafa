// Stand-in for the native messaging engine's deep-link manager: once the app sets its request
// handler, join requests and their updates from the server reach DeepLinkV2ManagerUI.
package com.belrozo.videobox.ptapp.mm

import com.belrozo.videobox.ptapp.DeepLinkV2ManagerUI
import com.belrozo.videobox.ptapp.IMProtos

class DeepLinkManager {
    private var handlerSet = false

    fun setNotifyRequestHandler(): Boolean {
        handlerSet = true
        return true
    }

    /** The server tells of a join request (15 new, 16 update, 17 dismiss, 18 action). */
    fun onJoinRequest(info: IMProtos.GroupCallBackInfo, rspType: Int) {
        if (handlerSet) DeepLinkV2ManagerUI.getInstance().Notify_JoinRequest(info, rspType)
    }

    /** The server tells of a change to a join request. */
    fun onJoinRequestUpdate(
        groupId: String?, requestId: String?, currentTime: Long, lastUpdatedAt: Long, status: Int,
        inviterJid: String?, inviterName: String?,
    ) {
        if (!handlerSet) return
        DeepLinkV2ManagerUI.getInstance().Update_JoinRequest(null, groupId, requestId, currentTime, lastUpdatedAt,
            status == 16, false, status, inviterJid, inviterName, 0)
    }
}
