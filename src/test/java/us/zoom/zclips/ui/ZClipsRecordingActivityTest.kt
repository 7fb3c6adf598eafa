/*
 * Drives the clip recording activity end to end against the PSMgr engine singleton under
 * Robolectric. launch grants permissions, queues upload results in the engine and ends any earlier
 * recording, then starts a fresh activity scenario. Tests click Compose nodes by text, advance the
 * main looper clock for countdowns, and read engine flags to check recording, pause, sharing and
 * shutdown. Because the engine is shared, each test resets it in launch and runs the cleanup
 * helper afterwards, and one test relies on a recording outliving its activity.
 */
package us.zoom.zclips.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import us.zoom.common.ps.jnibridge.PSMgr
import us.zoom.zclips.data.ZClipsServiceImpl

@RunWith(RobolectricTestRunner::class)
class ZClipsRecordingActivityTest {
    /**
     * Has no activity of its own; it finds Compose content in activities started through
     * ActivityScenario.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * The same engine object both drives the screen and is read by the assertions.
     */
    private val engine = PSMgr.getInstance()

    private fun launch(vararg permissions: String, uploads: String = "[]"): ActivityScenario<ZClipsRecordingActivity> {
        // Grants before launch so the activity's permission checks pass; launch() with no
        // arguments leaves both ungranted, so the screen has to ask.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(*permissions)
        // Each finish attempt takes the next queued result in order: the first test's Finish gets
        // the first entry and Retry the second.
        engine.load(JSONObject().put("uploads", org.json.JSONArray(uploads)))
        // Ends any recording left by an earlier test before the new activity reads engine state.
        engine.endRecording(true)
        return ActivityScenario.launch(ZClipsRecordingActivity::class.java)
    }

    private fun advance(ms: Long) {
        // Moves the paused looper clock so delayed posts such as countdown steps run, then lets
        // Compose recompose.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        compose.waitForIdle()
    }

    /**
     * Reads the node whose text contains Finish, for example 00:02 Finish; the regex below expects
     * that as a single text entry.
     */
    private fun finishText() = compose.onNodeWithText("Finish", substring = true).fetchSemanticsNode()
        .config[androidx.compose.ui.semantics.SemanticsProperties.Text].joinToString()

    private fun tap(text: String) = compose.onNodeWithText(text).performClick().also { compose.waitForIdle() }
    /**
     * Camera is both a tab and an icon, so selectable picks the tab.
     */
    private fun tab(text: String) = compose.onNode(hasText(text) and isSelectable()).performClick().also { compose.waitForIdle() }
    /**
     * Requiring a click action but not selectable picks the icon button over a tab with the same
     * label.
     */
    private fun tapIcon(label: String) =
        compose.onNode(hasText(label) and hasClickAction() and !isSelectable()).performClick().also { compose.waitForIdle() }

    /**
     * Runs even when a test fails, so a recording or engine state does not leak into the next
     * test.
     */
    @After
    fun exitCleanup() = ZClipsServiceImpl.getInstance().zclipsDiContainer.getCleanupHelper().cleanup()

    @Test
    fun liveTabCountsDownRecordsPausesAndFinishesWithEachUploadResult() {
        launch(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, uploads = """[{"result":3,"code":2002},{"result":3,"code":5}]""")
        // With both permissions granted video starts on, so the first tap turns it off and the
        // second turns it back on.
        tapIcon("Camera")
        assertFalse(engine.isVideoOn)
        tapIcon("Camera")
        assertTrue(engine.isVideoOn)
        tab("Camera")
        // The countdown shows 3 first, and 3100 ms of looper time is enough for it to run out and
        // recording to start.
        tapIcon("Start recording")
        compose.onNodeWithText("3").assertExists()
        advance(3100)
        assertTrue(engine.isStarted)
        // A real sleep, not looper time, because the assertion expects the timer to follow the
        // wall clock: after 1.5 s it reads 00:01 to 00:09.
        Thread.sleep(1500)
        advance(10)
        assertTrue(finishText(), Regex("00:0[1-9] Finish").matches(finishText()))
        tapIcon("Pause")
        advance(10)
        // While paused the text stays the same across another 1.5 s of real time.
        val paused = finishText()
        Thread.sleep(1500)
        advance(10)
        assertEquals(paused, finishText())
        tapIcon("Resume")

        // The first tap hits the timer and Finish node; onNodeWithText matches whole text by
        // default, so the second tap needs a node reading only Finish, which is present
        // afterwards.
        tap(finishText())
        tap("Finish")
        advance(100)
        // The first queued result leads to the still-uploading message, and Retry uses the second,
        // whose code 5 appears in the error text.
        compose.onNodeWithText("The clip is still uploading.").assertIsDisplayed()
        tap("Retry")
        advance(100)
        compose.onNodeWithText("The clip could not be uploaded (error 5).").assertIsDisplayed()
        tap("OK")
        assertFalse(engine.isStarted)
    }

