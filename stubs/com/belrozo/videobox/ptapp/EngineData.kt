// Stand-in: the starting state of the native engines and servers that cannot be had here, read
// from the JSON file that the system property videobox.data names (none: empty state).
package com.belrozo.videobox.ptapp

import java.io.File
import org.json.JSONObject

object EngineData {
    const val PROPERTY = "videobox.data"

    /** The named section of the data file; empty when there is no file or no such section. */
    fun section(name: String): JSONObject {
        val path = System.getProperty(PROPERTY).orEmpty()
        if (path.isEmpty()) return JSONObject()
        return JSONObject(File(path).readText()).optJSONObject(name) ?: JSONObject()
    }
}
