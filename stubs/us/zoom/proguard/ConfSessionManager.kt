// Stand-in for the native conference engine: the Q&A settings, which of them may change, what the
// user may do, and the simulive auto-reply, from the "conference" section of the engine data. It
// applies conference commands 138-147 and tells the registered UI handlers.
package us.zoom.proguard

import com.belrozo.videobox.conference.jni.confinst.IConfCommandInst
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfContext
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfInst
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfStatus
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType
import com.belrozo.videobox.ptapp.EngineData
import org.json.JSONObject

class ConfSessionManager private constructor() : IDefaultConfInst, IDefaultConfContext, IDefaultConfStatus, IConfCommandInst {
    private val settings = HashMap<String, Boolean>()
    private val changeable = HashMap<String, Boolean>()
    private val flags = HashMap<String, Boolean>()

    init {
        load(EngineData.section("conference"))
    }

    /** Starts the conference over again on the given state. */
    fun load(state: JSONObject) {
        settings.clear()
        changeable.clear()
        val qa = state.optJSONObject("qa") ?: JSONObject()
        val canChange = state.optJSONObject("changeable") ?: JSONObject()
        for (name in SETTINGS) {
            settings[name] = qa.optBoolean(name)
            changeable[name] = canChange.optBoolean(name, true)
        }
        for (name in listOf("qaSettingsAllowed", "autoReplyFeature", "autoReplyAllowed", "autoReply")) {
            flags[name] = state.optBoolean(name, name != "autoReply")
        }
    }

    fun getDefaultConfInst(): IDefaultConfInst = this
    fun getDefaultConfContext(): IDefaultConfContext? = this
    fun getDefaultConfStatus(): IDefaultConfStatus? = this
    fun getConfCommandInst(): IConfCommandInst = this

    override fun isAllowAttendeeSubmitQuestion() = settings.getValue("submit")
    override fun isAllowAskQuestionAnonymously() = settings.getValue("anonymous")
    override fun isAllowAttendeeViewAllQuestion() = settings.getValue("viewAll")
    override fun isAllowAttendeeUpvoteQuestion() = settings.getValue("upvote")
    override fun isAllowAttendeeAnswerQuestion() = settings.getValue("answer")
    override fun isAllowAttendeeViewAllQuestionChangable() = changeable.getValue("viewAll")
    override fun isAllowAttendeeUpvoteQuestionChangable() = changeable.getValue("upvote")
    override fun isAllowAttendeeAnswerQuestionChangable() = changeable.getValue("answer")
    override fun isQaSettingsAllowed() = flags.getValue("qaSettingsAllowed")
    override fun isAutoReplyFeatureOn() = flags.getValue("autoReplyFeature")
    override fun isAutoReplyAllowed() = flags.getValue("autoReplyAllowed")
    override fun getSimuliveWebinarAutoReplyStatus() = IDefaultConfStatus.AutoReplyStatus(flags.getValue("autoReply"))

    /** Commands 138-147 turn a Q&A setting on (even) or off (odd); a setting that may not change refuses. */
    override fun handleConfCmd(cmd: Int): Boolean {
        if (cmd !in 138..147) return false
        val name = SETTINGS[(cmd - 138) / 2]
        if (!changeable.getValue(name)) return false
        settings[name] = (cmd - 138) % 2 == 0
        ConfUiSessionRegistry.dispatch(ConfUiCommand(ZmConfUICmdType.CONF_CMD_STATUS_CHANGED, ConfStatusEvent(STATUS_EVENTS[(cmd - 138) / 2])))
        return true
    }

    override fun setSimuliveWebinarAutoReply(enable: Boolean): Boolean {
        if (!isAutoReplyAllowed()) return false
        flags["autoReply"] = enable
        ConfUiSessionRegistry.dispatch(ConfUiCommand(ZmConfUICmdType.CONF_CMD_STATUS_CHANGED, ConfStatusEvent(AUTO_REPLY_EVENT)))
        return true
    }

    /** The host changes this user's role: Q&A settings may or may not be shown any more. */
    fun setQaSettingsAllowed(allowed: Boolean) {
        flags["qaSettingsAllowed"] = allowed
        ConfUiSessionRegistry.dispatchUserStatus(0, USER_ROLE_CHANGED, 0, 0)
    }

    companion object {
        private val SETTINGS = listOf("submit", "anonymous", "viewAll", "upvote", "answer")
        private val STATUS_EVENTS = listOf(33, 34, 36, 37, 38)
        private const val AUTO_REPLY_EVENT = 39
        private const val USER_ROLE_CHANGED = 50
        private val sharedInstance by lazy { ConfSessionManager() }

        @JvmStatic
        fun getInstance(): ConfSessionManager = sharedInstance
    }
}
