/*
 * Fills the base fragment's effects RecyclerView with the items from ZmVideoEffectsEngine, one
 * swatch and name per row, and marks the row whose id equals appliedEffectId as selected. The
 * adapter keeps no copy of the list. It reads the count and each row from the engine on every
 * call, so the engine's list and the adapter's view of it move together only through a notify.
 */
package us.zoom.feature.videoeffects.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.belrozo.videobox.SimpleActivity
import us.zoom.feature.videoeffects.ZmVideoEffectsEngine
import us.zoom.videomeetings.R

/**
 * The video filters the video engine offers, in the effects grid; a tap applies one.
 */
class ZmVideoFiltersFragment : ZmAbsVideoEffectsFragment() {
    override fun getFragmentName(): String = "ZmVideoFiltersFragment"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getBinding().videoEffectsRecycler.adapter = FilterAdapter()
    }

    private class FilterHolder(view: View) : RecyclerView.ViewHolder(view) {
        val swatch: View = view.findViewById(R.id.effectSwatch)
        val name: TextView = view.findViewById(R.id.effectName)
    }

    private class FilterAdapter : RecyclerView.Adapter<FilterHolder>() {
        /**
         * The count is read again on each call, so it follows the engine's current list.
         */
        override fun getItemCount() = ZmVideoEffectsEngine.getEffectItems().size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            FilterHolder(LayoutInflater.from(parent.context).inflate(R.layout.zm_video_effects_item, parent, false))

        override fun onBindViewHolder(holder: FilterHolder, position: Int) {
            val item = ZmVideoEffectsEngine.getEffectItems()[position]
            holder.name.text = item.name
            holder.swatch.setBackgroundColor(item.color)
            holder.itemView.isSelected = item.id == ZmVideoEffectsEngine.appliedEffectId
            holder.itemView.setOnClickListener {
                ZmVideoEffectsEngine.applyEffect(item.id)
                // The whole list is rebound, because both the old and the new applied row change
                // their selected state.
                notifyDataSetChanged()
            }
        }
    }

    companion object {
        @JvmStatic
        fun show(fragment: Fragment) {
            // Opens this fragment in SimpleActivity by class name with no arguments; the trailing
            // 0 is passed to SimpleActivity as it stands.
            SimpleActivity.show(fragment, ZmVideoFiltersFragment::class.java.name, null, 0)
        }
    }
}
