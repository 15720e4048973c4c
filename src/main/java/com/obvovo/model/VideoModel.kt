/*
 * Holds one video item's fields and reports its layout codes to list code through
 * Type.TypeInterface. It is built either empty with default values or from a JSON object. The JSON
 * constructor reads each field with opt accessors and turns the string style key into an
 * image-type constant through Type.getImageTypeForStr.
 */
package com.obvovo.model

import org.json.JSONObject

/**
 * 视频的Model类
 *
 * 类继承关系: RouterModel -> VideoModel
 */
open class VideoModel : RouterModel, Type.TypeInterface {

    var id: Int = -1
    var img = "http://b.hiphotos.baidu.com/image/h%3D300/sign=a573495ce5f81a4c3932eac9e72a6029/2e2eb9389b504fc27c224b2debdde71190ef6d9d.jpg"
    var name: String = ""
    var time: String = ""
    var shortVideo: String = ""

    var long_video: String = ""
    var desc: String = ""

    var type: Int = Type.ImageType.IMAGE_200x200

    var calorie: Int = 0
    var diff: Int = 0
    var strength: Int = 0

    constructor() : super() {
    }

    /**
     * The opt accessors do not throw on missing keys. An absent "vid" gives 0 rather than the -1
     * default, and an absent string key gives an empty string, which also replaces img's default.
     */
    constructor(item: JSONObject) : super() {
        id = item.optInt("vid")
        img = item.optString("img")
        name = item.optString("name")
        time = item.optString("time")

        calorie = item.optInt("calorie")
        diff = item.optInt("diff")
        strength = item.optInt("strength")

        shortVideo = item.optString("short_video")
        long_video = item.optString("long_video")
        desc = item.optString("desc")

        // A missing or unknown "type" maps to IMAGE_200x200, the same value as the field default.
        type = Type.getImageTypeForStr(item.optString("type", ""))
        val router = item.optString("router")
        this.router = router
    }

    override fun itemType(): Int {
        // Returns 0 for every video, whatever JSON was parsed.
        return 0
    }

    override fun headerType(): Int {
        // The header layout is the parsed image style, so it follows the "type" key.
        return type
    }

}
