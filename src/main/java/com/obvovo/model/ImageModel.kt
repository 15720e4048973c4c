/*
 * Builds an image card's model from one JSON item, reading img and router with optString, and
 * reports item type 0 and the 348x174 header type.
 */
package com.obvovo.model

import org.json.JSONObject

/**
 * An image card's Model: the picture and where a click goes.
 *
 * 类继承关系: RouterModel -> ImageModel
 */
class ImageModel(item: JSONObject) : RouterModel(), Type.TypeInterface {

    val imageUrl: String = item.optString("img")

    init {
        router = item.optString("router")
    }

    override fun itemType(): Int {
        return 0
    }

    /**
     * Shown as a 348x174 card.
     */
    override fun headerType(): Int {
        return Type.ImageType.IMAGE_348x174
    }
}
