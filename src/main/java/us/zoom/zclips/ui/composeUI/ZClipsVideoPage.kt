/*
 * Lays out a clip's detail screen in Jetpack Compose: a full-width 16:9 black area on top, then a
 * fixed tab bar whose selected index decides which page is drawn below it. Only the comments page
 * shows real content: the owner avatar, the title, a see-more label and a comment thread whose
 * reply visibility it keeps as saveable state. The transcript and engagement pages show fixed
 * text. Two previews feed sample video and comment data into the full screen and into the comments
 * page alone.
 */
package us.zoom.zclips.ui.composeUI

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import us.zoom.proguard.CommentInfo
import us.zoom.proguard.VideoInfo
import us.zoom.videomeetings.R
import us.zoom.zclips.MessageAvatar
import us.zoom.zclips.MessageEntity
import us.zoom.zclips.ui.FixedTabLayout
import us.zoom.zclips.ui.rememberFixedTabLayoutState

/**
 * Order matters: each tab's position in this list is the index that the when in ZClipsVideoPage
 * matches, so Comments is 0, Transcript 1 and Engagement 2. Reordering this list without changing
 * those branches would put the wrong page under a label.
 */
val tabs = listOf(TabModel("Comments"), TabModel("Transcript"), TabModel("Engagement"))

/**
 * Stacks the owner avatar, the title, the see-more label and the comment thread, with fixed gaps
 * of 14, 6 and 26 dp between them.
 */
@Composable
fun CommentsPage(
    modifier: Modifier = Modifier,
    video: VideoInfo = VideoInfo(),
    comments: CommentInfo = CommentInfo(),
) {

    // Kept with rememberSaveable so the open or closed state of the replies survives recreation
    // such as rotation; it starts closed.
    var showReplies by rememberSaveable {
        mutableStateOf(false)
    }
    Column(modifier = modifier) {
        MessageAvatar(name = video.ownerName, avatarPath = video.ownerAvatar)
        Spacer(modifier = Modifier.height(14.dp))
        Text(
            text = video.title,
            fontSize = 16.sp,
            color = colorResource(id = R.color.zm_v1_gray_2800)
        )
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = stringResource(id = R.string.zm_sip_see_more_61381),
            fontSize = 14.sp,
            color = colorResource(id = R.color.zm_v1_blue_E400)
        )
        Spacer(modifier = Modifier.height(26.dp))
        // The page owns the toggle: each ellipsis tap flips showReplies, which recomposes
        // MessageEntity with the new value, so two taps return it to the closed state.
        MessageEntity(
            message = comments,
            showReplies = showReplies,
            onEllipsisClick = { showReplies = !showReplies }
        )
    }
}

@Composable
fun EngagementPage(
    modifier: Modifier = Modifier,
    video: VideoInfo = VideoInfo()
) {

    Text("Engagement Page")
}

@Composable
fun TranscriptPage(
    modifier: Modifier = Modifier,
    video: VideoInfo = VideoInfo()
) {

    Text("Transcript Page")
}

/**
 * Creates the tab state starting on the Comments tab and hands it to FixedTabLayout, whose content
 * lambda reads the state to choose the page.
 */
@Composable
fun ZClipsVideoPage(
    modifier: Modifier = Modifier,
    video: VideoInfo = VideoInfo(),
    comments: CommentInfo = CommentInfo(),
) {
    val tabsLayoutState = rememberFixedTabLayoutState(initialTabIndex = 0)
    Column(
        modifier = modifier.background(color = Color.White)
    ) {
        // Fills the width and takes its height from the 16:9 ratio, so on a 360 dp wide screen it
        // is 202.5 dp tall.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .background(color = Color.Black)
        )
        Spacer(modifier = Modifier.height(24.dp))
        FixedTabLayout(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 0.dp),
            state = tabsLayoutState,
            tabs = tabs
        ) {
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                Spacer(modifier = Modifier.height(24.dp))

                // Show the page of the currently selected tab
                when (tabsLayoutState.value) {
                    // There is no else branch, so an index outside 0 to 2 draws only the spacer.
                    // The transcript and engagement pages get no video here, so they fall back to
                    // their default VideoInfo.
                    0 -> CommentsPage(video = video, comments = comments)
                    1 -> TranscriptPage()
                    2 -> EngagementPage()
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewZClipsVideo() {
    val video = VideoInfo(
        "Robin Vale's video recording",
        "Robin Vale",
        ""
    )

    // Read on each preview render, so the shown times depend on when the preview is drawn. The
    // parent comment below is dated 234567890 ms earlier than the reply.
    val messageDate = System.currentTimeMillis()
    val reply = CommentInfo(
        id = "Steve Rogers Reply",
        time = messageDate,
        name = "Steve Rogers",
        avatarPath = "/sdcard/captain_america.JPG",
        text = "I’m not looking for forgiveness, and I’m way past asking permission. Earth just lost her best defender, so we’re here to fight. And if you want to stand in our way, we’ll fight you too."
    )

    // The same reply object is listed eight times, so the thread carries eight identical replies.
    ZClipsVideoPage(
        video = video, comments = CommentInfo(
            id = "Steve Rogers",
            time = messageDate - 234567890,
            name = "Steve Rogers",
            avatarPath = "/sdcard/captain_america.JPG",
            text = "Compromise where you can. Where you can’t, don’t. Even if everyone is telling you that something wrong is something right. Even if the whole world is telling you to move, it is your duty to plant yourself like a tree, look them in the eye, and say, 'No, you move.'",
            replies = listOf(reply, reply, reply, reply, reply, reply, reply, reply)
        )
    )
}

@Preview(showBackground = true)
@Composable
fun PreviewCommentsPage() {
    val video = VideoInfo(
        "Robin Vale's video recording",
        "Robin Vale",
        ""
    )

    val messageDate = System.currentTimeMillis()
    val reply = CommentInfo(
        id = "Steve Rogers Reply",
        time = messageDate,
        name = "Steve Rogers",
        avatarPath = "/sdcard/captain_america.JPG",
        text = "I’m not looking for forgiveness, and I’m way past asking permission. Earth just lost her best defender, so we’re here to fight. And if you want to stand in our way, we’ll fight you too."
    )

    // Renders the comments page by itself with the same sample data, without the video area and
    // the tabs.
    CommentsPage(
        video = video, comments = CommentInfo(
            id = "Steve Rogers",
            time = messageDate - 234567890,
            name = "Steve Rogers",
            avatarPath = "/sdcard/captain_america.JPG",
            text = "Compromise where you can. Where you can’t, don’t. Even if everyone is telling you that something wrong is something right. Even if the whole world is telling you to move, it is your duty to plant yourself like a tree, look them in the eye, and say, 'No, you move.'",
            replies = listOf(reply, reply, reply, reply, reply, reply, reply, reply)
        )
    )
}
