/*
 * Base adapter for a list of ChatItemModel rows. setData replaces the whole list and redraws it.
 * getView fills a recycled or newly inflated row with the item's label, its optional text colour
 * and its icon. Subclasses map an item to a local image path through getChatAppShortCutPicture,
 * which is asked only for items without an icon resource.
 */
package us.zoom.proguard

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import us.zoom.videomeetings.R

/**
 * Rows of [ChatItemModel]s: label, text colour and icon; a row without an icon resource shows
 * its shortcut picture.
 */
abstract class BaseListAdapter<T : ChatItemModel>(protected val context: Context) : BaseAdapter() {
    private val items = ArrayList<T>()

    /**
     * The data's elements are copied into the adapter's own list, so later changes to the caller's
     * list show only after another setData.
     */
    fun setData(data: List<T>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    open fun hasHeader(): Boolean = false

    protected abstract fun getChatAppShortCutPicture(obj: Any?): String

    override fun getCount(): Int = items.size

    /**
     * Returns null instead of throwing when the position is outside 0 until count.
     */
    override fun getItem(position: Int): T? = items.getOrNull(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.zm_list_item_chat, parent, false)
        val item = items[position]
        val label = view.findViewById<TextView>(R.id.txtLabel)
        label.text = item.label
        // Colour 0 means the layout's colour, so in that case no colour is set.
        if (item.textColor != 0) {
            label.setTextColor(item.textColor)
        }
        val icon = view.findViewById<ImageView>(R.id.imgIcon)
        icon.contentDescription = item.iconContentDescription
        // An icon resource above 0 wins, and the picture is then never looked up. An empty path
        // counts as no picture, so an item with iconRes -1 and path "" gets an empty image.
        val picture = if (item.iconRes > 0) null else getChatAppShortCutPicture(item).takeIf { it.isNotEmpty() }
        icon.visibility = if (item.isShowIcon) View.VISIBLE else View.GONE
        when {
            item.iconRes > 0 -> icon.setImageResource(item.iconRes)
            // BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves the
            // image view empty.
            picture != null -> icon.setImageBitmap(BitmapFactory.decodeFile(picture))
            else -> icon.setImageDrawable(null)
        }
        return view
    }
}
