/*
 * Streams a successful HTTP response body into a target file while computing its MD5 and reporting
 * fractional progress, then checks the hash against an expected value. Bytes flow from the
 * response source through a buffer, ProgressSink and HashingSink into the file. Results and
 * progress are posted to the main thread through TypedCallback's dispatch methods.
 */
package com.obvovo.http;

import android.text.TextUtils;

import okio.BufferedSink;
import okio.Buffer;
import okio.ForwardingSink;
import okio.HashingSink;
import okio.Okio;
import okio.Sink;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class FileDownloadCallback extends TypedCallback<File> {

  /** download file done,but md5 is not same */
  public static final int WRONG_MD5_CODE = 600;
  protected File targetFile;
  /**
   * Compared as-is with okio's lowercase hex digest, so an expected value written with uppercase
   * letters never matches.
   */
  protected String expectedMd5;

  private FileDownloadCallback(File targetFile) {
    this.targetFile = targetFile;
  }

  /**
   * @param targetFile file write to
   * @param md5 expected md5 of the file, empty to skip the check
   */
  public FileDownloadCallback(File targetFile, String md5) {
    this.targetFile = targetFile;
    expectedMd5 = md5;
  }

  @Override
  public final void onResponse(Call call, Response response) throws IOException {
    // A cancelled call closes the response and reports nothing, not even onError.
    if (call.isCanceled()) {
      response.close();
      return;
    }

    if (response == null) {
      notifyFailure(404, new IOException("empty response"));
      return;
    }

    if (!response.isSuccessful()) {
      response.close();
      notifyFailure(response.code(), new IOException("unexpected response code"));
      return;
    }

    // An IOException while writing, such as a dropped connection or a full disk, fails with code 404.
    HashingSink hashingSink = HashingSink.md5(Okio.sink(targetFile));
    ProgressSink progressSink = new ProgressSink(hashingSink, new ProgressSink.ProgressListener() {
      @Override
      public final void onProgress(long bytesRead, long contentLength) {
        // Progress is bytes written over Content-Length. For example, 2048 of 8192 gives 0.25.
        // Without a Content-Length (-1) no progress is reported.
        if (contentLength > 0) {
          dispatchProgress((float) bytesRead / contentLength);
        }
      }
    }, response.body().contentLength());

    // Closing the buffered sink flushes every byte through the hashing sink into the file before
    // the digest is read below; after an IOException the partly written file stays on disk.
    try (Response r = response; BufferedSink bufferedSink = Okio.buffer(progressSink)) {
      bufferedSink.writeAll(r.body().source());
    } catch (IOException e) {
      notifyFailure(404, e);
      return;
    }


    String responseMd5 = hashingSink.hash().hex();
    if (TextUtils.isEmpty(expectedMd5)) {
      dispatchSuccess(targetFile);
      return;
    }

    // On a mismatch the written file is deleted and failure code 600 is posted, so callers never
    // receive a file that failed the check.
    if (responseMd5.equals(expectedMd5)) {
      dispatchSuccess(targetFile);
    } else {
      //noinspection ResultOfMethodCallIgnored
      targetFile.delete();
      notifyFailure(WRONG_MD5_CODE, new IOException("wrong md5"));
    }
  }

  protected static final class ProgressSink extends ForwardingSink {

    private ProgressListener listener;
    private long totalBytes;
    private long bytesWritten;

    public ProgressSink(Sink sink, ProgressListener listener, long totalBytes) {
      super(sink);
      this.listener = listener;
      this.totalBytes = totalBytes;
      bytesWritten = 0L;
    }

    @Override
    public final void write(Buffer source, long byteCount) throws IOException {
      super.write(source, byteCount);
      bytesWritten += byteCount;
      // Called after every forwarded chunk, so a large download posts many progress runnables to
      // the main thread; bytesWritten reaches totalBytes only when the last chunk is written.
      listener.onProgress(bytesWritten, totalBytes);
    }

    public interface ProgressListener {
      void onProgress(long bytesRead, long contentLength);
    }
  }
}
