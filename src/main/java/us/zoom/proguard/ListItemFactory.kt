/*
 * Builds the two rows that head each encryption page from string resources: a title item followed
 * by a prompt item. Each public getter passes its own pair of resource ids to header, and the
 * strings are resolved at call time with the given context.
 */
package us.zoom.proguard

import android.content.Context
import us.zoom.videomeetings.R

/**
 * The title and prompt rows that head each encryption page.
 */
object ListItemFactory {
    /**
     * The order is fixed, title then prompt, and both strings come from the caller's context, so
     * they follow that context's locale and configuration.
     */
    private fun header(context: Context, title: Int, prompt: Int): List<EncryptDataItem> =
        listOf(EncryptDataTitleItem(context.getString(title)), EncryptDataPromptItem(context.getString(prompt)))

    @JvmStatic
    fun getKeyHeader(context: Context) =
        header(context, R.string.zm_encrypt_data_header_key_title, R.string.zm_encrypt_data_header_key_prompt)

    @JvmStatic
    fun getIdentityStateHeader(context: Context) =
        header(context, R.string.zm_encrypt_data_header_identity_title, R.string.zm_encrypt_data_header_identity_prompt)

    @JvmStatic
    fun getIdentityTimeStateHeader(context: Context) =
        header(context, R.string.zm_encrypt_data_header_identity_time_title, R.string.zm_encrypt_data_header_identity_time_prompt)

    /**
     * The empty-state page reuses the activity title and prompt strings.
     */
    @JvmStatic
    fun getEmptyStateHeader(context: Context) =
        header(context, R.string.zm_encrypt_data_header_activity_title, R.string.zm_encrypt_data_header_activity_prompt)

    @JvmStatic
    fun getBackupStateHeader(context: Context) =
        header(context, R.string.zm_encrypt_data_header_backup_title, R.string.zm_encrypt_data_header_backup_prompt)

    @JvmStatic
    fun getMetadataStateHeader(context: Context) =
        header(context, R.string.zm_encrypt_data_header_metadata_title, R.string.zm_encrypt_data_header_metadata_prompt)

    @JvmStatic
    fun getRevokeStateHeader(context: Context) =
        header(context, R.string.zm_encrypt_data_header_revoke_title, R.string.zm_encrypt_data_header_revoke_prompt)

    /**
     * This getter and the next three share one prompt string, so editing that resource changes all
     * four pages; only their titles differ.
     */
    @JvmStatic
    fun getNewDevicesHeader(context: Context) =
        header(context, R.string.zm_encrypt_data_header_new_devices_title, R.string.zm_encrypt_data_header_new_prompt)

    @JvmStatic
    fun getNewDevicesAndKeysHeader(context: Context) =
        header(context, R.string.zm_encrypt_data_header_new_devices_keys_title, R.string.zm_encrypt_data_header_new_prompt)

    @JvmStatic
    fun getNewAccountHeader(context: Context) =
        header(context, R.string.zm_encrypt_data_header_new_account_title, R.string.zm_encrypt_data_header_new_prompt)

    @JvmStatic
    fun getNewAccountAndDevicesHeader(context: Context) =
        header(context, R.string.zm_encrypt_data_header_new_account_devices_title, R.string.zm_encrypt_data_header_new_prompt)
}
