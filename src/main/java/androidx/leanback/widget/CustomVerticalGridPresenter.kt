/*
 * Supplies a vertical grid presenter that takes an existing VerticalGridView from the parent by id
 * rather than building its own, with rounded corners and shadows off.
 */
package androidx.leanback.widget

import android.view.View
import android.view.ViewGroup
import com.obvovo.R

/**
 * Presents a [VerticalGridView].
 */

class CustomVerticalGridPresenter constructor(focusZoomFactor: Int, useFocusDimmer: Boolean) : VerticalGridPresenter(focusZoomFactor, useFocusDimmer) {

    init {
        enableChildRoundedCorners(false)
        setShadowEnabled(false)
    }

    override fun createGridViewHolder(parent: ViewGroup?): VerticalGridPresenter.ViewHolder {

        if (parent != null) {
            val view = parent.findViewById<View>(R.id.container_list)

            return VerticalGridPresenter.ViewHolder(view as VerticalGridView)
        }
        // A null parent falls back to the base presenter's grid view holder.
        return super.createGridViewHolder(parent)
    }

}
