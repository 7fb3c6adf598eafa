/*
 * Renders chat-style comments in Compose: an avatar with a name, a timestamp with link and
 * ellipsis icons, and a message bubble that can list its replies under it. MessageEntity puts
 * MessageAvatar and MessageActionLabel in a header row and draws the body text below. When replies
 * are shown, it calls itself once for each reply. Click callbacks carry no data until
 * MessageEntity binds each one to a comment id and passes it up to the caller. The three preview
 * functions set up sample data for the design tools.
 */
package us.zoom.zclips

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import us.zoom.proguard.AvatarBitmapLoader
import us.zoom.proguard.CommentInfo
import us.zoom.proguard.TimeFormatter
import us.zoom.videomeetings.R

/**
 * Draws an image and a name in a row. The image is the bitmap loaded from avatarPath, or the
 * errorAvatar drawable when the loader yields null. The size, corner inset, gap and font size all
 * come from the MessageAvatarSize spec.
 */
@Composable
fun MessageAvatar(
    modifier: Modifier = Modifier,
    avatarPath: String = "",
    errorAvatar: Int = R.drawable.zm_h323_avatar,
    name: String = "Unknown",
    size: MessageAvatarSize.Size = MessageAvatarSize.Size.Normal
) {
    Row(
        modifier = modifier.semantics(mergeDescendants = true) {
            testTag = "MessageAvatar"
            contentDescription = name
        },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Keyed on avatarPath, so the loader runs again only when the path changes and not on
        // every recomposition.
        val bitmap = remember(avatarPath) { AvatarBitmapLoader.load(avatarPath) }
        val spec = remember(size) { MessageAvatarSize(size) }
        Image(
            modifier = Modifier
                .size(spec.size)
                .align(Alignment.CenterVertically)
                .clip(RoundedCornerShape(spec.inset)),
            painter = (bitmap?.asImageBitmap()?.let {
                BitmapPainter(it)
            } ?: run {
                // painterResource is composable, so it is only reached during composition when the
                // bitmap is null.
                painterResource(errorAvatar)
            }), contentScale = ContentScale.FillBounds, contentDescription = ""
        )
        Spacer(Modifier.width(spec.spacing))
        Text(
            text = name,
            fontSize = spec.fontSize
        )
    }
}


/**
 * When no time is passed, the default System.currentTimeMillis() is evaluated on every call. A new
 * time then reaches remember(time) on each recomposition, and the label is reformatted each time.
 */
@Composable
fun MessageActionLabel(
    modifier: Modifier = Modifier,
    time: Long = System.currentTimeMillis(),
    onLinkClick: () -> Unit = {},
    onEllipsisClick: () -> Unit = {}
) {
    Row(
        modifier = modifier.semantics {
            testTag = "MessageActionLabel"
        },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val context = LocalContext.current
        // Keyed only on time. The context is read at the first formatting and is not part of the
        // key.
        val displayTime = remember(time) {
            TimeFormatter.formatDateTime(context, time)
        }
        Text(
            text = displayTime,
            fontSize = 11.sp
        )
        Spacer(Modifier.width(10.dp))
        // Both icons are 14 dp tap targets. They only invoke the given lambdas and pass no
        // arguments.
        Image(
            modifier = Modifier
                .size(14.dp)
                .clickable { onLinkClick() },
            painter = painterResource(id = R.drawable.zm_clips_icon_link),
            contentDescription = "link"
        )
        Spacer(Modifier.width(10.dp))
        Image(
            modifier = Modifier
                .size(14.dp)
                .clickable { onEllipsisClick() },
            painter = painterResource(id = R.drawable.zm_clips_icon_ellipsis),
            contentDescription = "ellipsis"
        )
    }
}

/**
 * showReplies controls whether the replies list is drawn, and only replies that are non-empty are
 * shown. Each reply is drawn with showReplies = false, so only one level of replies can ever
 * appear, even if a reply has replies of its own.
 */
