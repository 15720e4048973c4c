package com.obvovo.model

/**
 * 首页的一行: its type (tag), optional title and books
 */
class BookListModel(val tag: String, val titleInfo: TitleInfo?, val books: List<BookModel>)
