/*
 * Shows the items of one special in a three-column grid. onViewCreated reads the sid from the host
 * and requests the special's detail. The reply handler turns each object of the data array into an
 * ImageModel in mRowsAdapter, then refreshes and focuses the grid. The grid presenter, card
 * selector, padding and spacing come from the VerticalGridViewFragment hooks overridden here.
 */
package com.obvovo.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.leanback.widget.CustomVerticalGridPresenter
import androidx.leanback.widget.PresenterSelector
import androidx.leanback.widget.VerticalGridPresenter
import com.lanbezo.ui.ScreenScaler
import com.obvovo.activity.SpecialDetailActivity
import com.obvovo.adapter.selector.ImagePresenterSelector
import com.obvovo.fragment.base.VerticalGridViewFragment
import com.obvovo.http.HttpApi
import com.obvovo.http.JsonHttpResponseHandler
import com.obvovo.model.ImageModel
import com.obvovo.utils.JsonUtils
import org.json.JSONObject

/**
 * 专题详情: the items of the host's special (its sid) from /class/detail_v2, as 348x174 image
 * cards three to a row. A card's click opens the item's router.
 */
class SpecialDetailFragment : VerticalGridViewFragment() {

    override fun getVerticalGridPresenter(): VerticalGridPresenter {
        val verticalGridPresenter = CustomVerticalGridPresenter(1, false)
        // Three columns of 348-wide cards with 30 of spacing between them, before ScreenScaler
        // scaling.
        verticalGridPresenter.numberOfColumns = 3
        return verticalGridPresenter
    }

    override fun getAdapterPresenterSelector(): PresenterSelector = ImagePresenterSelector(activity)

    /**
     * Left, top, right and bottom padding of 65, 40, 65 and 60, each passed through ScreenScaler
     * for the screen size.
     */
    override fun getPadding(): Rect? = Rect(ScreenScaler.scale(65), ScreenScaler.scale(40), ScreenScaler.scale(65), ScreenScaler.scale(60))

    override fun getItemHorizontalSpace(): Int = ScreenScaler.scale(30)

    override fun getVerticalSpace(): Int = ScreenScaler.scale(30)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be a SpecialDetailActivity, or this cast throws ClassCastException.
        val sid = (activity as SpecialDetailActivity).sid
        HttpApi.getSpecialDetail(sid.toString(), object : JsonHttpResponseHandler() {
            override fun handleJsonObject(jsonObject: JSONObject?) {
                // A reply arriving after the view is gone is dropped.
                if (!isViewReady) return
                JsonUtils.parseJsonArray(JsonUtils.getDataArray(jsonObject), object : JsonUtils.ParserCallback<JSONObject> {
                    override fun item(item: JSONObject) {
                        // Items are appended in the order of the data array.
                        mRowsAdapter.add(ImageModel(item))
                    }
                })
                // The grid is refreshed only after the whole array is parsed, and focus then moves
                // to the grid so the remote can move through the cards at once.
                updateAdapter()
                mGridViewHolder.gridView.requestFocus()
            }
        })
    }
}
