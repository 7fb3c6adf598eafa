/*
 * Treats null or zero-length text as empty; text of only spaces is not empty.
 */
package us.zoom.proguard

object StringHelper {
    @JvmStatic
    fun isEmptyText(text: CharSequence?): Boolean = text.isNullOrEmpty()

    @JvmStatic
    fun isEmptyOrNull(text: String?): Boolean = text.isNullOrEmpty()
}
