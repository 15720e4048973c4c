package com.obvovo.http;

/**
 * An implementation of {@link BinaryCallback}, automatically encode a raw
 * response as a string, and {@link StringCallback#handleFailure(byte[])} as handled as well.
 */
public abstract class StringCallback extends BinaryCallback {

  /**
   * Runs on the main thread and decodes the body as UTF-8 before onTextResponse.
   */
  @Override
  public final void handleSuccess(int code, byte[] data) {
    onTextResponse(code, decodeText(data, CHARSET));
  }

  /**
   * The body is dropped; subclasses only get onError.
   */
  @Override
  public final void handleFailure(byte[] data) {
    onError();
  }

  /**
   * Any decoding error yields "". One leading BOM is removed, so bytes EF BB BF 7B 7D decode to
   * "{}".
   */
  private static String decodeText(@org.jetbrains.annotations.NotNull byte[] response, String charset) {
    try {
      String text = new String(response, charset);
      // Strip a leading BOM
      if (text.startsWith(Character.toString((char) 0xFEFF))) {
        text = text.substring(1);
      }
      return text;
    } catch (Throwable e) {
      return "";
    }
  }

  /** Always be called on the UI thread */
  public abstract void onError();

  /**
   * Always be called on the UI thread
   *
   * @param data Decoded response data
   */
  public abstract void onTextResponse(int code, String data);
}
