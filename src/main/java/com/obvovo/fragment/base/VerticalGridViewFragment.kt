/*
 * Hosts a leanback VerticalGridPresenter inside the grid_fragment layout. In onViewCreated it
 * builds the presenter, its ViewHolder and an ArrayObjectAdapter from the subclass's presenter
 * selector, then applies IGridView padding, spacing and the scroll listener. These fields are
 * lateinit, so the listener setters and updateAdapter throw if called before onViewCreated. Items
 * placed in mRowsAdapter reach the grid through updateAdapter.
 */
package com.obvovo.fragment.base

import android.graphics.Rect
import android.os.Bundle
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.PresenterSelector
import androidx.leanback.widget.VerticalGridPresenter
import androidx.leanback.widget.VerticalGridView
import android.view.View
import android.view.ViewGroup
import com.obvovo.R

abstract class VerticalGridViewFragment : BaseFragment(), IGridView {
    protected lateinit var mGridPresenter: VerticalGridPresenter
    protected lateinit var mRowsAdapter: ArrayObjectAdapter
    protected lateinit var mGridViewHolder: VerticalGridPresenter.ViewHolder

    override fun getLayoutId() = R.layout.grid_fragment
    abstract fun getVerticalGridPresenter(): VerticalGridPresenter
    abstract fun getAdapterPresenterSelector(): PresenterSelector

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mGridPresenter = getVerticalGridPresenter()
        mRowsAdapter = ArrayObjectAdapter(getAdapterPresenterSelector())

        // The root view is cast to ViewGroup to serve as the holder's parent. If the root is not a
        // ViewGroup, the cast throws ClassCastException.
        mGridViewHolder = mGridPresenter.onCreateViewHolder(view as ViewGroup)
        mUseRect = getPadding()
        mUseRect?: kotlin.run {
            mUseRect = IGridView.mDefaultRect
        }
        mGridViewHolder.view.setPadding(mUseRect!!.left, mUseRect!!.top, mUseRect!!.right, mUseRect!!.bottom)
        // Spacing and the scroll listener are applied only when the holder's view is a
        // VerticalGridView. Note that getItemHorizontalSpace sets verticalSpacing and
        // getVerticalSpace sets horizontalSpacing.
        if (mGridViewHolder.view is VerticalGridView) {
            (mGridViewHolder.view as VerticalGridView).verticalSpacing = getItemHorizontalSpace()
            (mGridViewHolder.view as VerticalGridView).horizontalSpacing = getVerticalSpace()
            addOnScrollListener(mGridViewHolder.view as VerticalGridView)
        }
    }

    /**
     * This sets the listener on the presenter, which must already exist. Before onViewCreated, it
     * throws UninitializedPropertyAccessException.
     */
    fun setOnItemViewClickedListener(listener: OnItemViewClickedListener) {
        mGridPresenter.onItemViewClickedListener = listener
    }

    fun setOnItemViewSelectedListener(listener: OnItemViewSelectedListener) {
        mGridPresenter.onItemViewSelectedListener = listener
    }

    /**
     * Binds the current mRowsAdapter to mGridViewHolder through the presenter's onBindViewHolder.
     */
    fun updateAdapter() {
        mGridPresenter.onBindViewHolder(mGridViewHolder, mRowsAdapter)
    }

   /**
    * Holds the padding applied in onViewCreated, falling back to IGridView.mDefaultRect when
    * getPadding returns null.
    */
   private var mUseRect: Rect? = null

}
