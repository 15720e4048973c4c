/*
 * Writes analytics events to the log under the EventTracker tag: init logs the channel, and track
 * logs the event id and label at info level. The functions and properties below each return a
 * fixed id string, so the same event is logged under the same id on every call.
 */
package com.obvovo.utils

import android.content.Context
import android.util.Log

/**
 * 统计事件: each event is written to the log with its id and label.
 */
object EventTracker {
    private const val TAG = "EventTracker"

    /**
     * appKey and context are accepted but not logged.
     */
    fun init(context: Context?, appKey: String = "", channel: String = "") {
        Log.i(TAG, "init channel=$channel")
    }

    fun track(context: Context?, eventId: String, label: String = "") {
        Log.i(TAG, "event=$eventId label=$label")
    }

    fun launchEvent() = "app_launch"

    /** 首页网络错误弹窗 */
    fun mainNetErrorEvent() = "main_net_error"

    fun mainNetErrorClickEvent() = "main_net_error_click"

    fun vipPageEvent() = "vip_page"

    /** 播放页 */
    fun playerEvent() = "player"

    fun readyEvent() = "player_ready"

    fun errorEvent() = "player_error"

    fun errorDetail() = "player_error_detail"

    /** 专题页 */
    fun specialEvent() = "special"

    fun specialDetailEvent() = "special_detail"

    fun specialDetailFromEvent() = "special_detail_from"

    /** 返回弹窗 */
    fun backDialogEvent() = "back_dialog"

    fun backDialogViewEvent() = "back_dialog_view"

    /** 个人中心 */
    fun personalCenterEvent() = "personal_center"

    fun getLogoutClickEvent() = "logout_click"

    fun getLogoutSuccessEvent() = "logout_success"

    fun getLoginSuccessEvent() = "login_success"

    /**
     * These two are properties rather than functions, so callers read them without parentheses.
     */
    val qrCodeShowEvent = "login_qrcode_show"

    val qrCodeFailEvent = "login_qrcode_fail"
}
