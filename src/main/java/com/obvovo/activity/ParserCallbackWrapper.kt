/*
 * Appends one Item to the given list for each JSON object; a missing id becomes 0 and a missing
 * name becomes an empty string.
 */
package com.obvovo.activity

import com.obvovo.utils.JsonUtils
import org.json.JSONObject

/**
 * 把每个 {id, name} 解析为一个引导选项，加入给定的列表
 *
 */
class ParserCallbackWrapper(private val list: MutableList<GuideActivity.Item>) : JsonUtils.ParserCallback<JSONObject> {
    override fun item(item: JSONObject) {
        list.add(GuideActivity.Item(item.optInt("id"), item.optString("name")))
    }
}
