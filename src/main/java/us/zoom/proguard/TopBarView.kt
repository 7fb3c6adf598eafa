package us.zoom.proguard

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.belrozo.videobox.view.sip.voicemail.encryption.VoicemailEncryptConfirmViewModel
import com.belrozo.videobox.view.sip.voicemail.encryption.ZMEncryptDataConfirmFragment
import us.zoom.videomeetings.R

/**
 * The bar over an encryption confirm page: close, the page's title, how many rows are selected
 * (on pages that select), and the page's action, which a selecting page offers once a row is
 * selected.
 */
abstract class TopBarView(
    context: Context,
    protected val fragment: ZMEncryptDataConfirmFragment,
    protected val viewModel: VoicemailEncryptConfirmViewModel,
    titleRes: Int,
    actionRes: Int?,
    private val selects: Boolean = false,
) : LinearLayout(context) {
    /**
     * Kept as fields because setSelectedCount updates them after init.
     */
    private val countView = TextView(context)
    private val actionButton = Button(context)

    init {
        orientation = VERTICAL
        setBackgroundResource(R.color.zm_white)
        val row = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
        row.addView(Button(context).apply {
            id = R.id.btnClose
            setText(R.string.zm_btn_close)
            setOnClickListener { fragment.tryFinish() }
        })
        row.addView(TextView(context).apply {
            id = R.id.txtTitle
            setText(titleRes)
            textSize = 18f
            setTextColor(context.getColor(R.color.zm_v2_txt_primary))
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        actionButton.id = R.id.btnAction
        // With no action, the button is hidden and onAction is never wired.
        if (actionRes == null) {
            actionButton.visibility = View.GONE
        } else {
            actionButton.setText(actionRes)
            actionButton.setOnClickListener { onAction() }
        }
        row.addView(actionButton)
        addView(row)
        countView.id = R.id.txtSelectedCount
        // The count row appears only on pages that select.
        countView.visibility = if (selects) View.VISIBLE else View.GONE
        addView(countView)
    }

    protected open fun onAction() {}

    /** Shows how many rows are selected. */
    fun setSelectedCount(count: Int) {
        // Does nothing on pages that do not select, so their action stays enabled.
        if (!selects) return
        countView.text = resources.getQuantityString(R.plurals.zm_encrypt_data_selected_count, count, count)
        // A count of 0 disables the action and 3 enables it; until the first call the button keeps
        // its initial state.
        actionButton.isEnabled = count > 0
    }
}

/** The page of a new backup key: done closes it. */
class DefaultTopBar(context: Context, fragment: ZMEncryptDataConfirmFragment, viewModel: VoicemailEncryptConfirmViewModel) :
    TopBarView(context, fragment, viewModel, R.string.zm_encrypt_data_bar_key, R.string.zm_btn_done) {
    /**
     * Done behaves the same as close.
     */
    override fun onAction() = fragment.tryFinish()
}

/** The devices that can open a voicemail: nothing to do but close. */
class ExtraTopBar(context: Context, fragment: ZMEncryptDataConfirmFragment, viewModel: VoicemailEncryptConfirmViewModel) :
    TopBarView(context, fragment, viewModel, R.string.zm_encrypt_data_bar_metadata, null)
