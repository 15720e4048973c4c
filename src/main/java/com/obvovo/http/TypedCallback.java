/*
 * Base for callbacks that deliver a typed result. Subclasses call notifyFailure, dispatchSuccess
 * or dispatchProgress, and each of these posts the matching onError, onSuccess or onProgress to
 * the shared main-thread executor.
 */
package com.obvovo.http;

import androidx.annotation.UiThread;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class TypedCallback<T> implements Callback {
  protected BinaryCallback.MainThreadExecutor callbackExecutor = BinaryCallback.executor;

  /**
   * onError will be called on main thread when failed
   *
   * @param call http call object
   */
  @Override
  public final void onFailure(Call call, IOException e) {
    if (call.isCanceled()) {
      return;
    }
    // Cancelled calls are dropped; other transport errors are reported as code 404, as
    // BinaryCallback does.
    notifyFailure(404, e);
  }

  protected final void notifyFailure(final int code, final Throwable throwable) {
    callbackExecutor.execute(new Runnable() {
      @Override
      public final void run() {
        onError();
      }
    });
  }

  @UiThread
  public abstract void onError();

  protected final void dispatchSuccess(final T data) {
    callbackExecutor.execute(new Runnable() {
      @Override
      public final void run() {
        onSuccess(data);
      }
    });
  }

  protected final void dispatchProgress(final float progress) {
    callbackExecutor.execute(new Runnable() {
      @Override
      public final void run() {
        onProgress(progress);
      }
    });
  }

  /**
   * Does nothing by default, so only subclasses that override it see progress.
   */
  public void onProgress(float progress) {

  }

  /** 回调方式成功后处理 */
  public abstract void onSuccess(T data);
}
