/*
 * Copies the "vid", "from" and "backMain" intent extras into the matching fields of a
 * DetailActivity when ARouter injects it.
 */
package com.obvovo.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `DetailActivity$$ARouter$$Autowired`: ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as DetailActivity
        substitute.apply {
            // A missing "vid" or "backMain" extra keeps the field's current value, but a missing
            // "from" sets the field to null.
            vid = intent.getIntExtra("vid", vid)
            from = intent.getStringExtra("from")
            backMain = intent.getBooleanExtra("backMain", backMain)
        }
    }
}
