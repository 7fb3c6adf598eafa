package us.zoom.proguard

import org.json.JSONObject

/** Who a report is from. */
enum class ReportComponent { APM_FPS }

class ReportRecord(val component: ReportComponent) {
    var timestamp = 0L
        private set
    var content: JSONObject? = null
        private set

    fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    fun setContent(content: JSONObject) {
        this.content = content
    }
}

/**
 * Sends the app's reports to the report server, each as one JSON line.
 */
object ReportHub {
    @JvmStatic
    fun report(record: ReportRecord) {
        // A record with no content leaves out the "content" key, since org.json drops null values.
        // A timestamp never set is 0.
        val line = JSONObject().put("component", record.component.name).put("timestamp", record.timestamp)
            .put("content", record.content)
        // One JSON string per record.
        ReportUploader.upload(line.toString())
    }
}
