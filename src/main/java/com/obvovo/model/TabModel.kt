package com.obvovo.model

/**
 * 首页标签
 */
class TabModel
