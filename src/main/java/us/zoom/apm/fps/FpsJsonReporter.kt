/*
 * Turns each frame window into a JSON object and hands it to the report hub when jank is found.
 * onFrameRecord fills page, duration, fps and timing fields, then collects issue strings for the
 * slow, hitch and frozen states and for continuous jank. Detail strings for the four per-phase
 * slow states are added only when issues exist and the config asks for details. sendReport wraps
 * the object in a ReportRecord stamped with the current time and can be overridden.
 */
package us.zoom.apm.fps

import org.json.JSONArray
import org.json.JSONObject
import us.zoom.proguard.ReportComponent
import us.zoom.proguard.ReportHub
import us.zoom.proguard.ReportRecord
import us.zoom.proguard.StringBuilderFactory

open class FpsJsonReporter(val config: FpsConfig, val component: ReportComponent) : FpsListener {

    companion object {
        private const val TAG = "ZMFpsJsonReporter"
    }

    // When set, a report is sent even if no issues were found.
    protected var alwaysReport = false

    override fun onFrameRecord(record: ZMFpsHandler.FrameWindow) {
        val durationMs = record.durationNs() / 1000000
        // Integer milliseconds and fps are computed the same way as for the overlay, so both show
        // identical values for one window.
        val fps = record.frameCount() * 1000L / durationMs
        val jsonObj = JSONObject()
        jsonObj.put("page", record.page())
        jsonObj.put("duration", durationMs)
        jsonObj.put("fps", fps)
        jsonObj.put("start", record.startTime())
        jsonObj.put("end", record.endTime())
        // "last" is end minus start in whatever units the window's times use, reported next to the
        // duration derived from durationNs.
        jsonObj.put("last", record.endTime() - record.startTime())

        val jankArr = JSONArray()
        // Every state that passes its threshold is recorded, not only the most severe. Entries
        // follow the order slow, hitch, frozen, then continuous jank.
        addStateIssue(jankArr, record, ZMFpsHandler.JankState.SLOW,
            config.slowFrameRatio(),
            config.slowTimeRatio())
        addStateIssue(jankArr, record, ZMFpsHandler.JankState.HITCH,
            config.hitchFrameRatio(),
            config.hitchTimeRatio())
        addStateIssue(jankArr, record, ZMFpsHandler.JankState.FROZEN,
            config.frozenFrameRatio(),
            config.frozenTimeRatio())
        addContinuousJank(jankArr, record)
        jsonObj.put("issues", jankArr)

        // Phase details are attached only to windows that already have issues.
        if (jankArr.length() > 0 && config.reportDetails()) {
            val phasesArr = JSONArray()
            addStateDetail(phasesArr, record, ZMFpsHandler.JankState.SLOW_INPUT)
            addStateDetail(phasesArr, record, ZMFpsHandler.JankState.SLOW_ANIM)
            addStateDetail(phasesArr, record, ZMFpsHandler.JankState.SLOW_TRAVERSE)
            addStateDetail(phasesArr, record, ZMFpsHandler.JankState.SLOW_DRAW)
            jsonObj.put("details", phasesArr)
        }
        // Windows without issues are sent only when alwaysReport is set.
        if (jankArr.length() > 0 || alwaysReport) {
            sendReport(jsonObj)
        }
    }

    open fun sendReport(jsonObj: JSONObject) {
        val reportRecord = ReportRecord(component)
        reportRecord.setTimestamp(System.currentTimeMillis())
        reportRecord.setContent(jsonObj)
        ReportHub.report(reportRecord)
    }

    private fun addStateIssue(
        output: JSONArray,
        record: ZMFpsHandler.FrameWindow,
        state: ZMFpsHandler.JankState,
        countThreshold: Float,
        durThreshold: Float,
    ) {
        // Each entry is the state name followed by the measure and ratio. For example, 9 hitch
        // frames in 60 give HITCH[Frame]: 0.15.
        var statusStr: String? = null
        if (config.useFrameCount()) {
            val jankStats = record.jankStats()[state]
            if (jankStats != null) {
                val frames = jankStats.frameCount().toFloat() / record.frameCount()
                if (frames > countThreshold) {
                    statusStr = "[Frame]: " + frames.toString()
                }
            }
        } else {
            val jankStats = record.jankStats()[state]
            if (jankStats != null) {
                val durations = jankStats.durationNs().toFloat() / record.durationNs()
                if (durations > durThreshold) statusStr = "[Time]: " + durations.toString()
            }
        }
        if (statusStr != null) output.put(state.name + statusStr)
    }

    /**
     * Sums all continuous jank runs into one ratio. In time mode both sides are in milliseconds,
     * so runs of 120 and 80 ms in a 1000 ms window give 0.2.
     */
    private fun addContinuousJank(output: JSONArray, record: ZMFpsHandler.FrameWindow) {
        var statusStr: String? = null
        if (config.useFrameCount()) {
            val sum = record.continuousJanks().sumOf { it.frameCount() }
            val frames = sum.toFloat() / record.frameCount()
            if (frames > config.continuousJankFrameRatio()) {
                statusStr = "[Frame]: " + frames.toString()
            }
        } else {
            val sum = record.continuousJanks().sumOf { it.durationMs() }
            val durations = sum.toFloat() / (record.durationNs() / 1000000L)
            if (durations > config.continuousJankTimeRatio()) {
                statusStr = "[Time]: " + durations.toString()
            }
        }
        if (statusStr != null) output.put("ContinousJank" + statusStr)
    }

    /**
     * No threshold applies here: any phase with a nonzero frame count or duration is listed with
     * its share of the window.
     */
    private fun addStateDetail(
        output: JSONArray,
        record: ZMFpsHandler.FrameWindow,
        state: ZMFpsHandler.JankState,
    ) {
        var statusStr: String? = null
        if (config.useFrameCount()) {
            val jankStats = record.jankStats()[state]
            if (jankStats != null) {
                val frames = jankStats.frameCount().takeIf { it > 0 }
                if (frames != null) {
                    statusStr =
                        StringBuilderFactory.create("[Frame]: ").append(frames.toFloat() / record.frameCount())
                        .toString()
                }
            }
        } else {
            val jankStats = record.jankStats()[state]
            if (jankStats != null) {
                val durationNs = jankStats.durationNs().takeIf { it > 0 }
                if (durationNs != null) {
                    statusStr =
                        StringBuilderFactory.create("[Time]: ").append(durationNs.toFloat() / record.durationNs())
                        .toString()
                }
            }
        }
        if (statusStr != null) output.put(state.name + statusStr)
    }
}