@Composable
fun MessageEntity(
    modifier: Modifier = Modifier,
    message: CommentInfo = CommentInfo(),
    showReplies: Boolean = false,
    onLinkClick: (String) -> Unit = {},
    onEllipsisClick: (String) -> Unit = {}
) {
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .semantics {
                testTag = "MessageEntity"
            },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            MessageAvatar(
                modifier = Modifier,
                avatarPath = message.avatarPath,
                name = message.name,
                size = MessageAvatarSize.Size.Small
            )
            // The label's callbacks take no arguments, so they are bound here to message.id.
            // Callers then receive the id of the comment that was clicked.
            MessageActionLabel(
                time = message.time,
                onLinkClick = { onLinkClick(message.id) },
                onEllipsisClick = { onEllipsisClick(message.id) }
            )
        }
        Spacer(Modifier.height(6.dp))
        Surface(
            shape = RoundedCornerShape(8.dp),
            color = colorResource(R.color.zm_v1_white_1000)
        ) {
            Text(
                modifier = Modifier.padding(10.dp),
                text = message.text,
                fontSize = 12.sp
            )
        }
        // Both conditions must hold: with showReplies set but an empty list, no spacer or divider
        // is emitted.
        if (showReplies && message.replies.isNotEmpty()) {
            Spacer(Modifier.height(16.dp))
            // IntrinsicSize.Min makes the row as tall as the replies column, so the divider's
            // fillMaxHeight stretches along the whole reply list.
            Row(
                modifier = Modifier.height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Divider(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(2.dp),
                    color = colorResource(R.color.zm_v1_gray_400)
                )
                Spacer(Modifier.width(12.5.dp))
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // key(reply.id) ties each nested MessageEntity's remembered state, such as its
                    // avatar bitmap and scroll state, to the reply id rather than to its position
                    // in the list.
                    message.replies.forEachIndexed { index, reply ->
                        key(reply.id) {
                            // The reply's own label already reports reply.id, and the wrapper
                            // passes the same id through to the outer callbacks.
                            MessageEntity(
                                message = reply,
                                showReplies = false,
                                onLinkClick = { onLinkClick(reply.id) },
                                onEllipsisClick = { onEllipsisClick(reply.id) }
                            )
                        }
                        // This adds a gap only between replies, never after the last one. For
                        // example, three replies get spacers after index 0 and index 1, which
                        // makes two spacers.
                        if (index < message.replies.size - 1) {
                            Spacer(Modifier.height(16.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows each icon click as a toast in an interactive preview.
 */
@Preview(showBackground = true)
@Composable
fun PreviewMessageActionLabel() {
    val context = LocalContext.current
    MessageActionLabel(
        modifier = Modifier.padding(8.dp),
        onLinkClick = { Toast.makeText(context, "onLinkClick", Toast.LENGTH_SHORT).show() },
        onEllipsisClick = {
            Toast.makeText(
                context,
                "onEllipsisClick",
                Toast.LENGTH_SHORT
            ).show()
        }
    )
}

/**
 * Draws the Normal and Small sizes from the same path, so the two specs can be compared side by
 * side. If the file cannot be loaded, both fall back to the default error drawable.
 */
@Preview(showBackground = true)
@Composable
fun PreviewMessageAvatar() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        MessageAvatar(
            modifier = Modifier.padding(8.dp),
            avatarPath = "/sdcard/captain_america.JPG",
            size = MessageAvatarSize.Size.Normal
        )
        MessageAvatar(
            modifier = Modifier.padding(8.dp),
            avatarPath = "/sdcard/captain_america.JPG",
            size = MessageAvatarSize.Size.Small
        )
    }
}

/**
 * Builds a parent comment with eight copies of one reply, so the preview shows the replies column
 * and its divider.
 */
@Preview(showBackground = true)
@Composable
fun PreviewMessageEntity() {
    val context = LocalContext.current
    val currentTimeMillis = System.currentTimeMillis()
    val reply = CommentInfo(
        id = "Steve Rogers Reply",
        time = currentTimeMillis,
        name = "Steve Rogers",
        avatarPath = "/sdcard/captain_america.JPG",
        text = "I’m not looking for forgiveness, and I’m way past asking permission. Earth just lost her best defender, so we’re here to fight. And if you want to stand in our way, we’ll fight you too."
    )
    // The parent's time is the current time minus a fixed offset, so the parent and reply show
    // different formatted times.
    val message = CommentInfo(
        id = "Steve Rogers",
        time = currentTimeMillis - 234567890L,
        name = "Steve Rogers",
        avatarPath = "/sdcard/captain_america.JPG",
        text = "Compromise where you can. Where you can’t, don’t. Even if everyone is telling you that something wrong is something right. Even if the whole world is telling you to move, it is your duty to plant yourself like a tree, look them in the eye, and say, 'No, you move.'",
        replies = listOf(reply, reply, reply, reply, reply, reply, reply, reply)
    )
    // rememberSaveable keeps the toggle across recreation, such as a rotation in interactive mode.
    // It starts as true, so replies are visible at first.
    var showReplies by rememberSaveable { mutableStateOf(true) }
    MessageEntity(
        modifier = Modifier.padding(8.dp),
        message = message,
        showReplies = showReplies,
        onLinkClick = { Toast.makeText(context, "onLinkClick: $it", Toast.LENGTH_SHORT).show() },
        onEllipsisClick = {
            if (it == message.id) {
                // Only the parent's ellipsis toggles the replies. A reply's ellipsis reports the
                // reply's id, so it fails the check above and only shows the toast.
                showReplies = !showReplies
            }
            Toast.makeText(context, "onEllipsisClick: $it", Toast.LENGTH_SHORT).show()
        }
    )
}
