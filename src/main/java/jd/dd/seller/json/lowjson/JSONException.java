/*
 * Runtime exception, so callers need not declare it; the two-argument form keeps the underlying
 * cause.
 */
package jd.dd.seller.json.lowjson;

/**
 * Unchecked error of the bean mapper: a class it cannot build or fill.
 */
public class JSONException extends RuntimeException {

    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
