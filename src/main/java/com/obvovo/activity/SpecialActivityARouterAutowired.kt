/*
 * ISyringe that sets SpecialActivity's key from the "key" intent extra and keeps the current value
 * when the extra is absent; any other target throws ClassCastException.
 */
package com.obvovo.activity

import com.alibaba.android.arouter.facade.template.ISyringe

class `SpecialActivity$$ARouter$$Autowired` : ISyringe {

    override fun inject(target: Any) {
        val substitute = target as SpecialActivity
        // A missing "key" extra keeps the empty id, so CategoryFragment closes the page.
        substitute.key = substitute.intent.getStringExtra("key") ?: substitute.key
    }
}
