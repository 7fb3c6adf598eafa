/*
 * ViewModel factory that builds a DraftsScheduleViewModel from the three repositories it was
 * given.
 */
package us.zoom.proguard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import us.zoom.zmsg.repository.DraftsRepository
import us.zoom.zmsg.repository.MessengerRepository
import us.zoom.zmsg.repository.SessionRepository
import us.zoom.zmsg.viewmodel.DraftsScheduleViewModel

class DraftsViewModelFactory(
    private val draftsRepository: DraftsRepository,
    private val messengerRepository: MessengerRepository,
    private val sessionRepository: SessionRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A class that DraftsScheduleViewModel cannot be assigned to fails with
        // IllegalArgumentException naming that class. A superclass such as ViewModel itself
        // passes.
        require(modelClass.isAssignableFrom(DraftsScheduleViewModel::class.java)) { "Unknown view model $modelClass" }
        // Each call builds a new view model from the same repositories.
        return DraftsScheduleViewModel(draftsRepository, messengerRepository, sessionRepository) as T
    }
}
