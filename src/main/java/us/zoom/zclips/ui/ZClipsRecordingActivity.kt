/*
 * Runs a Compose recording screen on top of ZClipsPIPActivity. onCreate takes the recording view
 * model from ZClipsServiceImpl's DI container and starts it with the current camera and microphone
 * permission state. It then builds a UI that collects the view model's main, dialog, controls, tab
 * and elapsed-time flows and sends user actions back to it. Camera and microphone toggles first
 * pass a permission check and, if needed, a one-time request. A lifecycle-bound coroutine turns
 * the view model's shared events into picture-in-picture entry, finishing, a video box action or a
 * screen-capture request whose result returns to the view model.
 */
package us.zoom.zclips.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.util.Size
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import us.zoom.core.helper.ZMLog
import us.zoom.libtools.utils.ZmDeviceUtils
import us.zoom.libtools.utils.ZmOsUtils
import us.zoom.module.api.videobox.IZmVideoBoxService
import us.zoom.proguard.ActivityLauncher
import us.zoom.proguard.DisplayUtil
import us.zoom.proguard.IntentResolverUtils
import us.zoom.proguard.MainUiState
import us.zoom.proguard.ModuleServiceLocator
import us.zoom.proguard.ProjectionManager
import us.zoom.videomeetings.R
import us.zoom.zclips.ZClipsTheme
import us.zoom.zclips.data.ZClipsServiceImpl
import us.zoom.zclips.ui.composeUI.psCameraView
import us.zoom.zclips.ui.composeUI.recordingFinishingButton
import us.zoom.zclips.ui.composeUI.zClipsRecordingBottomButton
import us.zoom.zclips.ui.composeUI.zClipsRecordingColorButton
import us.zoom.zclips.ui.composeUI.zClipsRecordingDialogLayer
import us.zoom.zclips.ui.composeUI.zClipsRecordingScrollableTab
import us.zoom.zclips.ui.composeUI.toolButton
import us.zoom.zclips.ui.composeUI.zClipsRecordingToolbar
import kotlin.math.sqrt

class ZClipsRecordingActivity : ZClipsPIPActivity() {

    companion object {
        private const val TAG = "ZClipsRecordingActivity"

        /**
         * These request codes are passed to zm_requestPermissions. onRequestPermissionsResult
         * checks them so that a grant resumes only the toggle that asked for it.
         */
        private const val CAMERA_REQUEST_CODE = 1001
        private const val MIC_REQUEST_CODE = 1002

        // Preview pixel budget is the display area divided by this value.
        private const val PIXEL_TARGET_DIVISOR = 20
    }

    /**
     * Each flag is set after the first request for its permission on this activity instance. A
     * later tap while the permission is still ungranted only logs an error and does not ask again.
     * A new instance starts with both flags false.
     */
    private var cameraPermissionRequested = false
    private var micPermissionRequested = false
    /**
     * Assigned at the start of onCreate. The composables, the event collector and the permission
     * helpers all read it, so none of them may run before that assignment.
     */
    private lateinit var mViewModel: ZClipsRecordingViewModel

    /**
     * Held in Compose state so that MainScreen, which reads it during composition through
     * getDisplayRotation, recomposes both camera previews when a new rotation is stored.
     */
    private val displayRotation = mutableStateOf(0)
    private fun setDisplayRotation(rotation: Int) { displayRotation.value = rotation }
    private fun getDisplayRotation(): Int = displayRotation.value

    // Size of the small camera preview; recalculated on every configuration change.
    private val previewSize = mutableStateOf(Size(16, 9))
    private fun setPreviewSize(size: Size) { previewSize.value = size }
    private fun getPreviewSize(): Size = previewSize.value

    /**
     * Computes a 16:9 (9:16 in portrait) preview Size whose pixel count is about
     * the display area / [PIXEL_TARGET_DIVISOR].
     */
    private fun calculatePreviewSize(): Size {
        val portrait = DisplayUtil.isPortraitMode(this)
        // Falls back to a 16 by 9 pixel Size when DisplayUtil returns no display size.
        val wm = DisplayUtil.getDisplaySize(this) ?: return Size(16, 9)

        // Worked example: a 1080 by 2400 portrait display gives 2592000 / 20 = 129600 target
        // pixels by integer division. With ratio 0.5625, height = sqrt(129600 / 0.5625) =
        // sqrt(230400) = 480 and width = 0.5625 * 480 = 270, so the result is Size(270, 480). The
        // same display in landscape, 2400 by 1080, gives Size(480, 270).
        val targetPixels = wm.x * wm.y / PIXEL_TARGET_DIVISOR
        val rawRatio = if (portrait) 9f / 16f else 16f / 9f
        // Solving width * height = targetPixels with width = ratio * height gives height =
        // sqrt(targetPixels / ratio). toInt then truncates both sides, so the product can fall
        // slightly below the target.
        val plainH = sqrt(targetPixels / rawRatio)
        val plainW = rawRatio * plainH

        return Size(plainW.toInt(), plainH.toInt())
    }

