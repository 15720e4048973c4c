/*
 * Gives ShadowMediaPlayer a duration parsed from the fetched file's mvhd box, or null when any
 * step throws.
 */
package com.obvovo.host

import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.net.URL
import java.nio.ByteBuffer

/**
 * Robolectric's MediaPlayer plays only sources it has media info for. A device learns a video's length by
 * decoding it; this reads it from the source the same way: it fetches the URL (through the JVM's proxy
 * settings, so from stubs/backend) and takes the length from the MP4 movie header box (mvhd). A source
 * that can't be fetched or has no movie header gets no info, so MediaPlayer.setDataSource fails, as on a
 * device that can't open it. TestShadows sets it for every test and the start.
 */
object DecodedMediaInfo : ShadowMediaPlayer.MediaInfoProvider {
    override fun get(source: DataSource): ShadowMediaPlayer.MediaInfo? = runCatching {
        // The URL string is read from DataSource's private dataSource field by reflection.
        val bytes = URL(ReflectionHelpers.getField<String>(source, "dataSource")).readBytes()
        val box = String(bytes, Charsets.ISO_8859_1).indexOf("mvhd")
        check(box >= 4) // a box's type follows its 4-byte size
        val header = ByteBuffer.wrap(bytes, box + 4, bytes.size - box - 4)
        val version = header.get().toInt()
        // Version 1 uses 8-byte creation and modification times; version 0 uses 4-byte ones.
        header.position(header.position() + 3 + if (version == 1) 16 else 8) // flags, creation and modification times
        val timescale = header.int.toLong()
        // A version-0 duration is an unsigned 32-bit value, hence the mask.
        val duration = if (version == 1) header.long else header.int.toLong() and 0xFFFFFFFFL
        // For example, timescale 600 and duration 3000 give 3000 * 1000 / 600 = 5000 ms. A
        // timescale of 0 throws, which yields null.
        ShadowMediaPlayer.MediaInfo((duration * 1000 / timescale).toInt(), 0)
    }.getOrNull()
}
