/*
 * Sets up a leanback horizontal grid fragment. In onCreateView it creates an ArrayObjectAdapter
 * from the subclass's presenter selector, then applies spacing and padding from IGridView and a
 * scroll listener to verticalGridView. The adapter is set last.
 */
package com.obvovo.fragment.base

import android.graphics.Rect
import android.os.Bundle
import androidx.leanback.app.HorizontalGridViewBaseFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.PresenterSelector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class HorizontalGridViewFragment : HorizontalGridViewBaseFragment(), IGridView {
    lateinit var mRowsAdapter: ArrayObjectAdapter

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // super.onCreateView runs first, and the grid settings below are applied only after it
        // returns.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        verticalGridView.windowAlignment = BaseGridView.WINDOW_ALIGN_BOTH_EDGE
        mRowsAdapter = ArrayObjectAdapter(getHorizontalPresenterSelector())
        verticalGridView.verticalSpacing = getItemHorizontalSpace()
        mUseRect = getPadding()
        // A null padding falls back to the shared zero Rect, so the !! reads on the next line do
        // not throw.
        mUseRect?: kotlin.run {
            mUseRect = IGridView.mDefaultRect
        }
        verticalGridView.setPadding(mUseRect!!.left, mUseRect!!.top, mUseRect!!.right, mUseRect!!.bottom)
        addOnScrollListener(verticalGridView)
        // The adapter is assigned last, after spacing, padding and the scroll listener are in
        // place.
        adapter = mRowsAdapter
        return view
    }

    abstract fun getHorizontalPresenterSelector(): PresenterSelector
    /**
     * This is the padding actually applied. It stays null until onCreateView runs and is never
     * null afterwards.
     */
    var mUseRect: Rect? = null
}
