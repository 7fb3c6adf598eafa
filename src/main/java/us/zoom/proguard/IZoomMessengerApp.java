package us.zoom.proguard;

import androidx.annotation.Nullable;

import com.belrozo.videobox.ptapp.mm.ZoomGroup;
import com.belrozo.videobox.ptapp.mm.ZoomMessageTemplate;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

/**
 * The messaging engine's services as the app reaches them; null while the engine has none.
 */
public interface IZoomMessengerApp {
    @Nullable
    ZoomMessenger getZoomMessenger();

    @Nullable
    ZoomMessageTemplate getZoomMessageTemplate();

    /** Whether the chat is an announcements group. */
    default boolean isAnnouncement(@Nullable String sessionId) {
        ZoomMessenger messenger = getZoomMessenger();
        // With no engine, or no group for the id, the result is false.
        ZoomGroup group = messenger == null ? null : messenger.getGroupById(sessionId);
        return group != null && group.isAnnouncement();
    }
}
