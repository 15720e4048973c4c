/*
 * Shows a horizontal row of recommended books below a detail screen. onViewCreated puts an Adapter
 * on the grid and stores it in mAdapter. tryLoadData then requests /courses/recommend for a vid,
 * and RecommendResponseHandler turns each JSON object in the response's "array" into a BookModel
 * through ItemParserCallback before replacing the adapter's contents. Results are dropped if they
 * arrive before onViewCreated has set mAdapter or while the fragment is not resumed.
 */
package com.obvovo.fragment

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import androidx.leanback.widget.AutoHorizontalGridView
import android.view.View
import com.lanbezo.ui.ScreenScaler
import com.obvovo.R
import com.obvovo.adapter.CommonAdapter
import com.obvovo.adapter.ListAdapter
import com.obvovo.fragment.base.BaseFragment
import com.obvovo.http.HttpApi
import com.obvovo.http.JsonHttpResponseHandler
import com.obvovo.model.BookModel
import com.obvovo.utils.JsonUtils
import com.obvovo.view.BookView
import org.json.JSONObject

class DetailBottomFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.detail_bottom_fragment_layout

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<AutoHorizontalGridView>(R.id.horizontal_view)
        // The adapter is kept in mMAdapter's field so the response handler can fill it later; it
        // uses the hosting activity as its context.
        mAdapter = Adapter(activity)
        recyclerView.let {
            it.setHorizontalSpacing(ScreenScaler.scale(32))
            it.adapter = mAdapter
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Stays null until onViewCreated runs; the response handler checks for null and skips the
     * update in that case.
     */
    var mAdapter: Adapter? = null

    /**
     * Sends no request when the fragment has no activity or vid is 0. Otherwise it adds vid to the
     * parameters from HttpApi.getParams(), and RecommendResponseHandler handles the reply.
     */
    fun tryLoadData(vid: Int) {
        if (activity == null || vid == 0) {
            return
        }

        val responseHandler = RecommendResponseHandler()
        val params = HttpApi.getParams()
        params.put("vid", vid)
        HttpApi.get("/courses/recommend", params, responseHandler)
    }

    private inner class RecommendResponseHandler : JsonHttpResponseHandler() {
        override fun onSuccess(json: JSONObject?) {
            // Replies that arrive after the fragment has left the resumed state are thrown away,
            // so the list is never updated while the fragment is paused or destroyed.
            if (!isResumed) {
                return
            }
            // A null payload from JsonUtils.getData, or a missing "array" field, leaves the
            // current row untouched.
            val response = JsonUtils.getData(json)
            if (null != response) {
                val arrayJson = response.optJSONArray("array")
                if (arrayJson != null) {
                    val list = java.util.ArrayList<BookModel>()
                    val itemParserCallback = ItemParserCallback(list)
                    if (arrayJson.length() != 0) {
                        val length = arrayJson.length()
                        // Entries that are not JSON objects are skipped. For example, [obj, 5,
                        // obj] yields two BookModels.
                        for (i in 0 until length) {
                            val item = arrayJson.opt(i)
                            if (item != null && item is JSONObject) {
                                itemParserCallback.item(item)
                            }
                        }
                    }

                    // An empty result keeps the recommendations already shown. A non-empty result
                    // replaces them all through clear, setData and a full refresh.
                    if (list.size > 0) {
                        val adapter = this@DetailBottomFragment.mAdapter
                        if (adapter != null) {
                            adapter.clear()
                            adapter.setData(list)
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }

        /**
         * Adds one BookModel per object to the list it was given; the caller owns that list and
         * reads it afterwards.
         */
        inner class ItemParserCallback(private val list: MutableList<BookModel>) : JsonUtils.ParserCallback<JSONObject> {
            override fun item(item: JSONObject) {
                val model = BookModel(item)
                list.add(model)
            }
        }

        override fun onFailure() {

        }
    }


    /**
     * Every cell gets the same fixed Point whatever the holder. Each BookView shows the book's
     * name and uses this adapter as its click listener.
     */
    inner class Adapter(ctx: Context) : ListAdapter(ctx) {
        override fun getImageWidthAndHeight(holder: CommonAdapter.CommonViewHolder): Point {
            return Point(163, 204)
        }

        override fun setBookViewParam(bookView: BookView, t: BookModel) {
            bookView.setInnerName(t.name)
            bookView.setOnClickListener(this)
        }

    }
}
