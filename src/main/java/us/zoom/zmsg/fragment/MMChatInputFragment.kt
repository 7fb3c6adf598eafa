/*
 * Arguments carry the session, thread and scheduled draft ids; newInstance sets the first two, so
 * the draft id has to come in through the extras or the intent. The view is an EditText filled
 * from the messenger's copy of the draft. Once the view exists the callback hears onInputReady,
 * and sendDraft reports failure or success to it, then on success posts an event that asks the
 * schedule list to refresh.
 */
package us.zoom.zmsg.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.belrozo.videobox.eventbus.ZMDraftEvent
import org.greenrobot.eventbus.EventBus
import us.zoom.proguard.ChatSessionProvider
import us.zoom.proguard.DraftCallback

/**
 * A chat's input. Given a scheduled draft, it holds the draft's text and sends the draft through
 * the messenger when asked; the callback hears when it is ready and how the send went.
 */
class MMChatInputFragment : Fragment() {
    private var sendCallback: DraftCallback? = null

    /**
     * These are read from the arguments on each access and are null when the arguments hold no
     * value.
     */
    private val sessionId get() = arguments?.getString(ARG_SESSION_ID)
    private val threadId get() = arguments?.getString(ARG_THREAD_ID)
    /**
     * A missing draft id becomes empty, which sendDraft treats as a failure.
     */
    private val draftId get() = arguments?.getString(ARG_SCHEDULED_DRAFT_ID).orEmpty()

    fun setSendCallback(callback: DraftCallback?) {
        sendCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        EditText(inflater.context).apply {
            // With no messenger or no such draft, the text is null and the field starts empty.
            setText(ChatSessionProvider.getMessengerInst().zoomMessenger?.getDraft(draftId)?.draft)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sendCallback?.onInputReady()
    }

    fun sendDraft() {
        val messenger = ChatSessionProvider.getMessengerInst().zoomMessenger
        // Any of three cases fails the send: no draft id, no messenger, or the messenger refusing
        // it.
        if (draftId.isEmpty() || messenger == null || !messenger.sendDraft(draftId)) {
            sendCallback?.onSendFailed(sessionId, threadId)
            return
        }
        sendCallback?.onDraftSent(sessionId, threadId, draftId)
        EventBus.getDefault().post(ZMDraftEvent(ZMDraftEvent.EventType.REFRESH_SCHEDULE_LIST))
    }

    companion object {
        private const val ARG_SESSION_ID = "arg_session_id"
        private const val ARG_THREAD_ID = "arg_thread_id"
        private const val ARG_SCHEDULED_DRAFT_ID = "arg_scheduled_draft_id"

        @JvmStatic
        fun newInstance(intent: Intent, sessionId: String, threadId: String?, extras: Bundle?): MMChatInputFragment =
            MMChatInputFragment().apply {
                arguments = Bundle().apply {
                    // The order of puts decides clashes: the intent's extras override the passed
                    // extras, and the session and thread ids, put last, override both.
                    extras?.let { putAll(it) }
                    intent.extras?.let { putAll(it) }
                    putString(ARG_SESSION_ID, sessionId)
                    putString(ARG_THREAD_ID, threadId)
                }
            }
    }
}
