package us.zoom.zmsg.viewmodel

/**
 * What the drafts lists share: their sort orders and the errors of opening a draft.
 */
object DraftsViewModel {
    /**
     * Same numbers as DraftsScheduleViewModel.SortType, 0 through 3.
     */
    enum class DraftSortType(val value: Int) {
        MostRecent(0), Oldest(1), AtoZ(2), ZtoA(3)
    }

    enum class DraftsErrorType {
        None, NoSession, NoThread
    }
}
