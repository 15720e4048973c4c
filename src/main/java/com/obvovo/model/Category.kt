/*
 * A plain holder of one category's id and name, both empty until set.
 */
package com.obvovo.model

/**
 * 分类: one item of /class/all.
 */
class Category {
    var id: String = ""
    var name: String = ""
}
