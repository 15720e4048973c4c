/*
 * Receives each parsed book JSON object, adds it to the flat books list and also groups books into
 * rows of at most four. Each row is wrapped in a Section of type 3 and appended to sections.
 * currentRow is a caller-owned Ref, so the open row carries over from one item call to the next.
 */
package com.obvovo.activity

import com.obvovo.adapter.SectionModels.Section
import com.obvovo.model.BookModel
import com.obvovo.utils.JsonUtils
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * 文库书解析处理，每行最多四本
 *
 */
class BookParser(private val books: MutableList<BookModel>,
                 private val currentRow: Ref.ObjectRef<ArrayList<BookModel>?>,
                 private val sections: MutableList<Section>) : JsonUtils.ParserCallback<JSONObject> {
    override fun item(item: JSONObject) {
        parseItem(item)
    }

    private fun parseItem(item: JSONObject) {
        val book = BookModel(item)
        books.add(book)
        val row = currentRow.element
        // A new row starts when none exists yet or the current one is full; for example, the fifth
        // book finds a row of size 4 and opens a second Section.
        if (row == null || row.size == 4) {
            val newList = ArrayList<BookModel>()
            currentRow.element = newList
            val section = Section(3, newList)
            sections.add(section)
        }
        // This is non-null because currentRow holds either the existing row or the one just
        // created.
        currentRow.element!!.add(book)
    }
}