    @Test
    fun stopDialogDiscardsThenCloseLeaves() {
        val scenario = launch(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Captured from onActivity so isFinishing can be checked after Leave.
        lateinit var activity: ZClipsRecordingActivity
        scenario.onActivity { activity = it }
        tab("Camera")
        tapIcon("Start recording")
        // Cancelling during the countdown means recording has not started even after the full 3.1
        // s passes.
        tap("Cancel")
        advance(3100)
        assertFalse(engine.isStarted)
        tapIcon("Start recording")
        advance(3100)
        tapIcon("Stop")
        tap("Discard")
        assertFalse(engine.isStarted)
        // Discard stops the engine, but the screen stays on Finishing… until Close and Leave.
        compose.onNodeWithText("Finishing…").assertIsDisplayed()
        tapIcon("Close")
        tap("Leave")
        advance(100)
        // Leave shuts the engine down and finishes the activity within 100 ms of looper time.
        assertTrue(engine.isShutdown)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun permissionsAreAskedOnceAndTheScreenTabAsksForCapture() {
        // No grants, so each control must ask: the microphone taps request only RECORD_AUDIO and
        // the camera tap then only CAMERA.
        val scenario = launch()
        tapIcon("Microphone")
        tapIcon("Microphone")
        scenario.onActivity { activity ->
            val requests = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.RECORD_AUDIO), requests.requestedPermissions.toList())
        }
        tapIcon("Camera")
        scenario.onActivity { activity ->
            assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
            val capture = us.zoom.proguard.ProjectionManager.getInstance().getScreenCaptureIntent()
            // Registers the capture intent's component so the package manager can resolve it when
            // the screen tab starts it.
            shadowOf(activity.packageManager).addActivityIfNotPresent(capture.component!!)
        }
        tab("Screen")
        tapIcon("Start recording")
        advance(100)
        scenario.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult
            // The capture request is expected with code 1000; answering RESULT_OK stands for the
            // user allowing capture.
            assertEquals(1000, request.requestCode)
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        }
        advance(3100)
        // After the countdown recording runs with a share manager attached.
        assertTrue(engine.isStarted && engine.getShareMgr() != null)
    }

    @Test
    fun pipHidesTheControlsAndAConfigurationChangeStopsTheRecording() {
        val scenario = launch(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        tab("Camera")
        tapIcon("Start recording")
        advance(3100)
        // The picture-in-picture callback is called directly; while it is on, the Close control is
        // gone.
        scenario.onActivity { it.onPictureInPictureModeChanged(true, it.resources.configuration) }
        compose.waitForIdle()
        compose.onNodeWithText("Close").assertDoesNotExist()
        scenario.onActivity {
            it.onPictureInPictureModeChanged(false, it.resources.configuration)
            // After leaving picture-in-picture, a configuration change leaves recording started
            // but paused.
            it.onConfigurationChanged(it.resources.configuration)
        }
        assertTrue(engine.isStarted && engine.isPaused)
    }

    @Test
    fun laterActivitiesShareTheRecordingUntilTheExitCleanupEndsItWithoutUploadOrDropsItsCountdown() {
        // use closes each scenario; the recording started here outlives its activity and is seen
        // by the next one.
        launch(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).use {
            tab("Camera")
            tapIcon("Start recording")
            advance(3100)
        }
        ActivityScenario.launch(ZClipsRecordingActivity::class.java).use {
            // The upload request id is unchanged by cleanup, so cleanup ends the recording without
            // an upload.
            val uploads = engine.uploadRequestId
            exitCleanup()
            assertFalse(engine.isStarted)
            assertEquals(uploads, engine.uploadRequestId)
        }
        ActivityScenario.launch(ZClipsRecordingActivity::class.java).use {
            tab("Camera")
            tapIcon("Start recording")
            // Cleanup during the countdown means recording never starts once the countdown time
            // has passed.
            exitCleanup()
            advance(3100)
            assertFalse(engine.isStarted)
        }
    }

    @Test
    fun renderViewMakesOneUnitOnTheFirstSurfaceResizesFollowsItsLastLifecycleAndReleasesIt() {
        val view = com.belrozo.videobox.view.ptvideo.ZmPtCameraView(ApplicationProvider.getApplicationContext())
        // Robolectric's fake holder lets the test fire surface callbacks by hand.
        val holder = shadowOf(view).fakeSurfaceHolder
        val callbacks = holder.callbacks
        callbacks.forEach { it.surfaceCreated(holder) }
        // The first size change creates the render unit with a 320x180 area in FILL mode.
        callbacks.forEach { it.surfaceChanged(holder, 0, 320, 180) }
        val unit = view.getRenderUnit()!!
        assertEquals(listOf(320, 180), listOf(unit.area!!.width, unit.area!!.height))
        assertEquals(us.zoom.proguard.RenderAspectMode.FILL, unit.aspectMode)
        // A later size keeps the same unit and updates its size and area to 640x360.
        callbacks.forEach { it.surfaceChanged(holder, 0, 640, 360) }
        assertTrue(unit === view.getRenderUnit())
        assertEquals(listOf(640, 360, 640), listOf(unit.width, unit.height, unit.area!!.width))
        val owners = List(2) { object : androidx.lifecycle.LifecycleOwner {
            /**
             * Each registry starts INITIALIZED, so moving it to CREATED sends one event.
             */
            override val lifecycle = androidx.lifecycle.LifecycleRegistry(this) } }
        val sources = mutableListOf<Any>()
        owners.forEach { view.bindLifecycle(it) { source, _ -> sources += source } }
        owners.forEach { it.lifecycle.currentState = androidx.lifecycle.Lifecycle.State.CREATED }
        // Both owners move to CREATED, but only the second one's event arrives, so binding a new
        // lifecycle replaces the earlier binding.
        assertEquals(listOf(owners[1]), sources)
        callbacks.forEach { it.surfaceDestroyed(holder) }
        // Destroying the surface releases the unit and clears the view's reference to it.
        assertTrue(unit.isReleased)
        assertEquals(null, view.getRenderUnit())
    }
}
