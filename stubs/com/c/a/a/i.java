package com.c.a.a;

import android.content.Context;

/**
 * Stand-in for the APK channel reader's path lookup (the channel library is served by no
 * registry): the path of the installed APK.
 */
public final class i {

  /** The APK path, applicationInfo.sourceDir. */
  public static String a(Context context) {
    return context.getApplicationInfo().sourceDir;
  }
}
