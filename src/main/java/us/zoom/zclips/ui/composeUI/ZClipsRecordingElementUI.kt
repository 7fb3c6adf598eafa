/*
 * Stateless Compose pieces of the clips recording screen: the toolbar, tab row, buttons, dialog
 * layer and camera preview. Each reads its state through a lambda and reports taps through
 * callbacks, so the caller decides what changes. Controls show or hide by flags in the toolbar
 * state, and the dialog layer shows at most one dialog, chosen by a fixed order of checks.
 */
package us.zoom.zclips.ui.composeUI

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.belrozo.videobox.view.ptvideo.ZmPtCameraView
import us.zoom.proguard.ControlsUiState
import us.zoom.proguard.DialogUiState
import us.zoom.proguard.TabUiState
import us.zoom.videomeetings.R
import us.zoom.zclips.ui.ComposableSingletons
import us.zoom.zclips.ui.RecordingTab

/**
 * The recording controls: mic, camera, switch camera, the record button (start, then pause and
 * resume) and stop, with the 3-2-1 countdown over them.
 */
@Composable
fun zClipsRecordingToolbar(
    toolbarState: () -> ControlsUiState,
    onClickAudio: () -> Unit,
    onClickSubtitle: () -> Unit,
    onClickStartRecording: () -> Unit,
    onClickVideo: () -> Unit,
    onClickSwitchCamera: () -> Unit,
    onClickPauseResume: () -> Unit,
    onClickFinish: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val state = toolbarState()
    Box(modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Row(horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth()) {
            if (state.isMuteVisible) toolButton(R.drawable.zm_clips_icon_mic, R.string.zm_clips_mic, onClickAudio)
            // The camera toggle is gated by isSwitchCameraVisible, while the switch button below
            // is gated by isChangeCameraVisible.
            if (state.isSwitchCameraVisible) toolButton(R.drawable.zm_clips_icon_camera, R.string.zm_clips_camera, onClickVideo)
            // The switch button needs both flags: its slot must be visible and the device must be
            // able to switch cameras.
            if (state.isChangeCameraVisible && state.isCameraSwitchable) toolButton(R.drawable.zm_clips_icon_switch, R.string.zm_clips_switch_camera, onClickSwitchCamera)
            // Start wins over pause and resume: with both flags set only the start button shows,
            // and with neither no record button shows. While pause and resume are visible,
            // isPaused picks the resume art and label, otherwise pause.
            when {
                state.isStartRecordingVisible -> toolButton(R.drawable.zm_clips_icon_record, R.string.zm_clips_start, onClickStartRecording)
                state.isPauseResumeVisible -> if (state.isPaused) {
                    toolButton(R.drawable.zm_clips_icon_resume, R.string.zm_clips_resume, onClickPauseResume)
                } else {
                    toolButton(R.drawable.zm_clips_icon_pause, R.string.zm_clips_pause, onClickPauseResume)
                }
            }
            // Stop shows whenever pause and resume are visible, even if start took the record
            // slot.
            if (state.isPauseResumeVisible) toolButton(R.drawable.zm_clips_icon_stop, R.string.zm_clips_stop, onClickFinish)
        }
        // An empty countdown text hides the badge; any other text is drawn in a black circle at
        // about 80% opacity, centred over the row.
        if (state.countdownText.isNotEmpty()) {
            Text(state.countdownText, color = Color.White, modifier = Modifier.background(Color(0xCC000000), CircleShape).padding(12.dp))
        }
    }
}

/** A control: its placeholder art in the art's own colour, with its word beneath. */
@Composable
fun toolButton(icon: Int, label: Int, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // clickable comes before padding, so the 4 dp padding is part of the touch area.
    Column(
        modifier.clickable(role = Role.Button, onClick = onClick).padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Color.Unspecified leaves the drawable's own colours untouched; there is no content
        // description because the Text below names the control.
        Icon(painterResource(icon), contentDescription = null, tint = Color.Unspecified, modifier = Modifier.size(24.dp))
        Text(stringResource(label), color = Color.White, fontSize = 11.sp)
    }
}

