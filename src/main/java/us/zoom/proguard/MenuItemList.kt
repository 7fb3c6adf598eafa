package us.zoom.proguard

import android.content.Context

/**
 * The rows of a menu action sheet; a tap hands on the row's id.
 */
class MenuItemList<T : ChatItemModel>(context: Context, private val inst: IZoomMessengerApp) : BaseListAdapter<T>(context) {
    private val menuItems = ArrayList<T>()

    fun add(item: T) {
        menuItems.add(item)
        // Hands over the whole list again after each add, so the adapter sees every item added so
        // far.
        setData(menuItems)
    }

    override fun getChatAppShortCutPicture(obj: Any?): String = AppShortcutUtils.getChatAppShortCutPicture(inst, obj)
}
