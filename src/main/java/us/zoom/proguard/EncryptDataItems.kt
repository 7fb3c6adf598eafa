package us.zoom.proguard

import us.zoom.videomeetings.R

/**
 * A row of the encryption pages; its view type is the layout it shows in.
 */
abstract class EncryptDataItem(private val viewType: Int) {
    /**
     * The view type is a layout id, so items sharing a layout share a type, as DescriptionItem
     * does with EncryptDataPromptItem.
     */
    fun getViewType(): Int = viewType
}

class EncryptDataTitleItem(private val title: CharSequence) : EncryptDataItem(R.layout.zm_item_encrypt_data_title_item) {
    fun getTitle(): CharSequence = title
}

/**
 * Open so that DescriptionItem can reuse this layout; a null prompt is allowed, as a missing
 * description gives.
 */
open class EncryptDataPromptItem(private val prompt: CharSequence?) : EncryptDataItem(R.layout.zm_item_encrypt_data_prompt_item) {
    fun getPrompt(): CharSequence? = prompt
}

/** The identity's own description, shown as a prompt row. */
class DescriptionItem(description: String?) : EncryptDataPromptItem(description)

class KeyLabelItem(private val label: CharSequence) : EncryptDataItem(R.layout.zm_item_encrypt_data_label_item) {
    fun getLabel(): CharSequence = label
}

class EncryptDataFingerPrintItem(private val fingerPrint: String) : EncryptDataItem(R.layout.zm_item_encrypt_data_fingerprint_item) {
    fun getFingerPrint(): String = fingerPrint
}

class EncryptDataLoadingItem : EncryptDataItem(R.layout.zm_item_encrypt_data_loading_item)

/**
 * A device, key or account row; checked is null for a row that cannot be selected, and id names
 * the device or key.
 */
class EncryptDataIdentityItem(
    private val iconRes: Int,
    private val title: CharSequence?,
    private val subTitle: String?,
    private val subTitle2: String?,
    private var checked: Boolean? = null,
    private val id: String?,
) : EncryptDataItem(R.layout.zm_item_encrypt_data_identity_item) {
    fun getIconRes(): Int = iconRes
    fun getTitle(): CharSequence? = title
    fun getSubTitle(): String? = subTitle
    fun getSubTitle2(): String? = subTitle2
    /**
     * Null means the row has no selection state. After setChecked it is never null again.
     */
    fun getChecked(): Boolean? = checked

    fun setChecked(checked: Boolean) {
        this.checked = checked
    }

    /** The device or key id. */
    fun getId(): String? = id
}
