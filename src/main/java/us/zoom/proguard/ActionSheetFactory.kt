/*
 * A Builder collects an adapter and a click listener and hands both to a new ActionSheet, a
 * DialogFragment whose dialog is a BottomSheetDialog holding one ListView. A row tap calls the
 * listener and then dismisses the sheet. setMenu wraps the listener so it receives the menu item's
 * id in place of the row position, and it calls nothing for rows where getItem gives null.
 */
package us.zoom.proguard

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Action sheets: a bottom sheet listing an adapter's rows; a tap hands the row on and closes it.
 */
object ActionSheetFactory {
    const val TAG = "ZmActionSheet"

    fun interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    @JvmStatic
    fun newBuilder(context: Context): Builder = Builder(context)

    class Builder internal constructor(private val context: Context) {
        private var adapter: BaseListAdapter<*>? = null
        private var listener: OnItemClickListener? = null

        /** A tap hands on the row's position. */
        fun setAdapter(adapter: BaseListAdapter<*>, listener: OnItemClickListener): Builder {
            this.adapter = adapter
            this.listener = listener
            return this
        }

        /** A tap hands on the row's id. */
        fun setMenu(menu: MenuItemList<*>, listener: OnItemClickListener): Builder =
            setAdapter(menu) { view, position -> menu.getItem(position)?.let { listener.onItemClick(view, it.id) } }

        // Each build makes a new sheet with the builder's current adapter and listener; if
        // setAdapter was never called both are null, giving an empty list.
        fun build(): ActionSheet = ActionSheet().also {
            it.adapter = adapter
            it.listener = listener
        }
    }

    class ActionSheet : DialogFragment() {
        internal var adapter: BaseListAdapter<*>? = null
        internal var listener: OnItemClickListener? = null

        /**
         * A null manager shows nothing; every sheet is shown under the same TAG.
         */
        fun show(manager: FragmentManager?) {
            manager ?: return
            show(manager, TAG)
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog = BottomSheetDialog(requireContext())
            val list = ListView(requireContext())
            list.id = android.R.id.list
            list.adapter = adapter
            list.setOnItemClickListener { _, view, position, _ ->
                listener?.onItemClick(view, position)
                dismiss()
            }
            dialog.setContentView(list)
            return dialog
        }
    }
}
