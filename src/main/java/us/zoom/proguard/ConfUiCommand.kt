package us.zoom.proguard

import com.belrozo.videobox.conference.model.message.ZmConfUICmdType

/** A conference UI command: its type and its data. */
class ConfUiCommand<T>(private val type: ZmConfUICmdType, private val data: T) {
    class CmdInfo(private val type: ZmConfUICmdType) {
        fun getType(): ZmConfUICmdType = type
    }

    /**
     * A new CmdInfo is made on every call, so compare by getType, not by identity.
     */
    fun getCmdInfo(): CmdInfo = CmdInfo(type)

    fun getData(): T = data

    /**
     * The data's own toString is included.
     */
    override fun toString(): String = "ConfUiCommand($type, $data)"
}

/** The conference command whose status changed. */
class ConfStatusEvent(private val cmd: Int) {
    fun getCmd(): Int = cmd

    override fun toString(): String = "ConfStatusEvent($cmd)"
}
