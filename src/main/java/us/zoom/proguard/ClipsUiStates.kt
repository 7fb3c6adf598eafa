package us.zoom.proguard

import us.zoom.zclips.ui.RecordingTab

/**
 * Which layers of the recording screen show: the tabs (isVideoVisible), the cancel-countdown
 * button (isExitCountdownRunning), the placeholder wording (isSwitchCameraVisible), the small camera
 * preview (isMuteVisible), the finish button with the timer (isRecording), the finishing button
 * (isExitDialogShown), the controls overlay (isPipVisible) and the full-screen camera preview
 * (isAudioVisible).
 */
data class MainUiState(
    val isAudioVisible: Boolean = false,
    val isPipVisible: Boolean = true,
    val isSwitchCameraVisible: Boolean = false,
    val isMuteVisible: Boolean = false,
    val isVideoVisible: Boolean = false,
    val isRecording: Boolean = false,
    val isExitDialogShown: Boolean = false,
    val isExitCountdownRunning: Boolean = false,
)

/**
 * By default most controls show. Pause/resume, go-live, the timer and the animation stay hidden
 * until set, and the countdown text is empty.
 */
data class ControlsUiState(
    val isSwitchCameraVisible: Boolean = true,
    val isMuteVisible: Boolean = true,
    val isStartRecordingVisible: Boolean = true,
    val isPauseVisible: Boolean = true,
    val isPlayVisible: Boolean = true,
    val isPauseResumePlayerVisible: Boolean = false,
    val isPauseResumeVisible: Boolean = false,
    val isCloseVisible: Boolean = true,
    val isGoLiveVisible: Boolean = false,
    val isTabsVisible: Boolean = true,
    val isTimerVisible: Boolean = false,
    val isAnimationVisible: Boolean = false,
    val isEndTextVisible: Boolean = true,
    val isButtonLayoutVisible: Boolean = true,
    val isChangeCameraVisible: Boolean = true,
    val isOpenDocumentVisible: Boolean = true,
    val isPaused: Boolean = false,
    val isCameraSwitchable: Boolean = false,
    val countdownText: String = "",
)

/**
 * selectedPosition is an index into tabs.
 */
data class TabUiState(val tabs: List<RecordingTab>, val selectedPosition: Int)

/** The dialogs of the recording screen: stop, confirm finish, end, pending stop, error. */
class DialogUiState(
    private val stop: Boolean,
    private val confirm: Boolean,
    private val end: Boolean,
    private val pendingStop: Boolean,
    private val error: Boolean,
    private val errorText: String,
) {
    // The values are fixed at construction; a change needs a new state object.
    fun isStopDialogVisible() = stop
    fun isConfirmDialogVisible() = confirm
    fun isEndDialogVisible() = end
    fun isPendingStopDialogVisible() = pendingStop
    fun isErrorDialogVisible() = error
    fun getErrorText() = errorText
}

/** What the view model asks the activity to do. */
class ActivityEvent(
    private val enterPip: Boolean,
    private val finish: Boolean,
    private val openVideoBox: Boolean,
    private val requestProjection: Boolean,
) {
    /**
     * Each flag is fixed at construction; the activity reads them once per event.
     */
    fun needEnterPip() = enterPip
    fun needFinish() = finish
    fun needOpenVideoBox() = openVideoBox
    fun needRequestProjection() = requestProjection
}
