package us.zoom.proguard

import com.belrozo.videobox.ptapp.IMProtos
import kotlinx.coroutines.flow.Flow

/**
 * Join requests to groups, reached through deep links: new, updated, dismissed and acted on.
 */
interface DeepLinkRequestJoiningRepository {
    /**
     * Each flow carries the group's callback info for its kind of event.
     */
    fun getJoinFlow(): Flow<IMProtos.GroupCallBackInfo>

    fun getUpdateFlow(): Flow<IMProtos.GroupCallBackInfo>

    fun getDismissFlow(): Flow<IMProtos.GroupCallBackInfo>

    fun getActionFlow(): Flow<IMProtos.GroupCallBackInfo>

    fun init()

    fun release()
}
