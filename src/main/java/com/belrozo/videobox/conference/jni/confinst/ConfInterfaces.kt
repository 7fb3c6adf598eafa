package com.belrozo.videobox.conference.jni.confinst

/** The conference's Q&A settings. */
interface IDefaultConfInst {
    fun isAllowAttendeeSubmitQuestion(): Boolean
    fun isAllowAskQuestionAnonymously(): Boolean
    fun isAllowAttendeeViewAllQuestion(): Boolean
    fun isAllowAttendeeUpvoteQuestion(): Boolean
    fun isAllowAttendeeAnswerQuestion(): Boolean
}

/** Which Q&A settings the host may change, and what the conference offers. */
interface IDefaultConfContext {
    fun isAllowAttendeeViewAllQuestionChangable(): Boolean
    fun isAllowAttendeeUpvoteQuestionChangable(): Boolean
    fun isAllowAttendeeAnswerQuestionChangable(): Boolean
    fun isQaSettingsAllowed(): Boolean
    fun isAutoReplyFeatureOn(): Boolean
    fun isAutoReplyAllowed(): Boolean
}

/**
 * The conference's live state, as opposed to its settings.
 */
interface IDefaultConfStatus {
    /**
     * Only whether simulive webinar auto reply is turned on.
     */
    class AutoReplyStatus(private val enable: Boolean) {
        fun getEnable(): Boolean = enable
    }

    fun getSimuliveWebinarAutoReplyStatus(): AutoReplyStatus
}

/** Sends commands to the conference; false when the conference refuses one. */
interface IConfCommandInst {
    /**
     * The command is a plain int; a false result means it was not carried out.
     */
    fun handleConfCmd(cmd: Int): Boolean
    fun setSimuliveWebinarAutoReply(enable: Boolean): Boolean
}
