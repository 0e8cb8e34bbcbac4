/*
 * Wraps OkHttp for transfers that report progress. For downloads, a client's network interceptor
 * swaps each response body for ProgressResponseBody, which counts bytes as the caller reads them.
 * For uploads, the request body is wrapped in ProgressRequestBody, which counts bytes as OkHttp
 * writes them. saveDownLoadFile copies a finished response into the file cache folder, reports
 * exactly one outcome and always closes the response.
 */
package jd.dd.waiter.downloadutils.download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jd.dd.waiter.downloadutils.upload.IProgressRequestListener;
import jd.dd.waiter.util.FileUtils;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * OkHttp glue of the upload and download utilities: clients, progress-reporting bodies and
 * saving a downloaded body into the file cache folder.
 */
public class DownLoadHelper {

  /**
   * Plain client with no progress hooks, built once per helper.
   */
  private OkHttpClient mClient;

  public DownLoadHelper() {
    mClient = new OkHttpClient();
  }

  public OkHttpClient getClient() {
    return mClient;
  }

  /**
   * A client whose responses report their read progress to the listener.
   */
  public static OkHttpClient addProgressResponseListener(final IProgressResponseListener listener) {
    // Builds a new client on every call, so each listener gets its own client. Network
    // interceptors see the body as it comes off the wire; OkHttp does not run them for cached
    // responses.
    return new OkHttpClient.Builder().addNetworkInterceptor(new Interceptor() {
      @Override
      public Response intercept(Chain chain) throws IOException {
        Response original = chain.proceed(chain.request());
        // Only the body is replaced; status and headers stay those of the original response.
        return original.newBuilder().body(new ProgressResponseBody(original.body(), listener)).build();
      }
    }).build();
  }

  /**
   * Wraps a request body so that writing it reports progress to the listener.
   */
  public RequestBody addProgressRequestListener(RequestBody body, IProgressRequestListener listener) {
    return new ProgressRequestBody(body, listener);
  }

  public MultipartBody.Part createFormData(String name, String fileName, RequestBody body) {
    return MultipartBody.Part.createFormData(name, fileName, body);
  }

  public String getFileName(String filepath) {
    return FileUtils.getFileName(filepath);
  }

  /**
   * The last path segment of the url, without its query.
   */
  public String getDownLoadFileName(String url) {
    if (TextUtils.isEmpty(url)) {
      // With no url, the current time in milliseconds becomes the name.
      return String.valueOf(System.currentTimeMillis());
    }
    String path = url;
    // Example: "a/b.pdf?x=1" is cut to "a/b.pdf" before the name is taken, so the query never
    // reaches the file name.
    int query = path.indexOf('?');
    if (query >= 0) {
      path = path.substring(0, query);
    }
    String name = FileUtils.getFileName(path);
    // When FileUtils returns no name, the time is used as well.
    return TextUtils.isEmpty(name) ? String.valueOf(System.currentTimeMillis()) : name;
  }

  /**
   * Writes the response body to the file cache folder and ends the download with onComplete
   * (the saved file's path) or onFailure.
   */
  public void saveDownLoadFile(String msgId, String url, String fileName, Response response,
                               IProgressResponseListener listener) {
    // A failed status or a missing body ends at once with "HTTP " plus the code, for example "HTTP
    // 404". The response is closed here because the finally below is not reached.
    if (!response.isSuccessful() || response.body() == null) {
      listener.onFailure(msgId, "HTTP " + response.code());
      response.close();
      return;
    }
    // FileOutputStream truncates, so an existing file with the same name is overwritten.
    File file = new File(FileUtils.getFileCacheDir(), fileName);
    InputStream in = null;
    FileOutputStream out = null;
    try {
      in = response.body().byteStream();
      out = new FileOutputStream(file);
      // Copies up to 8192 bytes per read. When the response came through the progress client, each
      // read also reports progress.
      byte[] buffer = new byte[8192];
      int len;
      while ((len = in.read(buffer)) != -1) {
        out.write(buffer, 0, len);
      }
      out.flush();
      // onComplete runs after the flush but before the streams close in finally.
      listener.onComplete(msgId, file.getAbsolutePath());
    } catch (IOException e) {
      // The partly written file is removed so no truncated download remains; e.getMessage may be
      // null.
      file.delete();
      listener.onFailure(msgId, e.getMessage());
    } finally {
      try {
        if (out != null) out.close();
        if (in != null) in.close();
      } catch (IOException ignored) {
      }
      // Closing the response releases its connection on every path through the try.
      response.close();
    }
  }

  /**
   * Response body that reports the running total of bytes read, with done set on the read that
   * reaches the end of the stream.
   */
  private static class ProgressResponseBody extends ResponseBody {
    private final ResponseBody              mBody;
    private final IProgressResponseListener mListener;
    private BufferedSource                  mSource;

    ProgressResponseBody(ResponseBody body, IProgressResponseListener listener) {
      mBody = body;
      mListener = listener;
    }

    @Override
    public MediaType contentType() {
      return mBody.contentType();
    }

    @Override
    public long contentLength() {
      return mBody.contentLength();
    }

    @Override
    public BufferedSource source() {
      // Built once and reused, so every reader shares one stream and one byte count.
      if (mSource == null) {
        mSource = Okio.buffer(source(mBody.source()));
      }
      return mSource;
    }

    private Source source(Source source) {
      return new ForwardingSource(source) {
        long totalBytesRead = 0L;

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
          long bytesRead = super.read(sink, byteCount);
          // -1 marks the end of the stream and adds nothing. Example: reads of 8192 and 100 and
          // then -1 report 8192, 8292 and 8292, with done true only on the last.
          totalBytesRead += bytesRead != -1 ? bytesRead : 0;
          if (mListener != null) {
            mListener.onResponseProgress(totalBytesRead, mBody.contentLength(), bytesRead == -1);
          }
          return bytesRead;
        }
      };
    }
  }

  /**
   * Request body that counts bytes as OkHttp writes them, passing type and length straight
   * through.
   */
  private static class ProgressRequestBody extends RequestBody {
    private final RequestBody              mBody;
    private final IProgressRequestListener mListener;

    ProgressRequestBody(RequestBody body, IProgressRequestListener listener) {
      mBody = body;
      mListener = listener;
    }

    @Override
    public MediaType contentType() {
      return mBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
      return mBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
      // The length is read once, before writing. done is true only when the written total equals
      // it exactly, so an unknown length (-1) never reports done.
      final long length = contentLength();
      // The counting sink sits under a fresh buffer, so every chunk the inner body writes passes
      // through write.
      BufferedSink buffered = Okio.buffer(new ForwardingSink(sink) {
        long bytesWritten = 0L;

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
          super.write(source, byteCount);
          // Example: a length of 1000 written as 600 and then 400 reports 600 (not done), then
          // 1000 (done).
          bytesWritten += byteCount;
          if (mListener != null) {
            mListener.onRequestProgress(bytesWritten, length, bytesWritten == length);
          }
        }
      });
      mBody.writeTo(buffered);
      // The flush pushes the last buffered bytes through the counting sink, so the final progress
      // report, with done, arrives before writeTo returns.
      buffered.flush();
    }
  }
}
