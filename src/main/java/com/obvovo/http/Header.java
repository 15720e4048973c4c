/*
 * Holds one HTTP header name and value as a Pair; the private getters turn a null or empty name or
 * value into an empty string.
 */
package com.obvovo.http;

import android.text.TextUtils;
import android.util.Pair;

/**
 * Http headers
 */
public final class Header {

  private Pair<String, String> pair;

  public Header(String key, String value) {
    pair = new Pair<String, String>(key, value);
  }

  private String getName() {
    if (!TextUtils.isEmpty(pair.first)) {
      return pair.first;
    } else {
      return "";
    }
  }

  private String getValue() {
    if (!TextUtils.isEmpty(pair.second)) {
      return pair.second;
    } else {
      return "";
    }
  }
}
