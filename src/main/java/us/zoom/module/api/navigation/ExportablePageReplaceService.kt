package us.zoom.module.api.navigation

import android.content.Context
import us.zoom.videomeetings.R

/**
 * The app's page replacements, kept in its resources as "from=to" lines.
 */
class ExportablePageReplaceService(context: Context) : IExportablePageReplaceService {
    /**
     * Each line is split at its first '='. A line without '=' maps to itself, and for duplicate
     * keys the last line wins.
     */
    private val replacements = context.resources.getStringArray(R.array.zm_exportable_page_replacements)
        .associate { it.substringBefore('=') to it.substringAfter('=') }

    override fun translate(path: String): String = replacements[path] ?: path
}
