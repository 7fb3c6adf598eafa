/*
 * Tests the clip screens' composables and helpers with a Robolectric compose rule and native
 * graphics, so drawn pixels can be read. Most tests set content, find nodes by text or content
 * description, click them and assert what exists. One draws the whole window to a bitmap to
 * compare avatar pixel colors. The last inflates and binds a view binding without Compose.
 */
package us.zoom.zclips

import android.graphics.Bitmap
import android.widget.FrameLayout
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import us.zoom.proguard.CommentInfo
import us.zoom.proguard.RecordVideoBinding
import us.zoom.proguard.VideoInfo
import us.zoom.zclips.ui.composeUI.ZClipsVideoPage

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ZClipsComposablesTest {
    /**
     * Creates its own host activity; each test may call setContent only once.
     */
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun videoPageSwitchesTabsAndShowsAndHidesReplies() {
        // Nested as a reply to the top comment, so its text stays hidden until the ellipsis
        // expands the replies.
        val reply = CommentInfo(id = "r1", time = 1, name = "Ben", text = "Agreed")
        compose.setContent {
            ZClipsVideoPage(video = VideoInfo("Launch recap", "Ann"), comments = CommentInfo(
                id = "c1", time = 2, name = "Cat", text = "Great clip", replies = listOf(reply)))
        }
        compose.onNodeWithText("Launch recap").assertExists()
        compose.onNodeWithText("Agreed").assertDoesNotExist()
        // The single-node finder needs exactly one match, which holds before replies are expanded;
        // the helper used below takes the first of possibly several.
        compose.onNodeWithContentDescription("ellipsis").performClick()
        compose.onNodeWithText("Agreed").assertExists()
        compose.onNodeWithText("Great clip").assertExists()
        compose.onAllNodesWithTagEllipsis()[0].performClick()
        compose.onNodeWithText("Agreed").assertDoesNotExist()

        // Switching to the Transcript tab replaces the comment list, so the comment text
        // disappears.
        compose.onNodeWithText("Transcript").performClick()
        compose.onNodeWithText("Transcript Page").assertExists()
        compose.onNodeWithText("Great clip").assertDoesNotExist()
        compose.onNodeWithText("Engagement").performClick()
        compose.onNodeWithText("Engagement Page").assertExists()
    }

    private fun androidx.compose.ui.test.junit4.ComposeContentTestRule.onAllNodesWithTagEllipsis() =
        onAllNodes(androidx.compose.ui.test.hasContentDescription("ellipsis"))

    @Test
    fun anAvatarWithAMissingFileShowsTheErrorImage() {
        // A real 8x8 red PNG; the second avatar points at a sibling path that is never written, so
        // its load fails.
        val file = File.createTempFile("avatar", ".png")
        val red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.RED) }
        file.outputStream().use { red.compress(Bitmap.CompressFormat.PNG, 100, it) }
        compose.setContent {
            Column {
                MessageAvatar(name = "Has", avatarPath = file.path)
                MessageAvatar(name = "Missing", avatarPath = file.path + ".gone")
            }
        }
        // The cast reaches the host activity's window to draw the whole screen.
        val root = (compose as androidx.compose.ui.test.junit4.AndroidComposeTestRule<*, *>).activity.window.decorView
        // Lets image loading and recomposition settle before the screen is drawn.
        compose.waitForIdle()
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(screen))
        // Samples 4 px inside the node's left edge at its vertical center, inside the avatar
        // rather than on its border.
        fun leftPixel(name: String) = compose.onNodeWithContentDescription(name).fetchSemanticsNode().boundsInWindow.let {
            screen.getPixel(it.left.toInt() + 4, it.center.y.toInt())
        }
        assertEquals(android.graphics.Color.RED, leftPixel("Has"))
        // The exact color the failed load is expected to draw.
        val errorColor = android.graphics.Color.parseColor("#6E7680")
        assertEquals(errorColor, leftPixel("Missing"))
    }

    @Test
    fun exploringComposablesAndSingletonsReactToClicks() {
        compose.setContent {
            // Two Add clicks and one Minus click leave count at 1, shown as Count: 1.
            var count by remember { mutableStateOf(0) }
            Column {
                Button(onClick = { count++ }, content = ComposableSingletons.addButtonContent)
                Button(onClick = { count-- }, content = ComposableSingletons.minusButtonContent)
                // countContent takes the AnimatedVisibility scope as its first argument, then the
                // current count.
                AnimatedVisibility(visible = true) { ComposableSingletons.countContent(this, count) }
                AnimatedContentTest()
                TabTest()
                AnimatableTest()
            }
        }
        compose.onNodeWithText("Add").performClick()
        compose.onNodeWithText("Add").performClick()
        compose.onNodeWithText("Minus").performClick()
        compose.onNodeWithText("Count: 1").assertExists()
        // The other test composables keep their own state: +1 shows 1, and tapping count = 0 shows
        // count = 1.
        compose.onNodeWithText("+1").performClick()
        compose.onNodeWithText("1").assertExists()
        compose.onNodeWithText("Tab 2").performClick()
        compose.onNodeWithText("Text tab 2 selected").assertExists()
        compose.onNodeWithText("count = 0").performClick()
        compose.onNodeWithText("count = 1").assertExists()
    }

    @Test
    fun recordVideoBindingBindsItsLayoutAndNamesAMissingView() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val binding = RecordVideoBinding.inflate(android.view.LayoutInflater.from(context))
        // The inflated layout starts its timer text at 00:00, and the camera preview is a direct
        // child of the root.
        assertEquals("00:00", binding.timeText.text)
        assertTrue(binding.previewCameraView.parent === binding.root)
        // An empty FrameLayout has none of the layout's views, so bind fails and its message names
        // the missing id as a full resource name.
        val error = runCatching { RecordVideoBinding.bind(FrameLayout(context)) }.exceptionOrNull()!!
        assertEquals("Missing required view with ID: us.zoom.videomeetings:id/iv_vb_setting", error.message)
    }
}
