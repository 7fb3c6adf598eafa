package us.zoom.apm.fps

/**
 * The FPS monitor's settings: the display's frame rate, the window length, how frames are judged
 * (frames longer than so many frame intervals), and the shares of a window that make an issue.
 */
class FpsConfig(
    private val maxFps: Int = 60,
    private val reportIntervalMs: Long = 1000,
    private val useFrameCount: Boolean = true,
    private val reportDetails: Boolean = true,
    private val issueRatio: Float = 0.1f,
    val slowIntervals: Int = 2,
    val hitchIntervals: Int = 6,
    val frozenMs: Long = 700,
    val continuousJankFrames: Int = 3,
) {
    fun maxFps(): Int = maxFps
    fun reportIntervalMs(): Long = reportIntervalMs
    fun useFrameCount(): Boolean = useFrameCount
    fun reportDetails(): Boolean = reportDetails
    /**
     * At 60 fps this is 1_000_000_000 / 60 = 16_666_666 ns, with the remainder dropped. A maxFps
     * of 0 throws ArithmeticException here.
     */
    fun frameIntervalNs(): Long = 1_000_000_000L / maxFps
    /**
     * Every share, whether by frame count or by time, returns the same issueRatio.
     */
    fun slowFrameRatio(): Float = issueRatio
    fun slowTimeRatio(): Float = issueRatio
    fun hitchFrameRatio(): Float = issueRatio
    fun hitchTimeRatio(): Float = issueRatio
    fun frozenFrameRatio(): Float = issueRatio
    fun frozenTimeRatio(): Float = issueRatio
    fun continuousJankFrameRatio(): Float = issueRatio
    fun continuousJankTimeRatio(): Float = issueRatio
}

/**
 * Receives each closed window once, after the handler has already reset its own state.
 */
fun interface FpsListener {
    fun onFrameRecord(record: ZMFpsHandler.FrameWindow)
}
