/*
 * A shared Runnable whose run does nothing, for places that need a no-op task.
 */
package com.obvovo.fragment

internal object EmptyRunnable : Runnable {
    override fun run() {}
}
