package us.zoom.module.api.navigation

/**
 * Never returns null. An unknown path comes back unchanged.
 */
interface IExportablePageReplaceService {
    /** The path the app opens in place of [path], or [path] itself. */
    fun translate(path: String): String
}
