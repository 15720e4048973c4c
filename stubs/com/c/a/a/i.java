package com.c.a.a;

import android.content.Context;

/**
 * Stand-in for the APK channel reader's path lookup (the channel library is served by no
 * registry): the path of the installed APK.
 */
public final class i {

  /** The APK path, applicationInfo.sourceDir; null when it can't be had. */
  public static String a(Context context) {
    try {
      return context.getApplicationInfo().sourceDir;
    } catch (RuntimeException e) {
      return null;
    }
  }
}
