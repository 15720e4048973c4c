/*
 * Lets ARouter's route lookup work on the JVM. The one shadowed static method turns the package
 * name into a resource path and asks the test class loader for every class-path root that holds
 * that package. It then gathers the fully qualified names of the .class files beneath each root,
 * subpackages and inner classes included.
 */
package com.obvovo.host

import android.content.Context
import com.alibaba.android.arouter.utils.ClassUtils
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.net.JarURLConnection

/**
 * ARouter finds its generated route classes by listing the dex files of the APK; there is no dex under
 * Robolectric, so this lists the classes of that package found on the class path (target/classes, jars).
 */
@Implements(ClassUtils::class)
class ShadowClassUtils {
    companion object {
        @JvmStatic
        @Implementation
        fun getFileNameByPackageName(context: Context, packageName: String): Set<String> {
            val dir = packageName.replace('.', '/')
            // A sorted set, so a package found under several roots adds each name once, and the
            // order does not depend on the class path.
            val names = sortedSetOf<String>()
            for (url in ShadowClassUtils::class.java.classLoader.getResources(dir)) {
                when (url.protocol) {
                    "file" -> {
                        val root = File(url.toURI())
                        // walk() recurses, so subpackages count too: under a root for packageName,
                        // sub/Foo$1.class gives packageName.sub.Foo$1.
                        root.walk().filter { it.isFile && it.name.endsWith(".class") }.forEach {
                            names += packageName + "." +
                                it.relativeTo(root).path.removeSuffix(".class").replace(File.separatorChar, '.')
                        }
                    }
                    "jar" -> {
                        val connection = url.openConnection() as JarURLConnection
                        // The JarFile is then this connection's own, so closing it through use
                        // does not close a cached one that other connections share.
                        connection.useCaches = false
                        connection.jarFile.use { jar ->
                            for (entry in jar.entries()) {
                                // Jar entry names always use '/', and the trailing slash keeps out
                                // a sibling package whose name only starts with the same text.
                                if (entry.name.startsWith("$dir/") && entry.name.endsWith(".class")) {
                                    names += entry.name.removeSuffix(".class").replace('/', '.')
                                }
                            }
                        }
                    }
                }
            }
            return names
        }
    }
}
