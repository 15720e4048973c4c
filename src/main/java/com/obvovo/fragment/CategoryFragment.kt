/*
 * Shows one category's books in a four-column leanback grid. newInstance stores the category id
 * under "key", and onViewCreated reads it back, sets up the grid, then sends a request for that
 * id. The reply is handled by DetailResponseHandler, which builds a CategoryAdapter and sets it on
 * the grid. That handler relies on mVerticalGridView and mBaseGridView, so onViewCreated must have
 * assigned them before it runs. If the id is missing or empty, the host activity is finished
 * instead.
 */
package com.obvovo.fragment

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import androidx.leanback.widget.VerticalGridView
import android.text.TextUtils
import android.view.View
import com.lanbezo.ui.ScreenScaler
import com.obvovo.R
import com.obvovo.adapter.CommonAdapter
import com.obvovo.adapter.ListAdapter
import com.obvovo.http.HttpApi
import com.obvovo.model.BookModel
import com.obvovo.view.BookView

open class CategoryFragment : BaseGridViewFragment(), View.OnFocusChangeListener {

    lateinit var mEmptyLayout: View
    internal lateinit var mVerticalGridView: VerticalGridView

    companion object {
        fun newInstance(type: String): CategoryFragment {
            val fragment = CategoryFragment()
            val bundle = Bundle()
            bundle.putString("key", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getPadding(): Rect {
        return Rect(ScreenScaler.scale(60), ScreenScaler.scale(20), ScreenScaler.scale(70), ScreenScaler.scale(25))
    }

    override fun getItemHorizontalSpace(): Int {
        return ScreenScaler.scale(33)
    }

    override fun getVerticalSpace(): Int {
        return ScreenScaler.scale(30)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cid = arguments.getString("key")
        // TextUtils.isEmpty is true for both null and "". A fragment built without newInstance
        // therefore closes its activity and skips all grid setup, which leaves the lateinit views
        // unassigned.
        if (TextUtils.isEmpty(cid)) {
            activity.finish()
            return
        }
        mEmptyLayout = view.findViewById(R.id.empty_layout)
        mVerticalGridView = view.findViewById(R.id.book_list)
        mVerticalGridView.setNumColumns(4)
        mVerticalGridView.setNextFocusLeftId(R.id.container_list)
        mVerticalGridView.setClipChildren(false)
        // Both fields hold the same grid: the response handler sets the adapter through
        // mBaseGridView, while the focus calls use mVerticalGridView.
        mBaseGridView = mVerticalGridView
        mBaseGridView.setVerticalSpacing(getItemHorizontalSpace())
        mBaseGridView.setHorizontalSpacing(getVerticalSpace())
        val rect = getPadding()
        mBaseGridView.setPadding(rect.left, rect.top, rect.right, rect.bottom)
        addOnScrollListener(mBaseGridView)
        // Sent last, after the grid is configured, so the reply can attach its adapter to a grid
        // that is ready.
        sendHttpRequest(cid)
    }

    fun gridViewRequest() {
        mVerticalGridView.requestFocus()
    }

    private fun sendHttpRequest(type: String) {
        val handler = DetailResponseHandler(this)
        val handleParams = HttpApi.getParams()
        handleParams.put("cid", type)
        HttpApi.get("/class/detail_v2", handleParams, handler)
    }

    fun layoutRequestFocus() {
        mVerticalGridView.requestFocus()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_category
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Inner class, so each adapter belongs to this fragment's instance. On top of the base
     * binding, it writes the book's name as the view's inner name.
     */
    inner class CategoryAdapter(ctx: Context) : ListAdapter(ctx) {
        override fun setBookViewParam(bookView: BookView, t: BookModel) {
            super.setBookViewParam(bookView, t)
            bookView.setInnerName(t.name)
        }

        override fun getImageWidthAndHeight(holder: CommonAdapter.CommonViewHolder): Point {
            return Point(200, 251)
        }

    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {}

}
