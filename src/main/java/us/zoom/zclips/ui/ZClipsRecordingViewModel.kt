/*
 * Drives the clip recording screen by keeping tab, audio, video, countdown, dialog and
 * picture-in-picture flags in plain fields and republishing them as four UI state flows and an
 * elapsed-time flow whenever refreshUiState runs. Public on… methods take user actions, call
 * RecordingUseCase, ProjectionManager and RecordingUtils, and then rebuild state. One-shot
 * instructions to the activity go out as ActivityEvent values on shareEventFlow. Upload results
 * and camera-switch callbacks arrive only after startObserving, and onCleared detaches them again.
 * A roughly three-second CountDownTimer gates every recording start, and a coroutine ticker
 * advances the elapsed time.
 */
package us.zoom.zclips.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import us.zoom.common.ps.jnibridge.PSCallback
import us.zoom.common.ps.jnibridge.PSMgr
import us.zoom.core.helper.ZMLog
import us.zoom.proguard.ActivityEvent
import us.zoom.proguard.CameraManager
import us.zoom.proguard.CameraSwitchListener
import us.zoom.proguard.ControlsUiState
import us.zoom.proguard.DialogUiState
import us.zoom.proguard.MainUiState
import us.zoom.proguard.ProjectionManager
import us.zoom.proguard.RecordingUseCase
import us.zoom.proguard.RecordingUtils
import us.zoom.proguard.ShareFrameCallback
import us.zoom.proguard.TabUiState
import us.zoom.proguard.UploadListener
import us.zoom.zclips.data.ZClipsServiceImpl

/**
 * All screen state lives in unsynchronized vars that the build functions read, so each mutation
 * must be followed by refreshUiState before collectors see it.
 */
