package com.c.a.a;

import org.json.JSONObject;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the APK channel reader (the channel library is served by no registry): reads the
 * channel map that the packaging step writes into the APK Signing Block, as the id-value pair with
 * id 0x71777777 holding a JSON object.
 */
public final class d {
  private static final int CHANNEL_ID = 0x71777777;
  private static final int EOCD_SIGNATURE = 0x06054b50;
  private static final int EOCD_SIZE = 22;
  private static final String MAGIC = "APK Sig Block 42";

  /** The APK's channel map, mutable; null when it holds none or can't be read. */
  public static Map<String, String> a(File apk) {
    try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
      String json = channelJson(file.getChannel());
      if (json == null) {
        return null;
      }
      JSONObject object = new JSONObject(json);
      Map<String, String> map = new HashMap<>();
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, object.getString(key));
      }
      return map;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * The signing block ends where the central directory starts: its pairs, then its size (8 bytes,
   * counting everything after the leading size field) and the 16-byte magic.
   */
  private static String channelJson(FileChannel channel) throws IOException {
    long cdOffset = centralDirectoryOffset(channel);
    if (cdOffset < 24) {
      return null;
    }
    ByteBuffer footer = read(channel, cdOffset - 24, 24);
    byte[] magic = new byte[16];
    footer.position(8);
    footer.get(magic);
    long blockSize = footer.getLong(0);
    long pairsStart = cdOffset - blockSize;
    if (!MAGIC.equals(new String(magic, StandardCharsets.US_ASCII)) || blockSize < 24 || pairsStart < 8) {
      return null;
    }
    ByteBuffer pairs = read(channel, pairsStart, (int) (blockSize - 24));
    while (pairs.remaining() >= 12) {
      long length = pairs.getLong();
      if (length < 4 || length > pairs.remaining()) {
        return null;
      }
      int id = pairs.getInt();
      byte[] value = new byte[(int) length - 4];
      pairs.get(value);
      if (id == CHANNEL_ID) {
        return new String(value, StandardCharsets.UTF_8);
      }
    }
    return null;
  }

  /** The central directory's offset, from the End of Central Directory record (after which a comment of up to 65535 bytes may follow). */
  private static long centralDirectoryOffset(FileChannel channel) throws IOException {
    long size = channel.size();
    if (size < EOCD_SIZE) {
      return -1;
    }
    int tail = (int) Math.min(size, EOCD_SIZE + 0xFFFF);
    ByteBuffer buffer = read(channel, size - tail, tail);
    for (int pos = tail - EOCD_SIZE; pos >= 0; pos--) {
      int commentLength = buffer.getShort(pos + 20) & 0xFFFF;
      if (buffer.getInt(pos) == EOCD_SIGNATURE && pos + EOCD_SIZE + commentLength == tail) {
        return buffer.getInt(pos + 16) & 0xFFFFFFFFL;
      }
    }
    return -1;
  }

  private static ByteBuffer read(FileChannel channel, long offset, int length) throws IOException {
    ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
    while (buffer.hasRemaining()) {
      if (channel.read(buffer, offset + buffer.position()) < 0) {
        throw new EOFException();
      }
    }
    buffer.flip();
    return buffer;
  }
}
