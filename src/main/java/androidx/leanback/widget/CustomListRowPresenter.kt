/*
 * Builds each list row on a ListRowView whose horizontal grid gets the configured item spacing,
 * padding, aligned focus scrolling, a left fading edge and unclipped children. Spacing and padding
 * are read only when a row view is created, so setHorizontalSpace and setPadding affect only rows
 * built after they are called. Selection and expansion changes both reapply the holder's stored
 * padding and then refresh the hover card switcher.
 */
package androidx.leanback.widget

import android.graphics.Rect
import androidx.leanback.R
import android.view.ViewGroup
import com.obvovo.view.ListRowView

/**
 * A ListRowPresenter that uses ListRowView as presentation view.
 */

class CustomListRowPresenter constructor(focusZoomFactor: Int, useFocusDimmer: Boolean) : ListRowPresenter(focusZoomFactor, useFocusDimmer) {

    private var mHorizontalSpace: Int = 0

    private val mHoverCardPresenterSelector: PresenterSelector?
        get() = hoverCardPresenterSelector


    private var mDefaultRect: Rect = Rect(0, 0, 0, 0)


    /**
     * A value of -1 means the theme has not been read yet; the first row view reads and caches the
     * dimension, and later rows reuse it.
     */
    private var mBrowseRowsFadingEdgeLength = -1


    /**
     * Rounded corners, the select effect and shadows are turned off before any row view is
     * created.
     */
    init {
        enableChildRoundedCorners(false)
        setSelectEffectEnabled(false)
        setShadowEnabled(false)
    }

    fun setHorizontalSpace(horizontalSpace: Int) {
        mHorizontalSpace = horizontalSpace
    }

    fun setPadding(rect: Rect) {
        mDefaultRect = rect
    }

    override fun createRowViewHolder(parent: ViewGroup?): RowPresenter.ViewHolder {
        if (parent != null) {
            val rowView = ListRowView(parent.getContext())
            rowView.gridView?.setHorizontalSpacing(mHorizontalSpace)
            rowView.gridView?.setPadding(mDefaultRect.left, mDefaultRect.top, mDefaultRect.right, mDefaultRect.bottom)
            rowView.gridView?.setFocusScrollStrategy(HorizontalGridView.FOCUS_SCROLL_ALIGNED)
            setupFadingEffect(rowView)
            rowView.gridView?.setClipChildren(false)
            return ListRowPresenter.ViewHolder(rowView, rowView.getGridView(), this)
        }
        // A null parent falls back to the base presenter's own row view.
        return super.createRowViewHolder(parent)
    }

    private fun setupFadingEffect(rowView: ListRowView) {
        val gridView = rowView.gridView

        if (mBrowseRowsFadingEdgeLength < 0) {
            val ta = gridView.getContext().obtainStyledAttributes(R.styleable.LeanbackTheme)
            // index 5 of the LeanbackTheme styleable holds the rows fading edge size
            mBrowseRowsFadingEdgeLength = ta.getDimension(5, 0f).toInt()
            ta.recycle()
        }
        gridView.setFadingLeftEdgeLength(mBrowseRowsFadingEdgeLength)
    }

    override fun onRowViewSelected(holder: RowPresenter.ViewHolder, selected: Boolean) {
        val vh = holder as ListRowPresenter.ViewHolder
        setVerticalPadding(vh)
        updateFooterViewSwitcher(vh)
    }

    override fun onRowViewExpanded(holder: RowPresenter.ViewHolder?, expanded: Boolean) {
        val vh = holder as ListRowPresenter.ViewHolder

        // Rows are resized only when the two heights differ, for example 200 and 300; the row then
        // gets 300 when expanded and 200 when collapsed.
        if (getRowHeight() != getExpandedRowHeight()) {
            val height = if (expanded) getExpandedRowHeight() else getRowHeight()
            vh.getGridView().setRowHeight(height)
        }
        setVerticalPadding(vh)
        updateFooterViewSwitcher(vh)
    }

    /**
     * Reapplies the padding stored in the holder, so selection and expansion leave the grid
     * padding unchanged.
     */
    private fun setVerticalPadding(vh: ListRowPresenter.ViewHolder) {
        val paddingTop: Int
        val paddingBottom: Int
        paddingBottom = vh.mPaddingBottom
        paddingTop = vh.mPaddingTop
        vh.gridView.setPadding(vh.mPaddingLeft, paddingTop, vh.mPaddingRight, paddingBottom)
    }

    private fun updateFooterViewSwitcher(vh: ListRowPresenter.ViewHolder) {
        // The hover card switcher is set up only while the row is both expanded and selected;
        // otherwise it is unselected when a selector exists.
        if (vh.mExpanded && vh.mSelected) {
            if (mHoverCardPresenterSelector != null) {
                vh.mHoverCardViewSwitcher.init(vh.view as ViewGroup, mHoverCardPresenterSelector)
            }
            val gridView = vh.mGridView
            val focusedChild = gridView.findViewHolderForLayoutPosition(gridView.getSelectedPosition())
            // If the selected position has no view holder yet, no child is reselected.
            if (focusedChild != null) {
                selectChildView(vh, (focusedChild as ItemBridgeAdapter.ViewHolder).itemView, false)
            }
        } else if (mHoverCardPresenterSelector != null) {
            vh.mHoverCardViewSwitcher.unselect()
        }
    }
}
