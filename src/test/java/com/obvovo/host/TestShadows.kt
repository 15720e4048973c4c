/*
 * Sets up the test JVM for the whole run. The constructor sets process-wide state once: the
 * uncaught-exception handler and MediaPlayer's media info. getShadows and getProvidedPackageNames
 * work as a pair: the package list makes Robolectric instrument ARouter, and the pair puts
 * ShadowClassUtils in place of its ClassUtils. reset undoes ARouter's and MediaPlayer's per-test
 * state, so one test's Application never carries over into the next.
 */
package com.obvovo.host

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import org.robolectric.internal.ClassTracker
import org.robolectric.internal.ShadowProvider
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.AbstractMap.SimpleImmutableEntry
import javax.annotation.Priority

/**
 * Robolectric finds this through META-INF/services/org.robolectric.internal.ShadowProvider, so every
 * Robolectric test (and RemoteRun) gets it with no annotation: it registers ShadowClassUtils, instruments
 * ARouter, after each test empties ARouter's static route/provider cache so that the next test's
 * Application.onCreate runs ARouter.init again (with that test's Application), and gives the JVM a
 * default uncaught-exception handler before any Application (and so Bugly.init) runs. It gives MediaPlayer
 * DecodedMediaInfo, again after each test: its low priority runs its reset after Robolectric's own, which
 * clears that.
 */
@Priority(-1)
class TestShadows : ShadowProvider {
    /**
     * Runs when Robolectric creates the provider, before any test's Application is built. The
     * media info provider is set here so the first test has it before any reset has run.
     */
    init {
        // Bugly.init installs a crash handler that ends with System.exit(1) (surefire: "forked VM terminated
        // without saying goodbye") unless a default handler was set before it; then it hands the crash on.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            // Only when no handler is set yet, so one installed earlier is kept. This one prints
            // the thread name and the stack trace and ends nothing else.
            Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                System.err.print("Exception in thread \"${thread.name}\" ")
                e.printStackTrace()
            }
        }
        ShadowMediaPlayer.setMediaInfoProvider(DecodedMediaInfo)
    }

    override fun getShadows(): Collection<Map.Entry<String, String>> = listOf(
        SimpleImmutableEntry("com.alibaba.android.arouter.utils.ClassUtils", "com.obvovo.host.ShadowClassUtils"),
    )

    /**
     * Listing ARouter's package makes Robolectric instrument it, and a shadow only takes effect on
     * an instrumented class.
     */
    override fun getProvidedPackageNames(): Array<String> = arrayOf("com.alibaba.android.arouter")

    override fun reset(classTracker: ClassTracker) {
        // Skipped when the test never loaded ARouter, so a test that does not use it does not load
        // it just to clear it.
        if (classTracker.isClassLoaded("com.alibaba.android.arouter.launcher.ARouter")) {
            LogisticsCenter.suspend() // Warehouse.clear(): routes and provider instances holding the old Application
            runCatching { ARouter.getInstance().destroy() } // hasInit = false (getInstance throws if init never ran)
        }
        ShadowMediaPlayer.setMediaInfoProvider(DecodedMediaInfo)
    }
}
