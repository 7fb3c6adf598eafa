/*
 * Base fragment that shows video effect items in a vertical grid held by a view binding.
 * onCreateView inflates the binding, onViewCreated picks the column count from the display's
 * shape, and subclasses supply the recycler's adapter. Each resume schedules one adapter refresh
 * after a short delay. A newer resume or a pause cancels the pending refresh, so at most one is
 * waiting at a time.
 */
package us.zoom.feature.videoeffects.ui

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import us.zoom.core.helper.ZMLog
import us.zoom.proguard.DisplayUtil
import us.zoom.proguard.FragmentVideoEffectsBinding
import us.zoom.proguard.ZmBaseFragment

/**
 * Fragment that shows video effect items in a grid.
 */
abstract class ZmAbsVideoEffectsFragment : ZmBaseFragment() {

    companion object {
        private const val TAG = "ZmAbsVideoEffectsFragment"

        private const val SPAN_COUNT_PORTRAIT: Int = 3

        private const val SPAN_COUNT_LANDSCAPE: Int = 4

        private const val DELAY_REFRESH_MS = 100L

    }

    /**
     * Set in onCreateView; because it is lateinit, reading it through getBinding before then
     * throws.
     */
    private lateinit var binding: FragmentVideoEffectsBinding
    /**
     * Pending delayed refresh, or null if none has been scheduled yet.
     */
    private var refreshJob: Job? = null

    private fun delayRefreshWhenResume() {
        val delayTimeMs = DELAY_REFRESH_MS
        ZMLog.d(
            TAG,
            "${this.getFragmentName()}: delayRefreshWhenResume() called, delay time is ${delayTimeMs}ms"
        )
        // Cancel any earlier pending refresh so that repeated resumes fire only the latest one.
        refreshJob?.cancel()
        refreshJob = lifecycleScope.launch {
            try {
                delay(delayTimeMs)
            } catch (e: Exception) {
                ZMLog.d(TAG, "${getFragmentName()}: delayRefreshWhenResume exception catched: $e")
                return@launch
            }
            refreshItems()
        }
    }

    protected fun setBinding(binding: FragmentVideoEffectsBinding) {
        this.binding = binding
    }

    protected fun getBinding(): FragmentVideoEffectsBinding {
        return binding
    }

    /**
     * 刷新子视图
     */
    fun refreshItems() {
        ZMLog.d(TAG, "${this.getFragmentName()}: refreshItems() called")
        // Does nothing unless the fragment is resumed, so a call while paused or stopped has no
        // effect; the next resume schedules a refresh anyway.
        if (isResumed) {
            // Rebinds every item; does nothing if no adapter has been set yet.
            getBinding().videoEffectsRecycler.adapter?.notifyDataSetChanged()
        }
    }

    protected abstract fun getFragmentName(): String

    // 生命周期等方法
    override fun onAttach(context: Context) {
        ZMLog.d(TAG, "${this.getFragmentName()}: onAttach() called")
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ZMLog.d(TAG, "${this.getFragmentName()}: onCreate() called")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        ZMLog.d(TAG, "${this.getFragmentName()}: onCreateView() called")
        setBinding(
            FragmentVideoEffectsBinding.inflate(
                inflater,
                container,
                false
            )
        )
        return getBinding().root
    }

    override fun onDestroy() {
        ZMLog.d(TAG, "${this.getFragmentName()}: onDestroy() called")
        super.onDestroy()
    }

    override fun onDestroyView() {
        ZMLog.d(TAG, "${this.getFragmentName()}: onDestroyView() called")
        super.onDestroyView()
    }

    override fun onDetach() {
        ZMLog.d(TAG, "${this.getFragmentName()}: onDetach() called")
        super.onDetach()
    }

    override fun onPause() {
        ZMLog.d(TAG, "${this.getFragmentName()}: onPause() called")
        // Stop a refresh that is still waiting from the last resume.
        refreshJob?.cancel()
        super.onPause()
    }

    override fun onResume() {
        ZMLog.d(TAG, "${this.getFragmentName()}: onResume() called")
        super.onResume()
        // Scheduled after super.onResume, so isResumed is true when the delay ends and
        // refreshItems goes ahead.
        delayRefreshWhenResume()
    }

    override fun onStart() {
        ZMLog.d(TAG, "${this.getFragmentName()}: onStart() called")
        super.onStart()
    }

    override fun onStop() {
        ZMLog.d(TAG, "${this.getFragmentName()}: onStop() called")
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ZMLog.d(TAG, "${this.getFragmentName()}: onViewCreated() called")
        // Falls back to a zero point when the size is unavailable, and a zero point counts as
        // landscape.
        val point = DisplayUtil.getDisplaySize(view.context) ?: Point()
        // Width at least height counts as landscape: 2400x1080 gives 4 columns, 1080x2400 gives 3,
        // and an equal or 0x0 size gives 4.
        val spanCount = if (point.x >= point.y) {
            SPAN_COUNT_LANDSCAPE
        } else {
            SPAN_COUNT_PORTRAIT
        }
        val layoutManager = GridLayoutManager(context, spanCount, LinearLayoutManager.VERTICAL, false)
        getBinding().videoEffectsRecycler.layoutManager = layoutManager
    }
}
