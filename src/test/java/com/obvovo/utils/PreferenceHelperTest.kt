/*
 * Writes a boolean, an int and a string, then reads each back with a default of the same type,
 * which picks the type read. A null context neither writes nor fails, and reading with it gives
 * the default.
 */
package com.obvovo.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferenceHelperTest {
    @Test
    fun readsWithTheDefaultsTypeAndSkipsANullContext() {
        val context = RuntimeEnvironment.getApplication()
        // Nothing is stored yet, so each read gives its default.
        assertEquals(listOf(true, 7, "x"), listOf(PreferenceHelper[context, "b", true], PreferenceHelper[context, "i", 7], PreferenceHelper[context, "s", "x"]))
        PreferenceHelper.put(context, "b", false)
        PreferenceHelper.put(context, "i", 3)
        PreferenceHelper.put(context, "s", "v")
        PreferenceHelper.put(null, "s", "w")
        // The write with a null context left "v" in place.
        assertEquals(listOf(false, 3, "v"), listOf(PreferenceHelper[context, "b", true], PreferenceHelper[context, "i", 7], PreferenceHelper[context, "s", "x"]))
        assertEquals("d", PreferenceHelper[null, "s", "d"])
    }
}
