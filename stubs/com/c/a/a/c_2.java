package com.c.a.a;

import java.util.Map;

/**
 * Stand-in for the APK channel reader's channel holder (the channel library is served by no
 * registry): the channel and the other entries of the APK's channel map.
 */
public final class c_2 {
  /** The channel */
  public final String a;
  /** The channel map's other entries */
  public final Map<String, String> b;

  public c_2(String channel, Map<String, String> extra) {
    a = channel;
    b = extra;
  }
}
