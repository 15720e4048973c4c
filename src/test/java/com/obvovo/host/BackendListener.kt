/*
 * testRunStarted fires once before any test class runs, so every Robolectric test in the JVM
 * shares one BackendServer and its proxy settings.
 */
package com.obvovo.host

import backend.BackendServer
import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Surefire's run listener (pom.xml): starts the backend stand-in once for the test JVM and points the
 * JVM's proxy settings at it, before any test's Application (and its first requests) starts.
 */
class BackendListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        BackendServer.start(0).useAsProxy()
    }
}
