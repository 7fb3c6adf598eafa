package us.zoom.proguard

/** What the conference lets this user do with Q&A. */
object ConfFeatureSupport {
    /**
     * The context is fetched on every call; with no conference context, every check below is
     * false.
     */
    private val context get() = ConfSessionManager.getInstance().getDefaultConfContext()

    @JvmStatic
    fun canShowQaSettings(): Boolean = context?.isQaSettingsAllowed() == true

    @JvmStatic
    fun isAutoReplyFeatureOn(): Boolean = context?.isAutoReplyFeatureOn() == true

    @JvmStatic
    fun isAutoReplyAllowed(): Boolean = context?.isAutoReplyAllowed() == true
}
