/*
 * Appends one BookModel for each JSON object it is handed to the list given at construction, which
 * the caller owns and reads afterwards.
 */
package com.obvovo.fragment

import com.obvovo.model.BookModel
import com.obvovo.utils.JsonUtils
import org.json.JSONObject

@Suppress("MemberVisibilityCanBePrivate")
class ItemCollector(private val list: MutableList<BookModel>) : JsonUtils.ParserCallback<JSONObject> {

    override fun item(item: JSONObject) {
        val book = BookModel(item)
        list.add(book)
    }
}
