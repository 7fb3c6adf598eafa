/*
 * Shows a list of encryption-related rows (titles, prompts, key labels, fingerprints, selectable
 * identities and a loading indicator) in a RecyclerView. Each item's getViewType value is also a
 * layout resource id. onCreateViewHolder passes it to the creator, which inflates that layout and
 * builds the matching holder. onBindViewHolder then gives the item to that holder's bind, which
 * checks the item's concrete type. Identity rows write check changes back into the item and report
 * them through onCheckedChange, gated by enabled. The loading row starts its drawable's animation
 * on bind, and the adapter stops it when the view is recycled.
 */
package com.belrozo.videobox.view.sip.voicemail.encryption

import android.content.Context
import android.graphics.drawable.Animatable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import us.zoom.core.helper.ZMLog
import us.zoom.proguard.EncryptDataFingerPrintItem
import us.zoom.proguard.EncryptDataIdentityItem
import us.zoom.proguard.EncryptDataItem
import us.zoom.proguard.EncryptDataLoadingItem
import us.zoom.proguard.EncryptDataPromptItem
import us.zoom.proguard.EncryptDataTitleItem
import us.zoom.proguard.ErrorReporter
import us.zoom.proguard.KeyLabelItem
import us.zoom.uicommon.widget.recyclerview.RecyclerDataAdapter
import us.zoom.videomeetings.R

class ZMEncryptDataAdapter(context: Context) : RecyclerDataAdapter<EncryptDataItem>(context) {

    /**
     * Invoked only from an identity row's click handler, after the item's checked state has
     * already been updated, with the item and its new state. Binding a row never invokes it.
     */
    var onCheckedChange: ((EncryptDataIdentityItem, Boolean) -> Unit)? = null

    // When false, clicking an identity item does not toggle its check box.
    var enabled = true
    /**
     * Built once per adapter. Because it and its holders are inner classes, every holder reads
     * this adapter's enabled, onCheckedChange and mContext directly.
     */
    private val viewHolderCreator = PBXEncryptVoicemailViewHolderCreator()

    override fun getItemViewType(position: Int): Int {
        // The value returned here is inflated as a layout by the creator, so an item type must
        // return one of the layouts keyed in viewHolderMap to get a working holder.
        return mData[position].getViewType()
    }

