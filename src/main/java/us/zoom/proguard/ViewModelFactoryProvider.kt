/*
 * Holds one shared instance whose messenger is read once, when that instance is made; each getter
 * returns a new repository, but every repository it hands out wraps that same messenger.
 */
package us.zoom.proguard

import us.zoom.zmsg.repository.DraftsRepository
import us.zoom.zmsg.repository.MessengerRepository
import us.zoom.zmsg.repository.SessionRepository

/**
 * The repositories the view model factories are made with, over the app's messenger.
 */
class ViewModelFactoryProvider private constructor() {
    private val inst = ChatSessionProvider.getMessengerInst()

    fun getDraftsRepository(): DraftsRepository = DraftsRepository(inst)

    fun getMessengerRepository(): MessengerRepository = MessengerRepository(inst)

    fun getSessionRepository(): SessionRepository = SessionRepository(inst)

    companion object {
        private val sharedInstance = ViewModelFactoryProvider()

        @JvmStatic
        fun getInstance(): ViewModelFactoryProvider = sharedInstance
    }
}
