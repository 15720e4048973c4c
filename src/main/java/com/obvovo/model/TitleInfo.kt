package com.obvovo.model

/**
 * 首页一行的标题: icon and text
 */
class TitleInfo(val iconUrl: String, val title: String)
