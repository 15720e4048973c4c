package com.obvovo.adapter.header

import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import android.widget.TextView
import com.obvovo.R
import com.obvovo.adapter.HorizontalGridViewItemHeader

/**
 * Binds the header title from the Row's header item; the layout must contain a TextView with id
 * header_title.
 */
open class SingleTextItemHeader(private val layoutId: Int) : HorizontalGridViewItemHeader() {
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        super.onBindViewHolder(viewHolder, item)
        if (viewHolder != null && item is Row) {
            // A row without a header item empties the title, so a reused view keeps no earlier text.
            viewHolder.view.findViewById<TextView>(R.id.header_title).text = item.headerItem?.name
        }
    }


    final override fun getHeaderLayoutId(): Int = layoutId
}
