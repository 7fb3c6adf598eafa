/*
 * Holds the scheduled drafts for a screen in LiveData, sorted by the chosen SortType, and turns
 * each user action into a LiveData signal that the screen observes. The constructor adds a draft
 * listener to the repository, and onCleared removes it. When the engine reports that a scheduled
 * draft was sent, the listener raises scheduleSent and reloads. refresh is the one path that reads
 * the scheduled drafts, sorts them, wraps each in DraftItem and updates the list, empty and
 * refreshing state. setSortType, a successful cancel or delete, and the listener all end by
 * calling it. Values are set directly with setValue, so LiveData requires these calls on the main
 * thread.
 */
package us.zoom.zmsg.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belrozo.videobox.ptapp.ZMsgProtos
import com.belrozo.videobox.ptapp.mm.ZoomMessenger
import us.zoom.proguard.DraftItem
import us.zoom.proguard.IDraftItem
import us.zoom.zmsg.repository.DraftsRepository
import us.zoom.zmsg.repository.MessengerRepository
import us.zoom.zmsg.repository.SessionRepository

/**
 * The scheduled messages: the sorted list and what the user does with a schedule.
 */
class DraftsScheduleViewModel(
    private val draftsRepository: DraftsRepository,
    messengerRepository: MessengerRepository,
    private val sessionRepository: SessionRepository,
) : ViewModel() {

    /**
     * The int value is a stored code, and fromValue turns it back into a constant. Any code with
     * no match falls back to MostRecent, so fromValue(7) gives MostRecent.
     */
    enum class SortType(val value: Int) {
        MostRecent(0), Oldest(1), AtoZ(2), ZtoA(3);

        companion object {
            @JvmStatic
            fun fromValue(value: Int): SortType = values().firstOrNull { it.value == value } ?: MostRecent
        }
    }

    private val draftItems = MutableLiveData<MutableList<IDraftItem>>()
    private val emptyState = MutableLiveData<Boolean>()
    private val refreshState = MutableLiveData<Boolean>()
    /**
     * Starts at MostRecent, so the first refresh puts the latest scheduled time at the top.
     */
    private val sortType = MutableLiveData(SortType.MostRecent)
    private val scheduleSent = MutableLiveData<Boolean>()
    private val scheduleCancelled = MutableLiveData<Boolean>()
    private val copyDraft = MutableLiveData<ZMsgProtos.DraftItemInfo?>()
    /**
     * The Boolean says whether the schedule can still be changed or sent, as worked out in
     * requestItemMenu.
     */
    private val itemMenu = MutableLiveData<Pair<Boolean, ZMsgProtos.DraftItemInfo?>>()
    /**
     * Holds the session id, then the thread id (null when the draft has none), then the draft id.
     */
    private val sendDraft = MutableLiveData<Triple<String?, String?, String?>>()
    private val errorType = MutableLiveData<DraftsViewModel.DraftsErrorType>()

    /** The engine sends a scheduled message when its time comes. */
    private val draftListener = object : ZoomMessenger.DraftListener {
        override fun onScheduledDraftSent(draftId: String) {
            // Raised before the reload, so observers hear of the send before the list changes.
            scheduleSent.value = true
            refresh()
        }
    }

    init {
        draftsRepository.addListener(draftListener)
    }

    override fun onCleared() {
        draftsRepository.removeListener(draftListener)
    }

    fun getDraftItems(): LiveData<MutableList<IDraftItem>> = draftItems
    fun getEmptyState(): LiveData<Boolean> = emptyState
    fun getRefreshState(): LiveData<Boolean> = refreshState
    fun getSortType(): LiveData<SortType> = sortType
    fun getScheduleSent(): LiveData<Boolean> = scheduleSent
    fun getScheduleCancelled(): LiveData<Boolean> = scheduleCancelled
    fun getCopyDraft(): LiveData<ZMsgProtos.DraftItemInfo?> = copyDraft
    fun getItemMenu(): LiveData<Pair<Boolean, ZMsgProtos.DraftItemInfo?>> = itemMenu
    fun getSendDraft(): LiveData<Triple<String?, String?, String?>> = sendDraft
    fun getErrorType(): LiveData<DraftsViewModel.DraftsErrorType> = errorType

    /**
     * Sets refreshState to true, loads and sorts synchronously, then sets it to false. Observers
     * that are active at that moment receive both values in turn. For example, scheduled times
     * 100, 300 and 200 come out as 300, 200, 100 under MostRecent and as 100, 200, 300 under
     * Oldest.
     */
    fun refresh() {
        refreshState.value = true
        val drafts = draftsRepository.getScheduledDrafts()
        // A null sort value sorts as MostRecent.
        val sorted = when (sortType.value ?: SortType.MostRecent) {
            SortType.MostRecent -> drafts.sortedByDescending { it.scheduledTime }
            SortType.Oldest -> drafts.sortedBy { it.scheduledTime }
            // The session name is looked up again for both sides of every comparison, not once per
            // draft. Names are lowercased, so "ann" and "Ann" tie, and the stable sort keeps tied
            // drafts in repository order.
            SortType.AtoZ -> drafts.sortedBy { sessionRepository.getSessionName(it.sessionId).lowercase() }
            SortType.ZtoA -> drafts.sortedByDescending { sessionRepository.getSessionName(it.sessionId).lowercase() }
        }
        // The explicit type arguments make the list hold IDraftItem rather than DraftItem. A new
        // mutable list is built on each refresh.
        draftItems.value = sorted.map<ZMsgProtos.DraftItemInfo, IDraftItem> { DraftItem(it) }.toMutableList()
        emptyState.value = sorted.isEmpty()
        refreshState.value = false
    }

    /**
     * The new order is applied at once, because setSortType reloads instead of waiting for the
     * next refresh.
     */
    fun setSortType(type: SortType) {
        sortType.value = type
        refresh()
    }

    /** A schedule still to come, with no sync error, can be changed or sent; any can be copied or deleted. */
    fun requestItemMenu(draftId: String?) {
        // When the repository returns no draft, no menu is posted.
        val draft = draftsRepository.getDraft(draftId) ?: return
        // All three conditions must hold. A time equal to the current time is not in the future,
        // so that schedule gets the limited menu.
        val isValid = draft.scheduledTime > System.currentTimeMillis() && draft.syncState != -1 && draft.errorCode == 0
        itemMenu.value = isValid to draft
    }

    /** Opens the draft in its chat, which must still be there, and its thread too. */
    fun editMessage(draftId: String?) {
        val draft = draftsRepository.getDraft(draftId) ?: return
        // hasThreadId keeps an unset thread as null rather than taking the field's default value.
        val threadId = if (draft.hasThreadId()) draft.threadId else null
        when {
            // The session is checked first, so a draft whose chat and thread are both gone reports
            // NoSession. The thread is checked only when the draft has one.
            !sessionRepository.sessionExists(draft.sessionId) -> errorType.value = DraftsViewModel.DraftsErrorType.NoSession
            threadId != null && !sessionRepository.threadExists(draft.sessionId, threadId) ->
                errorType.value = DraftsViewModel.DraftsErrorType.NoThread
            else -> sendDraft.value = Triple(draft.sessionId, threadId, draft.draftId)
        }
    }

    fun copyDraft(draftId: String?) {
        // Posts whatever getDraft returns, null included.
        copyDraft.value = draftsRepository.getDraft(draftId)
    }

    /**
     * A null id, or a cancel the repository rejects, changes nothing. Only a successful cancel is
     * signalled and reloads the list.
     */
    fun cancelSchedule(draftId: String?) {
        if (draftId != null && draftsRepository.cancelSchedule(draftId)) {
            scheduleCancelled.value = true
            refresh()
        }
    }

    /**
     * A successful delete reloads the list but raises no signal of its own.
     */
    fun deleteSchedule(draftId: String?) {
        if (draftId != null && draftsRepository.delete(draftId)) {
            refresh()
        }
    }
}
