/*
 * Gives a new Calendar set to the current moment in the default time zone and locale.
 */
package com.obvovo.utils

import java.util.Calendar

object DateUtil {
    /** 当前时间 */
    fun getCalendar(): Calendar = Calendar.getInstance()
}
