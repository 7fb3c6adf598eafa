package us.zoom.uicommon.widget.recyclerview

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over a list of data items.
 */
abstract class RecyclerDataAdapter<T>(@JvmField protected val mContext: Context) :
    RecyclerView.Adapter<RecyclerDataAdapter.ViewHolder>() {

    @JvmField
    protected val mData: MutableList<T> = ArrayList()

    /** A holder with no view of its own shows an empty one. */
    open class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView ?: View(placeholderContext()))

    /** The items, which the adapter's subclass knows the kind of. */
    @Suppress("UNCHECKED_CAST")
    fun setData(data: List<Any?>) {
        // The old items are replaced, not merged. The caller must notify the adapter of the
        // change.
        mData.clear()
        // Unchecked cast, so a wrong item type only fails later, when an item is read as T.
        mData.addAll(data as List<T>)
    }

    override fun getItemCount(): Int = mData.size
}

private fun placeholderContext(): Context = com.belrozo.videobox.VideoBoxApplication.getNonNullInstance()