class ZClipsRecordingViewModel(
    private val appCtx: Context,
    private val psMgr: PSMgr,
    private val projectionMgr: ProjectionManager,
    private val cameraMgr: CameraManager,
    private val utils: RecordingUtils,
    private val recordingUseCase: RecordingUseCase,
    private val psCallback: PSCallback
) : ViewModel() {

    companion object {
        private const val TAG = "ZClipsRecordingActivityViewModel"
        /**
         * With COUNTDOWN_MS = 2999, onTick shows 1 + 2999/1000 = 3, then 1 + 1999/1000 = 2, then 1
         * + 999/1000 = 1 before onFinish fires.
         */
        const val TICK_INTERVAL_MS = 1000
        const val COUNTDOWN_MS = 2999L
        /**
         * Order matters: index 0 (VideoTab) becomes the initial selectedTab, and TabUiState
         * positions are indexes into this list.
         */
        private val ALL_TABS = listOf(RecordingTab.VideoTab, RecordingTab.ScreenTab, RecordingTab.LiveTab)
        private val BASIC_TABS = listOf(RecordingTab.VideoTab, RecordingTab.LiveTab)

        val allTabs: List<RecordingTab> get() = ALL_TABS
        val basicTabs: List<RecordingTab> get() = BASIC_TABS
        }
        
    /**
     * Formatted as "mm:ss", or "HH:mm:ss" once an hour has passed; only cancelRecordingTimer
     * resets it to "00:00".
     */
    private var elapsedTime: String = "00:00"
    private var recordingTimerJob: Job? = null
    private var audioEnabled: Boolean = true
    private var videoEnabled: Boolean = true
    /**
     * Decided once at construction, so a later change in utils.isScreenTabEnabled() does not alter
     * the tab list.
     */
    private val availableTabs: List<RecordingTab> = if (utils.isScreenTabEnabled()) ALL_TABS else BASIC_TABS
    /**
     * Assigned from isRecordingPaused(), so true means paused; the ticker reads it on
     * Dispatchers.Default, which is why it is volatile, and advances only while it is false.
     */
    @Volatile private var recording: Boolean = false

    private var countdownText: String = ""
    /**
     * Non-null exactly while a countdown runs; startExitCountdown uses it to refuse a second
     * timer.
     */
    private var exitCountdown: ExitCountdownTimer? = null
    private var selectedTab: RecordingTab = availableTabs[0]

    /**
     * Makes startObserving run its body only once, so listeners are never registered twice.
     */
    private var observing: Boolean = false
    private var inPipMode: Boolean = false
    private var showStopDialog = false
    private var showConfirmDialog = false
    private var showEndDialog = false
    /**
     * Set when an upload callback reports second code 2002; drives the pending-stop dialog, whose
     * confirm retries the upload.
     */
    private var pendingStop = false
    private var showErrorDialog = false
    /**
     * Holds the upload callback's second code as text for the error dialog; cleared when that
     * dialog is confirmed.
     */
    private var lastError = ""
    private val frameListener = ShareFrameListener()
    private val uploadObserver = UploadObserver()
    private val cameraListener = CameraListener()

    /**
     * These initializers call the build functions during construction, which query
     * recordingUseCase, utils and cameraMgr; exitDialogShown is declared further down and is still
     * read as the JVM default false here.
     */
    private val _mainUiState = MutableStateFlow(buildMainUiState())
    private val _controlsUiState = MutableStateFlow(buildControlsUiState())
    private val _tabsUiState = MutableStateFlow(buildTabsUiState())
    private val _dialogUiState = MutableStateFlow(buildDialogUiState())
    private val _elapsedTimeState = MutableStateFlow(getElapsedTime())
    /**
     * No replay or buffer: emit suspends until current collectors take the event, and an event
     * emitted with no collector is dropped.
     */
    private val _shareEventFlow = MutableSharedFlow<ActivityEvent>()

    val mainUiState: StateFlow<MainUiState>
        get() = _mainUiState

    val elapsedTimeState: StateFlow<String>
        get() = _elapsedTimeState

    val tabsState: StateFlow<TabUiState>
        get()= _tabsUiState

    val controlsState: StateFlow<ControlsUiState>
        get() = _controlsUiState

    private val isExitCountdownRunning: Boolean
        get() = exitCountdown != null

    val shareEventFlow: SharedFlow<ActivityEvent>
        get() = _shareEventFlow

    val dialogUiState: StateFlow<DialogUiState>
        get() = _dialogUiState
    
    override fun onCleared() {
        // On clear a running countdown is dropped and the recording is ended without upload, then
        // listeners are removed.
        stopExitCountdown()
        // Ends with skipUpload = true, so clearing the model never starts an upload.
        stopAndReset(true)
        psCallback.unobserve(uploadObserver)
        cameraMgr.removeListener(cameraListener)
        super.onCleared()
    }

    /**
     * The initial toggles only set the flags; neither sync function is called, so the camera and
     * video state in recordingUseCase are left as they are.
     */
    fun startObserving(initialAudioOn: Boolean, initialVideoOn: Boolean) {
        if (observing) return

        audioEnabled = initialAudioOn
        videoEnabled = initialVideoOn

        psCallback.observe(uploadObserver)
        cameraMgr.addListener(cameraListener)
        observing = true
        refreshUiState()
    }

    /**
     * When a stop has already been confirmed, the end dialog is shown instead of emitting
     * anything; otherwise an event is chosen by audioEnabled, the selected tab and the screen-tab
     * setting, or the process exits if nothing has started.
     */
    fun onClickClose() {
        if (exitDialogShown) {
            showEndDialog = true
            refreshUiState()
            return
        }

        viewModelScope.launch {
            if (recordingUseCase.isRecordingStarted()) {
                if (audioEnabled) {
                    if (selectedTab == RecordingTab.VideoTab) {
                        _shareEventFlow.emit(ActivityEvent(false, false, true, false))
                    } else {
                        if (utils.isScreenTabEnabled()) {
                            _shareEventFlow.emit(ActivityEvent(true, false, false, false))
                        } else {
                            _shareEventFlow.emit(ActivityEvent(false, false, true, false))
                        }
                    }
                } else {
                    _shareEventFlow.emit(ActivityEvent(false, false, true, false))
                }
            } else {
                exitAndKillProcess()
            }
        }
    }

    fun onPIPModeChanged(isInPipMode: Boolean) {
        ZMLog.d(TAG, "onPIPModeChanged called")
        inPipMode = isInPipMode
        refreshUiState()
    }

    fun onTabSelected(tab: RecordingTab) {
        if (selectedTab == tab) return
        selectedTab = tab
        refreshUiState()
    }

    /**
     * LiveTab starts the countdown and then records directly; the other tabs only emit an event,
     * and their countdown is started later by onRecordingPermissionResult.
     */
    fun onClickStartRecording() {
        if (selectedTab == RecordingTab.LiveTab) {
            startExitCountdown { startRecording() }
        } else {
            viewModelScope.launch {
                _shareEventFlow.emit(ActivityEvent(false, false, false, true))
            }
        }
    }

    /**
     * Non-OK results are ignored; resultCode and data are held by the countdown lambda and passed
     * to startProjection after it finishes.
     */
    fun onRecordingPermissionResult(resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        startExitCountdown { startRecordingAfterCountdown(resultCode, data) }
    }

    fun onRequestExitAndKillProcess(skipUpload: Boolean) {
        stopAndReset(skipUpload)
        viewModelScope.launch {
            exitAndKillProcess()
        }
    }

    fun onCancelCountdown() {
        stopExitCountdown()
        refreshUiState()
    }

    /**
     * The recording flag is updated only when the use case confirms the new state: a confirmed
     * pause sets it true and freezes the ticker, a confirmed resume sets it false and the ticker
     * continues.
     */
    fun onPauseResumeClick() {
        if (recordingUseCase.isRecordingPaused()) {
            recordingUseCase.resumeRecording()
            if (recordingUseCase.isRecordingStarted() && !recordingUseCase.isRecordingPaused()) {
                recording = recordingUseCase.isRecordingPaused()
            }
        } else {
            recordingUseCase.pauseRecording()
            if (recordingUseCase.isRecordingStarted() && recordingUseCase.isRecordingPaused()) {
                recording = recordingUseCase.isRecordingPaused()
            }
        }
        refreshUiState()
    }

    /**
     * Flipping audioEnabled opens or closes the camera through syncVideoState, which keys off
     * audioEnabled.
     */
    fun onAudioToggled() {
        audioEnabled = !audioEnabled
        syncVideoState()
        refreshUiState()
    }

    /**
     * Flipping videoEnabled enables or disables video in the use case through syncAudioState.
     */
    fun onVideoToggled() {
        videoEnabled = !videoEnabled
        syncAudioState()
        refreshUiState()
    }

    fun onShowConfirmDialog() {
        showStopDialog = true
        refreshUiState()
    }

    fun onShowFinishConfirmDialog() {
        showConfirmDialog = true
        refreshUiState()
    }

    /**
     * Clears only the flags visible in the passed snapshot, so a dialog raised after that snapshot
     * stays open.
     */
    fun onDismissDialog(uiState: DialogUiState) {
        if (uiState.isStopDialogVisible()) showStopDialog = false
        if (uiState.isConfirmDialogVisible()) showConfirmDialog = false
        if (uiState.isEndDialogVisible()) showEndDialog = false
        if (uiState.isPendingStopDialogVisible()) pendingStop = false
        refreshUiState()
    }

    /**
     * Every branch whose dialog is visible in the snapshot runs, in this order: stop ends without
     * upload and marks exitDialogShown, confirm ends with upload, end exits the process,
     * pending-stop retries the upload, and error clears the message.
     */
    fun onClickConfirmBtnOnDialog(uiState: DialogUiState) {
        if (uiState.isStopDialogVisible()) {
            showStopDialog = false
            exitDialogShown = true
            stopAndReset(true)
        }

        if (uiState.isConfirmDialogVisible()) {
            showConfirmDialog = false
            stopAndReset(false)
        }

        if (uiState.isEndDialogVisible()) {
            showEndDialog = false
            exitDialogShown = false
            viewModelScope.launch {
                exitAndKillProcess()
            }
        }

        if (uiState.isPendingStopDialogVisible()) {
            pendingStop = false
            exitDialogShown = true
            recordingUseCase.retryUpload()
        }

        if (uiState.isErrorDialogVisible()) {
            showErrorDialog = false
            lastError = ""
        }
        refreshUiState()
    }

    fun onNoOp() = Unit

    fun onSwitchCameraClicked() {
        utils.switchCamera()
        refreshUiState()
    }

    private fun getElapsedTime(): String {
        return elapsedTime
    }
    
    /**
     * Rebuilds all five states together; StateFlow ignores a value equal to the current one, so
     * unchanged parts do not re-emit.
     */
    private fun refreshUiState() {
        _mainUiState.value = buildMainUiState()
        _controlsUiState.value = buildControlsUiState()
        _tabsUiState.value = buildTabsUiState()
        _dialogUiState.value = buildDialogUiState()
        _elapsedTimeState.value = getElapsedTime()
    }

    private fun syncAudioState() {
        if (videoEnabled) recordingUseCase.enableVideo() else recordingUseCase.disableVideo()
    }

    private fun syncVideoState() {
        if (audioEnabled) recordingUseCase.openCamera() else recordingUseCase.closeCamera()
    }

    private fun startRecording() {
        recordingUseCase.startRecording(audioEnabled, videoEnabled)
        startRecordingTimer()
    }

    /**
     * The frame callback is installed before startProjection so frames produced from the start
     * reach ShareFrameListener.
     */
    private fun startRecordingAfterCountdown(resultCode: Int, data: Intent?) {
        recordingUseCase.startScreenRecording(videoEnabled)
        projectionMgr.setFrameCallback(frameListener)
        projectionMgr.startProjection(resultCode, data)
        startRecordingTimer()
    }

    /**
     * The event is emitted first, suspending until collectors receive it, and only then do
     * cleanup, native shutdown and killProcess run.
     */
    private suspend fun exitAndKillProcess() {
        _shareEventFlow.emit(ActivityEvent(false, true, false, false))
        ZClipsServiceImpl.getInstance().zclipsDiContainer.getCleanupHelper().cleanup()
        psMgr.shutdown()
        utils.killProcess()
    }

    /**
     * A second call while a countdown is running is ignored, including its onFinish action.
     */
    private fun startExitCountdown(onFinish: () -> Unit) {
        if (exitCountdown != null) return
        val timer = ExitCountdownTimer(onFinish)
        exitCountdown = timer
        timer.start()
    }

    /**
     * The return inside let leaves the function; with no job, elapsedTime is left untouched.
     */
    private fun cancelRecordingTimer() {
        recordingTimerJob?.let {
            elapsedTime = "00:00"
            it.cancel()
            recordingTimerJob = null
            return
        }
    }

    /**
     * Runs once per job: the paused state is seeded, values are produced on Dispatchers.Default
     * and collected on Main, so elapsedTime and refreshUiState are touched on the main thread.
     */
    private fun startRecordingTimer() {
        if (recordingTimerJob != null) return
        recording = recordingUseCase.isRecordingPaused()
        recordingTimerJob = viewModelScope.launch {
            withContext(Dispatchers.Main) {
                flow {
                    var timeStamp = 0L
                    // Emits the elapsed milliseconds once a second; ticks are skipped while the flag is set
                    while (currentCoroutineContext().isActive) {
                        // While paused the loop still sleeps each second but neither emits nor
                        // advances, so after 5 running seconds and a pause, the screen holds
                        // "00:05" until resume.
                        if (!recording) {
                            emit(timeStamp)
                            timeStamp += 1000
                        }
                        delay(1000)
                    }
                }.map { millis -> formatMillisAsTime(millis) }
                    .flowOn(Dispatchers.Default)
                    .collect { formattedTime ->
                        elapsedTime = formattedTime
                        refreshUiState()
                    }
            }
        }
    }

    /**
     * Example: 3,725,000 ms gives 1 h, 2 min, 5 s, formatted "01:02:05"; 65,000 ms gives "01:05"
     * because the hour part is omitted at zero.
     */
    private fun formatMillisAsTime(millis: Long): String {
        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis - TimeUnit.HOURS.toMillis(hours))
        val seconds = TimeUnit.MILLISECONDS.toSeconds(
            millis - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes)
        )
        val HH = if (hours >= 10) hours.toString() else "0" + hours
        val mm = if (minutes >= 10) minutes.toString() else "0" + minutes
        val ss = if (seconds >= 10) seconds.toString() else "0" + seconds
        return if (hours > 0) "$HH:$mm:$ss" else "$mm:$ss"
    }

    /**
     * Cancelling here means onFinish never runs, so the pending start action is dropped.
     */
    private fun stopExitCountdown() {
        exitCountdown?.let {
            countdownText = ""
            it.cancel()
            exitCountdown = null
            return
        }
    }

    /**
     * Safe to call with nothing running: the timer is cancelled first, the projection stopped and
     * its callback cleared, then the use case ends the recording with or without upload.
     */
    private fun stopAndReset(skipUpload: Boolean) {
        cancelRecordingTimer()
        projectionMgr.stopProjection()
        projectionMgr.setFrameCallback(null)
        recordingUseCase.endRecording(skipUpload)
    }

    /**
     * Frames are forwarded only when the share manager exists; the format argument is not passed
     * on.
     */
    private inner class ShareFrameListener : ShareFrameCallback {

        override fun onFrameData(
            width: Int,
            height: Int,
            rotation: Int,
            format: Int,
            data: ByteBuffer
        ) {
            psMgr.getShareMgr()?.nativeFeedShareFrameData(width, height, rotation, data)
        }

        /**
         * Only asks the use case to stop; the timer and projection keep running until stopAndReset
         * is called elsewhere.
         */
        override fun onShareStopRequested() {
            stopRecording()
        }
    }

    /**
     * A platform CountDownTimer, so onTick also fires once right after start, showing "3"
     * immediately.
     */
    private inner class ExitCountdownTimer(private val doAfterFinish: () -> Unit) :
        CountDownTimer(COUNTDOWN_MS, TICK_INTERVAL_MS.toLong()) {

        override fun onTick(millisUntilFinished: Long) {
            countdownText = (1 + millisUntilFinished / 1000).toString()
            refreshUiState()
        }

        /**
         * The action runs before exitCountdown is cleared, so isExitCountdownRunning is still true
         * while it runs and any nested startExitCountdown call would be ignored.
         */
        override fun onFinish() {
            doAfterFinish()
            exitCountdown = null
            countdownText = ""
            refreshUiState()
        }
    }

    private inner class UploadObserver : UploadListener {
        /**
         * Any callback clears exitDialogShown and notifies utils, but only a result of 3 for this
         * model's request id opens a dialog and ends the recording with upload.
         */
        override fun OnAsyncRecordingUploadFinished(reqId: Int, result: Int, second: Int) {
            exitDialogShown = false
            if (reqId == recordingUseCase.getUploadRequestId() && result == 3) {
                if (second == 2002) {
                    pendingStop = true
                } else {
                    showErrorDialog = true
                    lastError = second.toString()
                }
                stopAndReset(false)
            }
            refreshUiState()
            utils.onUploadFinished()
        }
    }

    private var exitDialogShown = false

    private inner class CameraListener : CameraSwitchListener {
        
            /**
             * After a switch, audioEnabled is forced off and the camera is closed through
             * syncVideoState.
             */
            override fun onCameraSwitched() {
            audioEnabled = false
            syncVideoState()
            refreshUiState()
        }
        /**
         * Together with onBeforeSwitchCamera, the camera is closed before the switch and reopened
         * with the chosen id afterwards.
         */
        override fun onCameraSelected(cameraId: String) {
            recordingUseCase.openCamera(cameraId)
        }

        override fun onBeforeSwitchCamera() {
            recordingUseCase.closeCamera()
        }

    }

    fun stopRecording() {
        recordingUseCase.stopRecording()
    }

    /**
     * isVideoVisible is true only before recording starts, with no countdown running and no
     * confirmed stop.
     */
    private fun buildMainUiState() = MainUiState(
        isAudioVisible = audioEnabled && (inPipMode || selectedTab == RecordingTab.LiveTab),
        isPipVisible = !inPipMode,
        isSwitchCameraVisible = (selectedTab == RecordingTab.VideoTab || selectedTab == RecordingTab.ScreenTab),
        isMuteVisible = audioEnabled && selectedTab == RecordingTab.ScreenTab,
        isVideoVisible = !recordingUseCase.isRecordingStarted() && !isExitCountdownRunning && !exitDialogShown,
        isRecording = recordingUseCase.isRecordingStarted(),
        isExitDialogShown = exitDialogShown,
        isExitCountdownRunning = isExitCountdownRunning
    )

    /**
     * indexOf returns -1 when selectedTab is not in availableTabs, for example ScreenTab selected
     * while only the basic tabs are shown.
     */
    private fun buildTabsUiState() = TabUiState(
        tabs = availableTabs,
        selectedPosition = availableTabs.indexOf(selectedTab)
    )

    /**
     * Arguments are positional and must follow DialogUiState's parameter order.
     */
    private fun buildDialogUiState() = DialogUiState(showStopDialog, showConfirmDialog, showEndDialog, pendingStop, showErrorDialog, lastError)

    /**
     * Most visibility flags hide controls only for VideoTab once recording has started;
     * countdownText is empty unless a countdown is running.
     */
    private fun buildControlsUiState() = ControlsUiState(
        isSwitchCameraVisible = true,
        isMuteVisible = !recordingUseCase.isRecordingStarted() || selectedTab != RecordingTab.VideoTab,
        isStartRecordingVisible = !recordingUseCase.isRecordingStarted(),
        isPauseVisible = !recordingUseCase.isRecordingStarted() || selectedTab != RecordingTab.VideoTab,
        isPlayVisible = !recordingUseCase.isRecordingStarted() || selectedTab != RecordingTab.VideoTab,
        isPauseResumePlayerVisible = recordingUseCase.isRecordingStarted(),
        isPauseResumeVisible = recordingUseCase.isRecordingStarted(),
        isCloseVisible = true,
        isGoLiveVisible = utils.isGoLiveEnabled() && selectedTab != RecordingTab.VideoTab,
        isTabsVisible = !exitDialogShown,
        isTimerVisible = selectedTab != RecordingTab.VideoTab,
        isAnimationVisible = selectedTab != RecordingTab.VideoTab && audioEnabled,
        isEndTextVisible = true,
        isButtonLayoutVisible = true,
        isChangeCameraVisible = videoEnabled,
        isOpenDocumentVisible = audioEnabled,
        isPaused = recordingUseCase.isRecordingPaused(),
        isCameraSwitchable = cameraMgr.isCameraSwitchable(),
        countdownText = countdownText
    )
}
