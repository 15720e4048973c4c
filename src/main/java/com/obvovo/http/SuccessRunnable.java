/*
 * Carries one successful response to the main thread and, when run, calls the callback's
 * handleSuccess with the stored status code and body.
 */
package com.obvovo.http;

final class SuccessRunnable implements Runnable {
  final BinaryCallback callback;
  final int code;
  final Header[] headers;
  final byte[] body;

  SuccessRunnable(BinaryCallback callback, int code, Header[] headers, byte[] body) {
    this.callback = callback;
    this.code = code;
    this.headers = headers;
    this.body = body;
  }

  @Override
  public final void run() {
    callback.handleSuccess(code, body);
  }
}
