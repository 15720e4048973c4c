/*
 * Holds a leanback BaseGridView and configures it from values that subclasses supply through the
 * IGridView hooks: spacing, then padding, then a scroll listener. The adapter goes onto that same
 * stored grid. That grid is lateinit, so the grid must be configured before an adapter is set.
 */
package com.obvovo.fragment

import androidx.leanback.widget.BaseGridView
import androidx.recyclerview.widget.RecyclerView
import com.obvovo.fragment.base.BaseFragment
import com.obvovo.fragment.base.IGridView

abstract class BaseGridViewFragment: BaseFragment(), IGridView{
    lateinit var mBaseGridView: BaseGridView

    private fun configureGridView(gridView: BaseGridView) {
        this.mBaseGridView = gridView
        gridView.verticalSpacing = getItemHorizontalSpace()
        gridView.horizontalSpacing = getVerticalSpace()
        // A null padding from getPadding() throws here because of the !!, so subclasses must
        // return a Rect.
        val rect = getPadding()!!
        gridView.setPadding(rect.left,rect.top
                ,rect.right,rect.bottom)
        //添加addOnScrollListener
        addOnScrollListener(mBaseGridView)
    }




    private fun setAdapter(adapter: RecyclerView.Adapter<*>){
         mBaseGridView.adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