    override fun onBindViewHolder(holder: RecyclerDataAdapter.ViewHolder, position: Int) {
        // Only holders from the creator can be bound. The plain fallback holder from
        // onCreateViewHolder is reported instead, and its row is left unbound.
        if (holder is BaseEncryptVoicemailViewHolder) {
            holder.bind(mData[position], position)
        } else {
            ErrorReporter.report(IllegalArgumentException("[EncryptVoicemailAdapter] onBindViewHolder, not BaseEncryptVoicemailViewHolder."))
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerDataAdapter.ViewHolder {
        // An unknown view type makes create return null without inflating anything, so a plain
        // holder is used and binding it is later reported as an error.
        return viewHolderCreator.create(mContext, parent, viewType) ?: ViewHolder(null)
    }

    override fun onViewRecycled(holder: RecyclerDataAdapter.ViewHolder) {
        // Recycled loading rows stop animating here. bind restarts the animation if the holder is
        // reused for another loading item.
        super.onViewRecycled(holder)
        if (holder is EncryptVoicemailLoadingViewHolder) {
            holder.stopAnimation()
        }
    }

    /**
     * Each subclass checks the item's type itself and only logs a mismatch, leaving its views as
     * they were from the previous binding.
     */
    private abstract class BaseEncryptVoicemailViewHolder(itemView: View) : ViewHolder(itemView) {
        abstract fun bind(item: EncryptDataItem, position: Int)
    }

    private inner class EncryptVoicemailTitleViewHolder(itemView: View) : BaseEncryptVoicemailViewHolder(itemView) {

        private val title: TextView = itemView.findViewById(R.id.title)

        override fun bind(item: EncryptDataItem, position: Int) {
            if (item is EncryptDataTitleItem) {
                title.text = item.getTitle()
            } else {
                ZMLog.e(
                    TAG,
                    "[EncryptVoicemailTitleViewHolder] bindView, not EncryptVoicemailTitleItem."
                )
            }
        }
    }

    private inner class EncryptVoicemailPromptViewHolder(itemView: View) : BaseEncryptVoicemailViewHolder(itemView) {

        private val prompt: TextView = itemView.findViewById(R.id.prompt)

        override fun bind(item: EncryptDataItem, position: Int) {
            if (item is EncryptDataPromptItem) {
                prompt.text = item.getPrompt()
            } else {
                ZMLog.e(
                    TAG,
                    "[EncryptVoicemailPromptViewHolder] bindView, not EncryptVoicemailPromptItem."
                )
            }

        }
    }

    private inner class EncryptVoicemailLabelViewHolder(itemView: View) : BaseEncryptVoicemailViewHolder(itemView) {

        private val label: TextView = itemView.findViewById(R.id.label)

        override fun bind(item: EncryptDataItem, position: Int) {
            if (item is KeyLabelItem) {
                label.text = item.getLabel()
            } else {
                ZMLog.e(
                    TAG,
                    "[EncryptVoicemailLabelViewHolder] bindView, not EncryptVoicemailLabelItem."
                )
            }
        }
    }

    private inner class EncryptVoicemailFingerPrintViewHolder(itemView: View) : BaseEncryptVoicemailViewHolder(itemView) {

        private val fingerPrint: TextView = itemView.findViewById(R.id.tvFingerPrint)

        override fun bind(item: EncryptDataItem, position: Int) {
            if (item is EncryptDataFingerPrintItem) {
                // The fingerprint is inserted as the format argument of a string resource rather
                // than shown raw.
                fingerPrint.text =
                    mContext.getString(R.string.zm_encrypt_data_fingerprint_386885, item.getFingerPrint())
            } else {
                ZMLog.e(
                    TAG,
                    "[EncryptVoicemailFingerPrintViewHolder] bindView, not EncryptDataFingerPrintItem."
                )
            }
        }
    }

    private inner class EncryptVoicemailIdentityViewHolder(itemView: View) : BaseEncryptVoicemailViewHolder(itemView) {

        private val checkBox: CheckBox = itemView.findViewById(R.id.checkBox)
        private val itemIcon: ImageView = itemView.findViewById(R.id.itemIcon)
        private val itemTitle: TextView = itemView.findViewById(R.id.itemTitle)
        private val itemSubTitle: TextView = itemView.findViewById(R.id.itemSubTitle)
        private val itemSubTitle2: TextView = itemView.findViewById(R.id.itemSubTitle2)
        private val gpSubTitle: Group = itemView.findViewById(R.id.gpSubTitle)
        override fun bind(item: EncryptDataItem, position: Int) {
            if (item is EncryptDataIdentityItem) {
                // A null checked state marks an identity that cannot be selected. Clearing the
                // listener matters because a recycled holder may still carry the click handler
                // from an earlier selectable item.
                if (item.getChecked() == null) {
                    checkBox.visibility = View.GONE
                    itemView.setOnClickListener(null)
                } else {
                    checkBox.visibility = View.VISIBLE
                    // Resetting the box on every bind keeps a reused holder from showing the
                    // previous item's state.
                    checkBox.isChecked = item.getChecked()!!
                    itemView.setOnClickListener {
                        // enabled is read at click time, so changing it takes effect on existing
                        // rows without rebinding them.
                        if (!enabled) return@setOnClickListener
                        checkBox.isChecked = !checkBox.isChecked
                        // The item is updated before the callback runs, so a listener that reads
                        // the item sees the new state.
                        item.setChecked(checkBox.isChecked)
                        onCheckedChange?.invoke(item, checkBox.isChecked)
                    }
                }
                itemIcon.setImageResource(item.getIconRes())
                itemTitle.text = item.getTitle()
                itemSubTitle.text = item.getSubTitle()
                itemSubTitle2.text = item.getSubTitle2()
                // The second subtitle is shown only when the first is non-empty. For example, with
                // subtitle "" and subtitle2 "x", both are hidden. With subtitle "a" and subtitle2
                // "", only the subtitle group shows.
                if (item.getSubTitle().isNullOrEmpty()) {
                    gpSubTitle.visibility = View.GONE
                    itemSubTitle2.visibility = View.GONE
                } else {
                    gpSubTitle.visibility = View.VISIBLE
                    itemSubTitle2.visibility =
                        if (item.getSubTitle2().isNullOrEmpty()) View.GONE else View.VISIBLE
                }
            } else {
                ZMLog.e(
                    TAG,
                    "[EncryptVoicemailItemViewHolder] bindView, not EncryptVoicemailIdentityItem."
                )
            }
        }
    }

    private inner class EncryptVoicemailLoadingViewHolder(itemView: View) : BaseEncryptVoicemailViewHolder(itemView) {
        private val ivListLoading: ImageView = itemView.findViewById(R.id.ivListLoading)

        override fun bind(item: EncryptDataItem, position: Int) {
            if (item is EncryptDataLoadingItem) {
                // Started on every bind, so a holder stopped in onViewRecycled animates again when
                // reused.
                startAnimation()
            } else {
                ZMLog.e(
                    TAG,
                    "[EncryptVoicemailLoadingViewHolder] bindView, not EncryptVoicemailTitleItem."
                )
            }
        }

        fun stopAnimation() {
            (ivListLoading.drawable as? Animatable)?.stop()
        }

        fun startAnimation() {
            (ivListLoading.drawable as? Animatable)?.start()
        }
    }

    private inner class PBXEncryptVoicemailViewHolderCreator {
        // Item layout (used as view type) to the factory of its view holder.
        private val viewHolderMap =
            mapOf<Int, (View) -> BaseEncryptVoicemailViewHolder>(
                Pair(R.layout.zm_item_encrypt_data_title_item) { view -> EncryptVoicemailTitleViewHolder(view) },
                Pair(R.layout.zm_item_encrypt_data_prompt_item) { view -> EncryptVoicemailPromptViewHolder(view) },
                Pair(R.layout.zm_item_encrypt_data_label_item) { view -> EncryptVoicemailLabelViewHolder(view) },
                Pair(R.layout.zm_item_encrypt_data_identity_item) { view ->
                    EncryptVoicemailIdentityViewHolder(
                        view
                    )
                },
                Pair(R.layout.zm_item_encrypt_data_loading_item) { view -> EncryptVoicemailLoadingViewHolder(view) },
                Pair(R.layout.zm_item_encrypt_data_fingerprint_item) { view ->
                    EncryptVoicemailFingerPrintViewHolder(
                        view
                    )
                },
            )

        fun create(context: Context, parent: ViewGroup, viewType: Int): BaseEncryptVoicemailViewHolder? {
            // The parent is passed so the layout gets its layout params, with attachToRoot false
            // because the RecyclerView attaches rows itself.
            return viewHolderMap[viewType]?.invoke(
                LayoutInflater.from(context).inflate(viewType, parent, false)
            )
        }
    }

    companion object {
        /**
         * Tag for the type-mismatch errors that the holders' bind methods log.
         */
        private const val TAG = "PBXEncryptVoicemailAdapter"
    }
}