@Composable
fun zClipsRecordingScrollableTab(tabState: () -> TabUiState, onSelectTab: (Int, RecordingTab) -> Unit) {
    val state = tabState()
    ScrollableTabRow(
        selectedTabIndex = state.selectedPosition,
        containerColor = Color.Transparent,
        indicator = ComposableSingletonsZClipsRecordingElementUIKt.emptyTabIndicator,
        divider = ComposableSingletonsZClipsRecordingElementUIKt.emptyTabDivider,
    ) {
        // The selected tab is shown by its label colour: white for the tab at selectedPosition,
        // grey for the rest. onSelectTab gets both the index and the tab.
        state.tabs.forEachIndexed { index, tab ->
            Tab(selected = index == state.selectedPosition, onClick = { onSelectTab(index, tab) }, text = {
                Text(stringResource(tab.labelRes), color = if (index == state.selectedPosition) Color.White else Color.Gray)
            })
        }
    }
}

/**
 * The label lambda is called inside the button's content, so only that content reads it.
 */
@Composable
fun zClipsRecordingColorButton(color: Color, text: () -> String, onClick: () -> Unit) {
    Button(onClick = onClick, colors = ButtonDefaults.buttonColors(containerColor = color)) {
        Text(text(), color = Color.White)
    }
}

/**
 * Same look as the colour button, but the label arrives as a plain string.
 */
@Composable
fun zClipsRecordingBottomButton(text: String, color: Color, onClick: () -> Unit) {
    Button(onClick = onClick, colors = ButtonDefaults.buttonColors(containerColor = color)) {
        Text(text, color = Color.White)
    }
}

/** Shown while a finished clip is handed on; it does nothing when tapped. */
@Composable
fun recordingFinishingButton() {
    // enabled = false draws the button in its disabled colours and ignores taps, so the empty
    // onClick never runs.
    Button(onClick = {}, enabled = false, content = ComposableSingletonsZClipsRecordingElementUIKt.finishingButtonContent)
}

/**
 * The stop, confirm, end, pending and error dialogs, each with the state it was shown for.
 */
@Composable
fun zClipsRecordingDialogLayer(
    dialogUiState: () -> DialogUiState,
    onAction: (DialogUiState) -> Unit,
    onDismissAll: (DialogUiState) -> Unit,
) {
    val state = dialogUiState()
    // The checks run in this order, so when several flags are set the earliest wins: stop, then
    // confirm, end, pending, error. With none set the function returns and nothing is shown. Each
    // pair is the message and the confirm button's label.
    val dialog = when {
        state.isStopDialogVisible() -> R.string.zm_clips_dialog_stop to R.string.zm_clips_dialog_stop_ok
        state.isConfirmDialogVisible() -> R.string.zm_clips_dialog_confirm to R.string.zm_clips_dialog_confirm_ok
        state.isEndDialogVisible() -> R.string.zm_clips_dialog_end to R.string.zm_clips_dialog_end_ok
        state.isPendingStopDialogVisible() -> R.string.zm_clips_dialog_pending to R.string.zm_clips_dialog_retry
        state.isErrorDialogVisible() -> R.string.zm_clips_dialog_error to R.string.zm_btn_ok
        else -> return
    }
    // Every callback receives the state object that chose the dialog. The message is formatted
    // with getErrorText as its argument, which a message without a placeholder ignores. Only the
    // error dialog has no cancel button; a tap outside or back goes to onDismissAll, as cancel
    // does.
    AlertDialog(
        onDismissRequest = { onDismissAll(state) },
        icon = ComposableSingletons.closeIcon,
        text = { Text(stringResource(dialog.first, state.getErrorText())) },
        confirmButton = { TextButton(onClick = { onAction(state) }) { Text(stringResource(dialog.second)) } },
        dismissButton = if (state.isErrorDialogVisible()) ComposableSingletons.emptyContent else {
            { TextButton(onClick = { onDismissAll(state) }) { Text(stringResource(R.string.zm_btn_cancel)) } }
        },
    )
}

/**
 * The camera preview, drawn by its render view.
 */
@Composable
fun psCameraView(modifier: Modifier = Modifier, displayRotation: Int, fitContent: Boolean = false, cornerRadius: Dp = 0.dp) {
    // factory makes the camera view once; update runs after that and again on recomposition,
    // reapplying rotation and fit. The clip rounds the corners by cornerRadius, with square
    // corners at the default of 0 dp.
    AndroidView(
        factory = { ZmPtCameraView(it) },
        update = { it.setPreview(displayRotation, fitContent) },
        modifier = modifier.clip(RoundedCornerShape(cornerRadius)),
    )
}
