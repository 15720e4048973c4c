/*
 * Turns the category reply into BookModel objects and shows them in the fragment's grid. It then
 * posts a FocusRequestRunnable to the grid, so the focus decision runs on a later pass of the
 * message queue, after the adapter is set.
 */
package com.obvovo.fragment

import com.obvovo.http.JsonHttpResponseHandler
import com.obvovo.model.BookModel
import com.obvovo.utils.JsonUtils
import org.json.JSONObject
import java.util.ArrayList

@Suppress("MemberVisibilityCanBePrivate")
class DetailResponseHandler(val fragment: CategoryFragment) : JsonHttpResponseHandler() {

    override fun onError() {}

    override fun handleJsonObject(jsonObject: JSONObject?) {
        // A reply that arrives after the fragment has left its activity is dropped, since the
        // adapter needs the activity as its context.
        if (fragment.activity == null) {
            return
        }
        val itemDataList = ArrayList<BookModel>()
        val jsonArray = JsonUtils.getDataArray(jsonObject)
        val parser = ItemCollector(itemDataList)
        // Hand every JSON object of the array to the collector
        if (jsonArray != null && jsonArray.length() != 0) {
            for (i in 0 until jsonArray.length()) {
                val item = jsonArray.opt(i)
                if (item != null && item is JSONObject) {
                    parser.item(item)
                }
            }
        }
        // Parsed items are thrown away if the view is not ready. A missing or empty array still
        // sets an empty adapter.
        if (fragment.isViewReady) {
            val categoryAdapter = fragment.CategoryAdapter(fragment.activity)
            categoryAdapter.setData(itemDataList)
            fragment.mBaseGridView.setAdapter(categoryAdapter)
            fragment.mVerticalGridView.post(FocusRequestRunnable(this))
        }
    }
}
