/*
 * Turns a JSON response into a list of Category objects, each with an id and a name, and shows
 * them in the activity's category list. The entries come from the "array" field of the data
 * object. CategoryItemParser adds each one to a shared list, and the adapter is updated only after
 * the loop ends.
 */
package com.obvovo.activity

import com.obvovo.http.JsonCallback
import com.obvovo.model.Category
import com.obvovo.utils.JsonUtils
import org.json.JSONObject

internal class CategoryRequestHandler(val activity: CategoryActivity) : JsonCallback() {

    override fun handleJsonObject(jsonObject: JSONObject?) {
        val j = JsonUtils.getData(jsonObject)
        // If there is no data object, nothing is parsed and the adapter is left as it was.
        j ?: return
        val list = ArrayList<Category>()
        val array = j.optJSONArray("array")
        val parser = CategoryItemParser(list)
        if (array != null && array.length() != 0) {
            for (i in 0..array.length() - 1) {
                val element = array.opt(i)
                if (element != null) {
                    // Null and non-object elements are skipped, so a mixed array yields only its
                    // objects.
                    if (element is JSONObject) {
                        parser.item(element)
                    }
                }
            }
        }
        // An empty result keeps the adapter's old data instead of clearing it.
        if (list.size > 0) {
            activity.categoryAdapter.setData(list)
            activity.categoryAdapter.notifyDataSetChanged()
            activity.categoryList.post(CategoryRunnable(list, this))
        }
    }

    // Turns each JSON item into a Category and collects it into the list.
    private class CategoryItemParser(private val list: MutableList<Category>) : JsonUtils.ParserCallback<JSONObject> {

        override fun item(item: JSONObject) {
            val cate = Category()
            cate.id = item.optString("id")
            cate.name = item.optString("name")
            list.add(cate)
        }
    }

    override fun onError() {

    }
}
