/*
 * Loads the home screen sections from the "/main" endpoint and shows them as rows in a vertical
 * grid. onViewCreated builds the grid and its adapter and then requests once, and onResume
 * requests again while the stored refresh flag is true. request adds the stored device id to the
 * query when there is one. Its callback parses each section's books into a BookListModel, skips
 * sections with no books, and replaces the adapter's contents. The adapter is lateinit, so it must
 * be created before request runs, which onViewCreated does.
 */
package com.obvovo.fragment

import android.os.Bundle
import androidx.leanback.widget.AutoVerticalGridView
import android.text.TextUtils
import android.view.View
import com.lanbezo.ui.ScreenScaler
import com.obvovo.MyApp
import com.obvovo.R
import com.obvovo.adapter.MainFragmentAdapter
import com.obvovo.fragment.base.BaseFragment
import com.obvovo.http.HttpApi
import com.obvovo.http.JsonCallback
import com.obvovo.model.BookListModel
import com.obvovo.model.BookModel
import com.obvovo.model.TitleInfo
import com.obvovo.utils.JsonUtils
import com.obvovo.utils.PreferenceHelper
import org.json.JSONObject

class MainFragment : BaseFragment() {

    lateinit var mVerticalViewAdapter: MainFragmentAdapter
    lateinit var mVerticalView: AutoVerticalGridView

    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mVerticalView = view.findViewById(R.id.container_list)
        mVerticalView.setHasFixedSize(true)
        mVerticalView.setItemViewCacheSize(10)
        mVerticalView.verticalSpacing = ScreenScaler.scale(32)
        mVerticalViewAdapter = MainFragmentAdapter(activity)
        mVerticalView.adapter = mVerticalViewAdapter
        request()
    }

    override fun onResume() {
        super.onResume()
        // The refresh flag triggers a reload on resume. Only handleJsonObject clears it, so after a
        // failed request the flag stays set and the next resume retries.
        val needRefresh = PreferenceHelper[activity, PreferenceHelper.keyRefresh(), false] as Boolean
        if (needRefresh) {
            request()
        }
    }

    fun request() {
        val jsonCallback = object : JsonCallback() {

            override fun handleJsonObject(jsonObject: JSONObject?) {
                val acty = activity
                // An early return here also leaves the refresh flag unchanged, so the next resume
                // requests again.
                if (acty == null || acty.isDestroyed) return

                // The flag is cleared before parsing, so a successful response with no usable
                // sections still clears it.
                PreferenceHelper.put(acty, PreferenceHelper.keyRefresh(), false)

                val list = ArrayList<BookListModel>()

                val root = JsonUtils.getData(jsonObject)
                if (root != null) {
                    // getJSONArray throws if "list" is missing or is not an array, unlike the opt
                    // reads below, which fall back to empty values.
                    val array = root.getJSONArray("list")
                    JsonUtils.parseJsonArray(array, object : JsonUtils.ParserCallback<JSONObject> {
                        override fun item(item: JSONObject) {
                            val sectionType = item.optString("type")
                            val sectionTitle = item.optString("title")
                            val sectionIcon = item.optString("icon")

                            val booksJson = item.optJSONArray("array")
                            val books = ArrayList<BookModel>()
                            JsonUtils.parseJsonArray(booksJson, object : JsonUtils.ParserCallback<JSONObject> {
                                override fun item(item: JSONObject) {
                                    val img = item.optString("img")
                                    val name = item.optString("name")
                                    val router = item.optString("router")

                                    val book = BookModel()
                                    book.img = img
                                    book.name = name
                                    book.router = router
                                    books.add(book)
                                }
                            })

                            // A section gets a TitleInfo only when its title is non-empty; an icon
                            // without a title is dropped.
                            val titleInfo = if (!TextUtils.isEmpty(sectionTitle)) TitleInfo(sectionIcon, sectionTitle) else null
                            // Sections without books are skipped. For example, three sections
                            // where one has an empty "array" give two BookListModels, plus the
                            // leading placeholder, for three rows.
                            if (books.size > 0) {
                                list.add(BookListModel(sectionType, titleInfo, books))
                            }
                        }
                    })
                }


                // When nothing was parsed, the adapter keeps showing whatever it held before.
                if (list.size > 0) {
                    // A placeholder with an empty type, no title and no books is put at position
                    // 0, ahead of the real sections.
                    list.add(0, BookListModel("", null, ArrayList()))
                    mVerticalViewAdapter.clear()
                    mVerticalViewAdapter.addAll(list)
                    mVerticalViewAdapter.notifyDataSetChanged()
                }

            }

            override fun onError() {

            }
        }

        val map = HttpApi.getParams()
        // The device id is read through MyApp.instance rather than the fragment's activity.
        val uuid = PreferenceHelper[MyApp.instance, PreferenceHelper.keyDeviceId(), ""] as String
        if (!TextUtils.isEmpty(uuid)) {
            // The "did" parameter is sent only when a non-empty device id is stored.
            map["did"] = uuid
        }

        HttpApi.get("/main", map, jsonCallback)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
