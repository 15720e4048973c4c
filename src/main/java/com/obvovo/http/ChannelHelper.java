/*
 * Resolves a channel name in three steps: an in-memory cache, then a value saved in preferences,
 * then a value read from a file, falling back to "main". A channel found in the file is written to
 * preferences so later launches skip the file read.
 */
package com.obvovo.http;

import android.content.Context;
import android.text.TextUtils;

import com.obvovo.utils.PreferenceHelper;

import java.io.File;
import java.util.Map;

/**
 * 渠道助手
 */

public final class ChannelHelper {

  private static final String DEFAULT_CHANNEL = "main";

  /** Channel resolved from the saved preference or the APK, cached in memory */
  private static String cachedChannel;
  /** Channel read from the APK, cached once read */
  private static String fallbackChannel;

  /**
   * The file result is memoized in fallbackChannel, including an empty result, so the file is read
   * at most once per process.
   */
  private static String getApkChannel(Context context) {
    if (fallbackChannel != null) {
      return fallbackChannel;
    }
    String apkPath = com.c.a.a.i.a(context.getApplicationContext());
    String channel = null;
    com.c.a.a.c_2 channelInfo = null;
    Map<String, String> result;
    // The string from the first call is used as a file path; the map read from that file has its
    // "channel" entry taken out, and the rest of the map is kept alongside it.
    if (!TextUtils.isEmpty(apkPath) && (result = com.c.a.a.d.a(new File(apkPath))) != null) {
      String eChannel = result.get("channel");
      result.remove("channel");
      channelInfo = new com.c.a.a.c_2(eChannel, result);
    }
    if (channelInfo != null) {
      channel = channelInfo.a;
    }
    // A missing or empty channel becomes an empty string, which resolveChannel treats as not
    // found.
    if (TextUtils.isEmpty(channel)) {
      channel = "";
    }
    fallbackChannel = channel;
    return channel;
  }

  private static void saveChannel(Context context, String channel) {
    if (context == null) {
      return;
    }
    PreferenceHelper.INSTANCE.put(context, PreferenceHelper.getChannelKey(), channel);
  }

  private static void clearChannel(Context context) {
    cachedChannel = null;
    saveChannel(context, "");
  }

  private static String loadSavedChannel(Context context) {
    if (context == null) {
      return "";
    }
    return (String) PreferenceHelper.get(context, PreferenceHelper.getChannelKey(), "");
  }

  private static String readApkChannel(Context context) {
    String apkPath = com.c.a.a.i.a(context.getApplicationContext());
    String channel = null;
    com.c.a.a.c_2 channelInfo = null;
    Map<String, String> result;
    if (!TextUtils.isEmpty(apkPath) && (result = com.c.a.a.d.a(new File(apkPath))) != null) {
      String eChannel = result.get("channel");
      result.remove("channel");
      channelInfo = new com.c.a.a.c_2(eChannel, result);
    }
    if (channelInfo != null) {
      channel = channelInfo.a;
    }
    if (TextUtils.isEmpty(channel)) {
      return "";
    }
    return channel;
  }

  public static String getChannel(Context context) {
    if (context == null) {
      return DEFAULT_CHANNEL;
    }
    return resolveChannel(context, DEFAULT_CHANNEL);
  }

  private static String resolveChannel(Context context, String defaultChannel) {
    if (context == null) {
      return DEFAULT_CHANNEL;
    }
    // An empty cache counts as no cache, so an empty saved value sends each call on to the file
    // lookup, which is itself memoized.
    if (!TextUtils.isEmpty(cachedChannel)) {
      return cachedChannel;
    }
    cachedChannel = loadSavedChannel(context);
    if (!TextUtils.isEmpty(cachedChannel)) {
      return cachedChannel;
    }
    cachedChannel = getApkChannel(context);
    if (!TextUtils.isEmpty(cachedChannel)) {
      // Only a non-empty channel from the file is persisted; when none is found the default is
      // returned but not cached, so cachedChannel stays empty.
      saveChannel(context, cachedChannel);
      return cachedChannel;
    }

    return defaultChannel;
  }
}
