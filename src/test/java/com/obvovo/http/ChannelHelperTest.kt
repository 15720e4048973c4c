/*
 * Checks where ChannelHelper.getChannel looks for the channel, in order: its static fields, then
 * the saved preference, then the channel map inside the installed APK, which it finds through
 * applicationInfo.sourceDir. apk builds the smallest file that holds such a map, and the test
 * points sourceDir at it. restore empties the static fields and puts sourceDir back, so no other
 * test sees either.
 */
package com.obvovo.http

import com.obvovo.utils.PreferenceHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class ChannelHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kept so restore can put it back after the test swaps the app's sourceDir.
     */
    private val sourceDir = app.applicationInfo.sourceDir

    /** ChannelHelper's memory outlives the test. */
    private fun forget(vararg fields: String) = fields.forEach { ReflectionHelpers.setStaticField(ChannelHelper::class.java, it, null) }

    @After
    fun restore() {
        forget("cachedChannel", "fallbackChannel")
        app.applicationInfo.sourceDir = sourceDir
    }

    /** An empty zip whose APK Signing Block holds the channel map (id 0x71777777) as the packaging step writes it. */
    private fun apk(channelJson: String): File {
        val value = channelJson.toByteArray()
        // A 36-byte map gives 8 + 4 + 36 + 8 + 16 = 72, and the whole file is 8 + 72 + 22 = 102
        // bytes.
        val blockSize = 8L + 4 + value.size + 8 + 16 // after the leading size: the pair, the size again, the magic
        // Little-endian, as both ZIP and the signing block store numbers. The layout is the
        // block's size, then one pair (its length, 4 for the id plus the value, then the id and
        // the value), then the size again and the 16-byte magic.
        val file = ByteBuffer.allocate(8 + blockSize.toInt() + 22).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(blockSize).putLong(4L + value.size).putInt(0x71777777).put(value)
            .putLong(blockSize).put("APK Sig Block 42".toByteArray())
        // The block ends exactly where the central directory starts, and a reader finds it from
        // the offset the end record gives: 80 for a 36-byte map.
        val centralDirectory = file.position() // empty: zero entries
        // The 22-byte end-of-central-directory record: its signature, two disk numbers, two entry
        // counts of 0, a directory size of 0, the directory's offset and a comment length of 0.
        file.putInt(0x06054b50).putShort(0).putShort(0).putShort(0).putShort(0).putInt(0).putInt(centralDirectory).putShort(0)
        // Deleted when the JVM exits.
        return File.createTempFile("channel", ".apk").apply { deleteOnExit(); writeBytes(file.array()) }
    }

    @Test
    fun memoryThenSavedPreferenceThenApk() {
        // Emptied at the start as well, so nothing an earlier test left in memory is read.
        forget("cachedChannel", "fallbackChannel")
        app.applicationInfo.sourceDir = apk("""{"channel":"xiaomi_box","build":"7"}""").path
        assertEquals("xiaomi_box", ChannelHelper.getChannel(app)) // read from the APK
        // Reading the channel from the APK also saved it as the preference.
        assertEquals("xiaomi_box", PreferenceHelper[app, PreferenceHelper.getChannelKey(), ""]) // and saved
        // The saved value now differs from memory, so the next two reads show which source wins.
        PreferenceHelper.put(app, PreferenceHelper.getChannelKey(), "dangbei")
        assertEquals("xiaomi_box", ChannelHelper.getChannel(app)) // memory first
        forget("cachedChannel")
        assertEquals("dangbei", ChannelHelper.getChannel(app)) // then the saved one, before the APK
    }
}
