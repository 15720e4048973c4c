/*
 * Binds each BookModel into a fixed item layout and makes the adapter itself the click listener
 * for it. Subclasses supply the cover size, which ScreenScaler scales before it is applied. The
 * model is stored in the view's tag so that onClick can read it back and route by its router.
 */
package com.obvovo.adapter

import android.content.Context
import android.graphics.Point
import android.view.View
import com.lanbezo.ui.ScreenScaler
import com.obvovo.R
import com.obvovo.model.BookModel
import com.obvovo.utils.ActivityRouter
import com.obvovo.view.BookView

abstract class ListAdapter(ctx: Context) : CommonAdapter<BookModel>(ctx, R.layout.main_fragment_item_item), View.OnClickListener {

    override fun onClick(v: View?) {
        if (v == null) return
        val model = v.tag
        // A view whose tag is not a BookModel is ignored.
        if (model is BookModel) {
            ActivityRouter.route(model.router, v.context)
        }
    }

    override fun convert(holder: CommonAdapter.CommonViewHolder?, t: BookModel?) {
        if (holder == null || t == null) return
        val bookView = holder.itemView.findViewById<BookView>(R.id.book_view)
        val point = getImageWidthAndHeight(holder)
        val width = point.x
        val height = point.y
        val layoutParam = bookView.mSizeLayout.layoutParams
        layoutParam.width = ScreenScaler.scale(width)
        layoutParam.height = ScreenScaler.scale(height)
        bookView.bookWidth = layoutParam.width
        bookView.bookHeight = layoutParam.height
        // The params are reassigned so the new width and height take effect.
        bookView.mSizeLayout.layoutParams = layoutParam
        bookView.setImageUrl(t.imageUrl)
        setBookViewParam(bookView, t)
        // Without this tag, onClick finds no model and does nothing.
        bookView.tag = t
    }

    abstract fun getImageWidthAndHeight(holder: CommonAdapter.CommonViewHolder): Point

    /**
     * An override that skips super leaves the book view without click routing.
     */
    open fun setBookViewParam(bookView: BookView, t: BookModel) {
        bookView.setOnClickListener(this)
    }

}
