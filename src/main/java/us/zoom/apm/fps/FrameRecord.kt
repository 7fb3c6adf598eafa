/*
 * Holds one frame's page and timing breakdown, with a shared free list so instances can be reused.
 * obtain pops a record from the pool under POOL_LOCK, or allocates one when the pool is empty.
 * recycle clears the fields and pushes the record back, keeping at most 720 pooled records; extra
 * ones are left to the garbage collector. A record must not be touched after recycle, since a
 * later obtain may hand it to another caller.
 */
package us.zoom.apm.fps

import us.zoom.proguard.StringBuilderFactory
import us.zoom.proguard.ToStringHelper

class FrameRecord {
    var page = "unknown"
    var intendedVsyncTime: Long = 0
    var realVsyncTime: Long = 0
    var totalDuration: Long = 0
    var inputHandlingTime: Long = 0
    var animationDuration: Long = 0
    var layoutMeasureDuration: Long = 0
    var drawDuration: Long = 0
    /**
     * Links to the next free record while pooled; it is null while the record is in use.
     */
    private var nextRecord: FrameRecord? = null

    // Resets this record and returns it to the shared pool if there is room.
    fun recycle() {
        reset()
        synchronized(POOL_LOCK) {
            if (poolSize < MAX_POOL_SIZE) {
                this.nextRecord = FrameRecord.pool
                FrameRecord.pool = this
                poolSize++
            }
        }
    }

    private fun reset() {
        // The page resets to empty rather than the initial "unknown", so reused records start with
        // an empty page.
        this.page = ""
        this.intendedVsyncTime = 0
        this.realVsyncTime = 0
        this.totalDuration = 0
        this.inputHandlingTime = 0
        this.animationDuration = 0
        this.layoutMeasureDuration = 0
        this.drawDuration = 0
    }

    override fun toString(): String {
        val sb = StringBuilderFactory.create("ZMFrameRecord(page=").append(this.page)
        sb.append(", intentedVsyncTime=").append(this.intendedVsyncTime)
        sb.append(", realVsyncTime=").append(this.realVsyncTime)
        sb.append(", totalDuration=").append(this.totalDuration)
        sb.append(", inputHandlingTime=").append(this.inputHandlingTime)
        sb.append(", animationDuration=").append(this.animationDuration)
        sb.append(", layoutMeasureDuration=").append(this.layoutMeasureDuration)
        sb.append(", drawDuration=")
        return ToStringHelper.finish(sb, this.drawDuration, ')')
    }


    companion object {
        /**
         * Head of a singly linked stack of free records. pool and poolSize change only under
         * POOL_LOCK.
         */
        private var pool: FrameRecord? = null
        private const val MAX_POOL_SIZE = 720
        private val POOL_LOCK = Any()
        private var poolSize = 0

        // Takes a record from the pool, or creates a new one if the pool is empty.
        fun obtain(): FrameRecord {
            synchronized(POOL_LOCK) {
                if (pool != null) {
                    val record = pool
                    pool = record!!.nextRecord
                    // Unlinks the record so that, once handed out, it holds no reference into the
                    // pool.
                    record.nextRecord = null
                    poolSize--
                    return record
                }
            }
            // A fresh allocation happens outside the lock and does not change poolSize.
            return FrameRecord()
        }
    }
}
