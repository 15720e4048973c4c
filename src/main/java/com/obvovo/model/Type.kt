/*
 * Maps string style keys from server data to the integer constants that pick image and list-item
 * layouts, and defines the interface through which a model reports those codes. The constants sit
 * in companion objects of the nested classes. The two lookup functions in the outer companion turn
 * strings into those constants, falling back to a default for any key they do not know. VideoModel
 * stores the result of getImageTypeForStr and returns it through headerType.
 */
package com.obvovo.model

/**
 * 控制不同的返回数据类型
 */
class Type {

    /**
     * 类型接口
     */
    interface TypeInterface {
        /**
         * Layout code for the item itself; each implementer decides what value it returns.
         */
        fun itemType(): Int
        fun headerType(): Int
    }

    /**
     * 图片样式
     */
    class ImageType {

        /**
         * Each image style has its own integer. IMAGE_348x174 and IMAGE_240x300 have no string key
         * in getImageTypeForStr, so they are set only by using the constant directly.
         */
        companion object {
            const val IMAGE_265x315 = 1
            const val IMAGE_560x315 = 2
            const val IMAGE_206x90 = 3
            const val IMAGE_265x265 = 4
            const val IMAGE_560x280 = 5
            const val IMAGE_280x280 = 6
            const val IMAGE_200x200 =7
            const val IMAGE_348x174 = 8
            const val IMAGE_240x300 = 9


            // 特殊样式 带小视频
            const val IMAGE_VIDEO_560x315 = 10
        }
    }

    /**
     * ItemHeaderType
     * Item 列表头部类型
     */
    class ItemHeaderType {

        companion object {
            // 详情页面 Item 列表头部
            const val DETAIL_ACTIVITY_BOTTOM_FRAGMENT_ITEM_HEADER = 1
            const val MAIN_TAB_FRAGMENT_ITEM_HEADER = 2

        }

    }

    /**
     * ListType
     * 用来控制 Item 样式
     * 对应 类型 [getListStypeForStr]
     */
    class ItemListType {

        companion object {
            // 基础课程
            const val BASIC_COURSE_FRAGMENT_LIST_VIEW_NO_TITLE = 1
            const val BASIC_COURSE_FRAGMENT_LIST_VIEW_HAS_TITLE = 2

            const val DETAIL_FRAGMENT_LIST_VIEW_TYPE = 4
        }

    }

    companion object {
        /**
         * 用来控制图片样式
         * [TypeInterface.headerType] 对应 [TypeInterface]
         */
        fun getImageTypeForStr(t: String): Int {
            // Matches the whole string exactly and is case-sensitive. Any key not listed, such as
            // "image_348x174", falls back to IMAGE_200x200 (7).
            return when (t) {
                "image_265x315" -> Type.ImageType.IMAGE_265x315
                "image_560x315" -> Type.ImageType.IMAGE_560x315
                "image_206x90" -> Type.ImageType.IMAGE_206x90
                "image_265x265" -> Type.ImageType.IMAGE_265x265
                "image_560x280" -> Type.ImageType.IMAGE_560x280
                "image_280x280" -> Type.ImageType.IMAGE_280x280
                "image_200x200" -> Type.ImageType.IMAGE_200x200
                "image_video_560x315" -> Type.ImageType.IMAGE_VIDEO_560x315
                else -> Type.ImageType.IMAGE_200x200
            }
        }

        /**
         * 用来控制 List 的 Item 样式
         * [TypeInterface.itemType] 对应 [TypeInterface]
         */
        fun getListStypeForStr(s: String): Int {
            // Uses the same exact-match rule: "detail_fragment_bottom_list" gives 4, and any
            // unknown key gives BASIC_COURSE_FRAGMENT_LIST_VIEW_NO_TITLE (1).
            return when(s) {
                "basic_course_no_title" -> Type.ItemListType.BASIC_COURSE_FRAGMENT_LIST_VIEW_NO_TITLE
                "basic_course_has_title" -> Type.ItemListType.BASIC_COURSE_FRAGMENT_LIST_VIEW_HAS_TITLE

                "detail_fragment_bottom_list" -> Type.ItemListType.DETAIL_FRAGMENT_LIST_VIEW_TYPE
                else -> Type.ItemListType.BASIC_COURSE_FRAGMENT_LIST_VIEW_NO_TITLE
            }
        }
    }


}
