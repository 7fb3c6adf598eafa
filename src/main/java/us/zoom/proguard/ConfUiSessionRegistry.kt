/*
 * Registry of conference UI handlers, keyed by owner, session type and handler. dispatch hands a
 * command to each handler whose set contains the command's type. dispatchUserStatus does the same
 * for handlers registered with USER_STATUS_CHANGED. The list is copy-on-write, so handlers may
 * register or unregister while a dispatch is running.
 */
package us.zoom.proguard

import com.belrozo.videobox.conference.context.ZmUISessionType
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Where UI handlers register for conference command types; the conference engine hands its
 * commands and user status changes here.
 */
object ConfUiSessionRegistry {
    private class Entry(val owner: Any, val type: ZmUISessionType, val handler: WeakUiCommandHandler<*>, val cmds: Set<ZmConfUICmdType>)

    private val entries = CopyOnWriteArrayList<Entry>()

    @JvmStatic
    fun register(owner: Any, type: ZmUISessionType, handler: WeakUiCommandHandler<*>, cmds: Set<ZmConfUICmdType>) {
        /**
         * Registering the same owner, handler and type again replaces the earlier entry, so the
         * handler is not called twice.
         */
        unregister(owner, type, handler, cmds)
        /**
         * Stores a copy of the set, so later changes to the caller's set do not change dispatch.
         */
        entries.add(Entry(owner, type, handler, cmds.toSet()))
    }

    @JvmStatic
    fun unregister(owner: Any, type: ZmUISessionType, handler: WeakUiCommandHandler<*>, cmds: Set<ZmConfUICmdType>) {
        // Owner and handler match by identity and the type by equality; the command set plays no
        // part.
        entries.removeAll { it.owner === owner && it.handler === handler && it.type == type }
    }

    @JvmStatic
    fun <T> dispatch(command: ConfUiCommand<T>) {
        entries.filter { command.getCmdInfo().getType() in it.cmds }.forEach { it.handler.handleUICommand(command) }
    }

    @JvmStatic
    fun dispatchUserStatus(status: Int, cmd: Int, userId: Long, userAction: Int) {
        entries.filter { ZmConfUICmdType.USER_STATUS_CHANGED in it.cmds }
            .forEach { it.handler.onUserStatusChanged(status, cmd, userId, userAction) }
    }
}
