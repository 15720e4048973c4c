/*
 * A Runnable that calls showCategory with the first element of the category list. Run with an
 * empty list, it throws IndexOutOfBoundsException.
 */
package com.obvovo.activity

import com.obvovo.model.Category

/**
 * Posted after the category list has taken its items: shows the first category's books.
 */
internal class CategoryRunnable(private val list: ArrayList<Category>, private val handler: CategoryRequestHandler) : Runnable {

    override fun run() {
        handler.activity.showCategory(list[0])
    }
}