    // ---- Lifecycle ----

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must come first, because startObserving, setContent and registerEvents below all
        // use mViewModel.
        mViewModel = ZClipsServiceImpl.getInstance().zclipsDiContainer.provideRecordingViewModel()

        // Passes the permission state as it is at creation. Later grants in this class lead to
        // onVideoToggled or onAudioToggled, not to a new startObserving call.
        mViewModel.startObserving(hasCameraPermission(), hasMicPermission())

        disableFinishActivityByGesture(true)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        // Rotation and preview size are seeded here so that the first composition reads real
        // values rather than the field defaults.
        setDisplayRotation(ZmDeviceUtils.getDisplayRotation(this))
        setPreviewSize(calculatePreviewSize())

        setContent {
            ZClipsTheme {
                Surface(
                    color = colorResource(R.color.zm_v1_black_150)
                ) {
                    // collectAsStateWithLifecycle collects only while the lifecycle is at least
                    // STARTED. Passing the state through a lambda lets MainScreen read the latest
                    // value each time it calls it.
                    val mainUIState by mViewModel.mainUiState.collectAsStateWithLifecycle(this@ZClipsRecordingActivity.lifecycle)
                    MainScreen(
                        onGetUIState = { mainUIState }
                    )

                    // The dialog layer is composed after MainScreen in the same Surface, so it
                    // draws above it. Its confirm and dismiss callbacks go straight to the view
                    // model.
                    val dialogUIState by mViewModel.dialogUiState.collectAsStateWithLifecycle(this@ZClipsRecordingActivity.lifecycle)
                    zClipsRecordingDialogLayer(
                        dialogUiState = { dialogUIState },
                        onAction = { mViewModel.onClickConfirmBtnOnDialog(it) },
                        onDismissAll = { mViewModel.onDismissDialog(it) }
                    )
                }
            }
        }

