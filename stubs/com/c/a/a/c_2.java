package com.c.a.a;

import java.util.Map;

/**
 * Stand-in for the APK channel reader's channel holder (the channel library is served by no
 * registry): the channel of the APK's channel map. No caller reads the map's other entries.
 */
public final class c_2 {
  /** The channel */
  public final String a;

  public c_2(String channel, Map<String, String> extra) {
    a = channel;
  }
}
