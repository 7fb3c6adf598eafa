package com.belrozo.videobox.view.sip.voicemail.encryption

import android.content.Context
import us.zoom.proguard.TopBarView
import us.zoom.videomeetings.R

/** First sign-in: sets up encryption on this device. */
class FirstSignInTopBar(context: Context, fragment: ZMEncryptDataConfirmFragment, viewModel: VoicemailEncryptConfirmViewModel) :
    TopBarView(context, fragment, viewModel, R.string.zm_encrypt_data_bar_first_sign_in, R.string.zm_encrypt_data_action_set_up) {
    override fun onAction() = viewModel.provisionFirstDevice()
}

/** Devices to review since a time: removes the selected ones. */
class RevokeTopBar(context: Context, fragment: ZMEncryptDataConfirmFragment, viewModel: VoicemailEncryptConfirmViewModel) :
    TopBarView(context, fragment, viewModel, R.string.zm_encrypt_data_bar_review, R.string.zm_encrypt_data_action_remove, true) {
    /**
     * The selection is read from the fragment at the moment of the tap.
     */
    override fun onAction() = viewModel.revokeDevices(fragment.selectedNames)
}

/** A backup key entered: shares the keys with the devices it lists. */
class ShareTopBar(context: Context, fragment: ZMEncryptDataConfirmFragment, viewModel: VoicemailEncryptConfirmViewModel) :
    TopBarView(context, fragment, viewModel, R.string.zm_encrypt_data_bar_share, R.string.zm_encrypt_data_action_approve) {
    override fun onAction() = viewModel.approveFromBackupKey()
}

/** Devices and activity: removes the selected devices. */
class ActivityTopBar(context: Context, fragment: ZMEncryptDataConfirmFragment, viewModel: VoicemailEncryptConfirmViewModel) :
    TopBarView(context, fragment, viewModel, R.string.zm_encrypt_data_bar_activity, R.string.zm_encrypt_data_action_remove, true) {
    /**
     * As with RevokeTopBar, the selection is read at the moment of the tap.
     */
    override fun onAction() = viewModel.revokeDevices(fragment.selectedNames)
}

/** New devices, keys or accounts: approves the new devices and keys. */
class UpdateAlertTopBar(context: Context, fragment: ZMEncryptDataConfirmFragment, viewModel: VoicemailEncryptConfirmViewModel) :
    TopBarView(context, fragment, viewModel, R.string.zm_encrypt_data_bar_update, R.string.zm_encrypt_data_action_approve) {
    /**
     * Only devices that are both new and active are passed. For example, A (new, active), B (new,
     * inactive) and C (old, active) give [A]. With no data detail, null is passed on.
     */
    override fun onAction() =
        viewModel.reviewDevices(viewModel.getDataDetail()?.devices?.filter { it.isNew && it.isActive }?.map { it.id })
}

/** Removing would lose data: removes them all the same. */
class DataLostTopBar(
    context: Context, fragment: ZMEncryptDataConfirmFragment, viewModel: VoicemailEncryptConfirmViewModel,
    private val fromType: DataLostFromType,
) : TopBarView(context, fragment, viewModel, R.string.zm_encrypt_data_bar_data_lost, R.string.zm_encrypt_data_action_remove_anyway) {
    override fun onAction() {
        // Does nothing unless the page is in a RevokeState.
        val state = viewModel.getPageType() as? EncryptionState.RevokeState ?: return
        // Revokes the devices held by the revoke state, not the fragment's selection, with true as
        // the second argument.
        viewModel.revokeDevices(state.getToRevoke(), true)
    }
}
