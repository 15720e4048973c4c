/*
 * Only a holder for PayCallback: the class itself has no state or members, and PayCallback.kt
 * gives the interface its other name.
 */
package com.obvovo.common

/**
 * Holds the callback through which a pay implementation reports to its activity.
 */
class PayActivityDelegate {

    interface PayCallback {
        /** An analytics event of the payment, with its label (may be empty). */
        fun onEvent(event: String, params: String)

        /** The server confirmed the payment. */
        fun onComplete()
    }
}
