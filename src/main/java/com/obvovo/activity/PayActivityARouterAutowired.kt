/*
 * Copies PayActivity's route arguments out of its intent: pid keeps its current value when the
 * extra is absent, and a missing from becomes an empty string.
 */
package com.obvovo.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Fills the autowired fields of [PayActivity] from its intent extras.
 */
class `PayActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws if target is not a PayActivity.
        val substitute = target as PayActivity
        substitute.pid = substitute.intent.getIntExtra("pid", substitute.pid)
        substitute.from = substitute.intent.getStringExtra("from") ?: ""
    }
}
