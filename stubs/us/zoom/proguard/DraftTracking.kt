// Stand-in for the analytics service's scheduled-message events: it keeps the events it is given.
package us.zoom.proguard

object DraftTracking {
    val events = mutableListOf<String>()

    @JvmStatic
    fun trackEditScheduledTime(inst: IZoomMessengerApp) {
        events.add("edit_scheduled_time")
    }

    @JvmStatic
    fun trackEditMessage(inst: IZoomMessengerApp) {
        events.add("edit_message")
    }

    @JvmStatic
    fun trackSendNow(inst: IZoomMessengerApp) {
        events.add("send_now")
    }

    @JvmStatic
    fun trackCancelSchedule(inst: IZoomMessengerApp) {
        events.add("cancel_schedule")
    }

    @JvmStatic
    fun trackDeleteSchedule(inst: IZoomMessengerApp) {
        events.add("delete_schedule")
    }
}
