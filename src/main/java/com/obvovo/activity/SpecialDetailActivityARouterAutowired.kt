/*
 * Copies the sid, from and backMain extras from a SpecialDetailActivity's intent into its fields.
 * For sid and backMain, the fields' current values serve as defaults.
 */
package com.obvovo.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SpecialDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as SpecialDetailActivity
        substitute.sid = substitute.intent.getIntExtra("sid", substitute.sid)
        // A missing from extra becomes an empty string, not null, to match the field's non-null
        // type.
        substitute.from = substitute.intent.getStringExtra("from") ?: ""
        substitute.backMain = substitute.intent.getBooleanExtra("backMain", substitute.backMain)
    }
}
