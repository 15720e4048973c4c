/*
 * Turns OkHttp callbacks into main-thread calls that carry the raw response bytes. OkHttp results
 * arrive in onFailure or onResponse, which read the status, headers and body. They then post
 * either a SuccessRunnable or a failure runnable to the shared MainThreadExecutor, so subclasses
 * get handleSuccess or handleFailure on the main looper. A cancelled call produces neither
 * callback.
 */
package com.obvovo.http;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 通用回调
 */
public abstract class BinaryCallback implements Callback {

  /**
   * The default charset to use when building strings. (UTF-8)
   */
  public static final String CHARSET = "UTF-8";
  protected static final int BUFFER_SIZE = 4096;
  /**
   * Shared by every callback here and by TypedCallback, so all results queue on one main-thread
   * Handler in the order they were posted.
   */
  public static final MainThreadExecutor executor = new MainThreadExecutor();

  @Override
  public void onFailure(@NonNull Call call, @NonNull IOException error) {
    if (call.isCanceled()) {
      return;
    }

    // Transport errors carry no HTTP status, so they are reported as code 404 with no headers and
    // an empty body.
    dispatchFailure(404, new Header[0], new byte[0], error);
  }

  private static Header[] parseHeaders(Response response) {
    Header[] headers = new Header[response.headers().size()];
    int index = 0;
    for (String key : response.headers().names()) {
      headers[index] = new Header(key, response.headers().get(key));
      index++;
    }
    return headers;
  }

  @NonNull
  private static byte[] readBody(Response response) throws IOException {
    // A HEAD reply has no body to read, so it yields an empty array, the same as a missing body.
    if (response.request().method().equals("HEAD") || response.body() == null) {
      return new byte[0];
    } else {
      return response.body().bytes();
    }
  }

  @Override
  public final void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
    if (call.isCanceled()) {
      response.close();
      return;
    }

    // Codes outside 200 to 299 close the response unread and report failure with an empty body; a
    // 500 reply, for example, reaches handleFailure with no bytes.
    if (!response.isSuccessful()) {
      response.close();
      dispatchFailure(response.code(), parseHeaders(response), new byte[0],
          new RuntimeException("Unexpected code " + response.code()));
      return;
    }

    try {
      dispatchResponse(response.code(), parseHeaders(response), readBody(response));
    } catch (Exception e) {
      // If reading the body throws, failure is reported with the original status, so a 200 whose
      // body stream breaks still ends in handleFailure.
      dispatchFailure(response.code(), parseHeaders(response), new byte[0], e);
    }
  }

  /**
   * Always called on the main thread
   *
   * @param code Http status code, 200 ~ 299
   * @param body Raw response body
   */
  public abstract void handleSuccess(int code, final byte[] body);

  /**
   * Always called on the main thread
   *
   * @param body response body passed to the failure dispatch
   */
  public abstract void handleFailure(byte[] body);

  public final void dispatchFailure(@NonNull final int statusCode,
      @NonNull final Header[] headers, @NonNull final byte[] body,
      @NonNull final Throwable error) {
    executor.execute(new Runnable() {
      @Override
      public final void run() {
        handleFailure(body);
      }
    });
  }

  private void dispatchResponse(@NonNull final int code, @NonNull final Header[] headers,
      @NonNull final byte[] body) {
    executor.execute(new SuccessRunnable(BinaryCallback.this, code, headers, body));
  }

  protected static final class MainThreadExecutor implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void execute(@NonNull Runnable action) {
      // Posting rather than running inline means the action runs later on the main thread, even
      // when execute is called from the main thread.
      handler.post(action);
    }
  }
}
