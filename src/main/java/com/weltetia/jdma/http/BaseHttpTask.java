/*
 * Holds the state of one upload: target url, event type, source id, record count, and whether the
 * caller's queue may be cleared on success. execute is left to a subclass. This class supplies the
 * connection, default headers, the caller-set body or a form body built from its own fields, and
 * storage of the decoded response for getResponse.
 */
package com.weltetia.jdma.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * One upload of analytics records: where it goes, what it carries and what came back. The
 * connection is opened with the JVM's default proxy selection.
 */
public abstract class BaseHttpTask {
    public int eventType;
    public int sourceId;
    public int sendCount;
    public String url;
    public String app_code;
    public boolean isClearTask;

    /**
     * Both timeouts are in milliseconds, so 15000 is 15 seconds.
     */
    protected int connectTimeout = 15000;
    protected int readTimeout = 15000;
    protected boolean doInput = true;
    protected long requestStartTime;
    protected long requestEndTime;

    private String postData;
    private String response;

    /**
     * With this constructor url stays null until it is assigned, and until then openConnection
     * throws MalformedURLException.
     */
    public BaseHttpTask() {
    }

    public BaseHttpTask(int eventType, int sourceId, int sendCount, String url, String app_code,
                        boolean isClearTask) {
        this.eventType = eventType;
        this.sourceId = sourceId;
        this.sendCount = sendCount;
        this.url = url;
        this.app_code = app_code;
        this.isClearTask = isClearTask;
    }

    /**
     * Runs the request; 0 means the server took the records.
     */
    public abstract int execute();

    protected HttpURLConnection openConnection() throws IOException {
        // Only creates the connection object; no traffic happens until it connects or its streams
        // are used. A url that is not http or https fails the cast with ClassCastException.
        return (HttpURLConnection) new URL(url).openConnection();
    }

    protected HashMap<String, String> getRequestHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        // Asks the server to close the connection after the response, so no socket is kept alive
        // between uploads.
        headers.put("Connection", "close");
        return headers;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    /**
     * The body set by the caller, or null when none was set.
     */
    protected String getPostData() {
        return postData;
    }

    /**
     * The body sent when the caller set none: the task's own fields as a form.
     */
    protected String buildPostData() {
        try {
            // For example, app_code "a b", eventType 1, sourceId 4 and sendCount 3 give
            // "app_code=a+b&event_type=1&source_id=4&send_count=3". A null app_code sends an empty
            // value.
            return "app_code=" + URLEncoder.encode(app_code == null ? "" : app_code, "UTF-8")
                    + "&event_type=" + eventType + "&source_id=" + sourceId
                    + "&send_count=" + sendCount;
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so the empty body is returned only if encode itself
            // rejects the charset name.
            return "";
        }
    }

    protected void handleResponse(HttpURLConnection conn, ByteArrayOutputStream body) {
        try {
            // The whole body is decoded as UTF-8, and the connection argument is not read here.
            response = body.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            response = body.toString();
        }
    }

    public String getResponse() {
        return response;
    }
}
