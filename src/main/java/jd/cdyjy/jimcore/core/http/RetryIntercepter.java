/*
 * Hands the same request down the okhttp chain again after each IOException and rethrows the last
 * one when every attempt fails. Any response, even an error status, ends the loop at once.
 */
package jd.cdyjy.jimcore.core.http;

import java.io.IOException;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tries a request again, up to maxRetry more times, while it fails with an I/O error.
 */
public class RetryIntercepter implements Interceptor {
    private final int maxRetry;

    public RetryIntercepter(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        IOException lastError = null;
        // Attempts run from 0 to maxRetry inclusive, so maxRetry 2 gives three tries in all.
        for (int attempt = 0; attempt <= maxRetry; attempt++) {
            try {
                return chain.proceed(request);
            } catch (IOException e) {
                lastError = e;
            }
            LogUtils.d("RetryIntercepter", "retry " + (attempt + 1) + " of " + request.url());
        }
        throw lastError;
    }
}
