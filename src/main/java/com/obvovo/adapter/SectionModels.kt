/*
 * Holds Section, which pairs an integer display type with a list of books.
 */
package com.obvovo.adapter

import com.obvovo.model.BookModel

object SectionModels {
    /**
     * 一组书: its display type and books
     */
    class Section(val type: Int, val books: ArrayList<BookModel>)
}