        // Runs after setContent. Event handling is a coroutine on lifecycleScope and does not
        // depend on composition.
        registerEvents()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rotation and preview size are recomputed from the new display, so both previews redraw
        // at the new orientation.
        setDisplayRotation(ZmDeviceUtils.getDisplayRotation(this))
        setPreviewSize(calculatePreviewSize())
        // Every configuration change, rotation included, ends with stopRecording on the view
        // model.
        mViewModel.stopRecording()
    }

    /**
     * Collects the view model's events while the activity is at least started.
     */
    private fun registerEvents() {
        // repeatOnLifecycle cancels the collection when the activity drops below STARTED. It
        // starts a fresh collect each time the activity returns, so events are handled only while
        // it is started.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each event is tested against all four flags in the order shown. One event can
                // therefore both enter picture-in-picture and finish the activity.
                mViewModel.shareEventFlow.collect { event ->
                    if (event.needEnterPip()) {
                        enterPipMode()
                    }
                    if (event.needFinish()) {
                        finish()
                    }
                    if (event.needOpenVideoBox()) {
                        // The video box service is looked up when the event arrives. If the
                        // locator returns null, nothing happens. The action code 2 is passed
                        // through unchanged.
                        ModuleServiceLocator.getInstance().getService(IZmVideoBoxService::class.java)
                            ?.doAction(
                                2,
                                this@ZClipsRecordingActivity
                            )
                    }

                    // The screen-capture result comes back through onActivityResult with request
                    // code 1000.
                    if (event.needRequestProjection()) {
                        openRecordingIntent()
                    }
                }
            }
        }
    }

    // ---- Compose UI ----

    @Composable
    private fun MainScreen(
        modifier: Modifier = Modifier,
        onGetUIState: () -> MainUiState
    ) {
        // State is read once per composition. Each overlay below depends on its own MainUiState
        // flag, so several can show at the same time.
        val state = onGetUIState()
        Box(modifier = modifier.fillMaxSize()) {
            // Layer 1: Full-screen camera preview
            if (state.isAudioVisible) {
                // The full-screen preview appears when isAudioVisible is set. Like the small
                // preview below, it takes the current display rotation.
                psCameraView(
                    modifier = modifier.fillMaxSize(),
                    displayRotation = getDisplayRotation(),
                )
            }

            // Layer 2: controls overlay
            if (state.isPipVisible) {
                // From top to bottom, the Column stacks the close button, a flexible middle area,
                // the 60 dp toolbar and the 80 dp bottom zone.
                Column(
                    modifier = modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    toolButton(
                        R.drawable.zm_ic_close,
                        R.string.zm_btn_close,
                        onClick = { mViewModel.onClickClose() },
                        modifier = Modifier.padding(start = 16.dp, top = 16.dp)
                    )

                    // height(0.dp) with weight(1f) makes this Box fill whatever vertical space the
                    // other rows leave. The small preview anchored to BottomEnd therefore sits
                    // just above the toolbar.
                    Box(modifier = Modifier.fillMaxWidth().height(0.dp).weight(1f)) {
                        if (state.isSwitchCameraVisible) {
                            Text(
                                text = stringResource(R.string.zm_clips_main_screen_placeholder_wording_453189),
                                color = colorResource(R.color.zm_v1_gray_EA00),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W500,
                                textAlign = TextAlign.Center,
                                modifier = Modifier
                                    .align(Alignment.TopCenter)
                                    .padding(38.dp),
                            )
                        }

                        if (state.isMuteVisible) {
                            // The preview size is in pixels. LocalDensity converts it to dp so
                            // that the on-screen size matches calculatePreviewSize's result at any
                            // density.
                            val ps = getPreviewSize()
                            psCameraView(
                                displayRotation = getDisplayRotation(),
                                fitContent = true,
                                cornerRadius = 10.dp,
                                modifier = modifier
                                    .padding(end = 30.dp)
                                    .width(with(LocalDensity.current) { ps.width.toDp() })
                                    .height(with(LocalDensity.current) { ps.height.toDp() })
                                    .align(Alignment.BottomEnd),
                            )
                        }
                    }

                    // Recording toolbar
                    val toolbarState by mViewModel.controlsState.collectAsStateWithLifecycle(this@ZClipsRecordingActivity.lifecycle)
                    // Audio and video taps go through startMicCapture and startCameraCapture for
                    // the permission check. Every other toolbar action calls the view model
                    // directly.
                    zClipsRecordingToolbar(
                        toolbarState = { toolbarState },
                        onClickAudio = { startMicCapture() },
                        onClickSubtitle = { mViewModel.onNoOp() },
                        onClickStartRecording = { mViewModel.onClickStartRecording() },
                        onClickVideo = { startCameraCapture() },
                        onClickSwitchCamera = { mViewModel.onSwitchCameraClicked() },
                        onClickPauseResume = { mViewModel.onPauseResumeClick() },
                        onClickFinish = { mViewModel.onShowConfirmDialog() },
                        modifier = Modifier.height(60.dp),
                    )

                    // Bottom zone: gradient background with conditional content
                    val colorStops = remember {
                        // Color(Int) reads the value as ARGB, so 0x191D21 has alpha 0. The
                        // gradient fades from transparent to the fully opaque 0xFF191D21. remember
                        // keeps the array across recompositions.
                        arrayOf(
                            0f to Color(0x191D21),
                            1f to Color(0xFF191D21)
                        )
                    }
                    // An end y of Float.POSITIVE_INFINITY makes the linear gradient stretch to the
                    // bottom edge of the 80 dp box, giving a top-to-bottom fade.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(80.dp)
                            .background(
                                brush = Brush.linearGradient(
                                    *colorStops,
                                    start = Offset.Zero,
                                    end = Offset(x = 0f, y = Float.POSITIVE_INFINITY)
                                )
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // The tabs, the timer button, the finishing button and the cancel button
                        // share this centered box. Their flags are tested independently, so any
                        // that are set at the same time draw on top of each other.
                        if (state.isVideoVisible) {
                            val tabState by mViewModel.tabsState.collectAsStateWithLifecycle(this@ZClipsRecordingActivity.lifecycle)
                            zClipsRecordingScrollableTab(
                                tabState = { tabState },
                                onSelectTab = { _, tab -> mViewModel.onTabSelected(tab) }
                            )
                        }
                        if (state.isRecording) {
                            val time by mViewModel.elapsedTimeState.collectAsStateWithLifecycle(this@ZClipsRecordingActivity.lifecycle)
                            // The button's text lambda joins the collected elapsed time and the
                            // localized finish label with a single space.
                            val finishText = stringResource(R.string.zm_btn_finish_453189)
                            zClipsRecordingColorButton(
                                color = colorResource(id = R.color.zm_v1_red_A120),
                                text = { "$time $finishText" },
                                onClick = { mViewModel.onShowFinishConfirmDialog() }
                            )
                        }
                        if (state.isExitDialogShown) {
                            recordingFinishingButton()
                        }
                        if (state.isExitCountdownRunning) {
                            // Shown while the exit countdown runs. Tapping it asks the view model
                            // to cancel the countdown.
                            zClipsRecordingBottomButton(
                                text = stringResource(R.string.zm_btn_cancel),
                                color = colorResource(R.color.zm_v1_black_500),
                                onClick = { mViewModel.onCancelCountdown() },
                            )
                        }
                    }
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // Back presses go to the same close handler as the close button, and the default back
        // behavior is not invoked.
        mViewModel.onClickClose()
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // The view model is told of every picture-in-picture change after the base class has
        // handled it.
        mViewModel.onPIPModeChanged(isInPictureInPictureMode)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1000 is the request code used by openRecordingIntent()
        if (requestCode == 1000) {
            // The raw result code and data go to the view model unchanged. Other request codes are
            // ignored here.
            mViewModel.onRecordingPermissionResult(resultCode, data)
        }
    }

    // ---- Compose action helpers ----

    private fun openRecordingIntent() {
        val intent = ProjectionManager.getInstance().getScreenCaptureIntent()
        // The intent is launched only when IntentResolverUtils reports that something can handle
        // it. Otherwise, or when the launch throws, nothing further happens and onActivityResult
        // is not reached.
        if (IntentResolverUtils.canResolve(this, intent)) {
            try {
                ActivityLauncher.startActivityForResult(this, intent, 1000)
            } catch (e: Exception) {
                // Launch failures are ignored.
            }
        }
    }

    private fun startCameraCapture() {
        // Without camera permission, the request is made and the toggle waits for
        // onRequestPermissionsResult. That callback calls this method again once the permission is
        // granted.
        if (hasCameraPermission()) {
            mViewModel.onVideoToggled()
        } else {
            requestCameraPermission(CAMERA_REQUEST_CODE)
        }
    }

    private fun startMicCapture() {
        // Mirrors startCameraCapture for the microphone. The audio toggle waits for a granted
        // RECORD_AUDIO result before it runs.
        if (hasMicPermission()) {
            mViewModel.onAudioToggled()
        } else {
            requestMicPermission(MIC_REQUEST_CODE)
        }
    }

    // ---- Permissions ----

    private fun hasCameraPermission(): Boolean {
        // When ZmOsUtils.isAtLeastM() returns false, the camera counts as granted without asking
        // the system.
        return if (!ZmOsUtils.isAtLeastM()) {
            true
        } else {
            checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun requestCameraPermission(requestCode: Int) {
        // Only the first call on this instance shows a system request. Later calls while the
        // permission is still ungranted just log an error.
        if (!hasCameraPermission()) {
            if (!cameraPermissionRequested) {
                zm_requestPermissions(arrayOf(Manifest.permission.CAMERA), requestCode)
                cameraPermissionRequested = true
            } else {
                ZMLog.e(TAG, "requestCameraPermission error, cannot acccess camera")
            }
        }
    }

    private fun hasMicPermission(): Boolean {
        // Same rule as hasCameraPermission, applied to RECORD_AUDIO.
        return if (!ZmOsUtils.isAtLeastM()) {
            true
        } else {
            checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun requestMicPermission(requestCode: Int) {
        if (!hasMicPermission()) {
            if (!micPermissionRequested) {
                zm_requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), requestCode)
                micPermissionRequested = true
            } else {
                ZMLog.e(TAG, "requestMicPermission error, cannot access microphone")
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Walks every returned permission. getOrNull guards against a shorter grantResults array,
        // and a missing entry counts as not granted.
        for (i in permissions.indices) {
            if (permissions[i] == Manifest.permission.CAMERA) {
                // Requiring the matching request code stops a camera grant from another request
                // from starting capture. A grant re-enters startCameraCapture, which now sees the
                // permission and toggles video.
                if (grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED && requestCode == CAMERA_REQUEST_CODE) {
                    startCameraCapture()
                }
            }
            if (permissions[i] == Manifest.permission.RECORD_AUDIO) {
                // A granted microphone result with MIC_REQUEST_CODE re-enters startMicCapture,
                // which then toggles audio on the view model.
                if (grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED && requestCode == MIC_REQUEST_CODE) {
                    startMicCapture()
                }
            }
        }
    }

    @Preview
    @Composable
    fun PreviewMainScreen() {
        // Renders MainScreen from a default MainUiState kept in remembered local state instead of
        // the view model's main state flow.
        val uiState = remember { mutableStateOf(MainUiState()) }
        MainScreen(
            onGetUIState = { uiState.value }
        )
    }
}
