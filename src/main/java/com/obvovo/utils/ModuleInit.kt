/*
 * Receives the Application after ARouter.init and does no work of its own, since ARouter creates
 * the provider when it is first used.
 */
package com.obvovo.utils

import android.app.Application

/**
 * 模块初始化. The one module, the pay implementation, is an ARouter provider, which ARouter builds
 * and initialises on first use once ARouter.init (called just before this) has run, so nothing
 * else needs setting up here.
 */
object ModuleInit {
    fun init(app: Application) {
    }
}
