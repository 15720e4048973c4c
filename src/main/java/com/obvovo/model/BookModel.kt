/*
 * A book entry built from one JSON item; absent fields read as empty strings through optString,
 * and imageUrl just returns img.
 */
package com.obvovo.model

import org.json.JSONObject

/**
 * 绘本: cover image, name and the router that opens its detail page
 */
class BookModel() : RouterModel() {
    var img: String = ""
    var name: String = ""

    val imageUrl: String
        get() = img

    constructor(item: JSONObject) : this() {
        img = item.optString("img")
        name = item.optString("name")
        router = item.optString("router")
    }
}
