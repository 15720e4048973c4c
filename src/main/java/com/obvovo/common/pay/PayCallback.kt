package com.obvovo.common.pay

import com.obvovo.common.PayActivityDelegate

/**
 * The pay callback as PayActivity names it: the same interface the pay implementations call.
 */
typealias PayCallback = PayActivityDelegate.PayCallback
