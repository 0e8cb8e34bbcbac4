/*
 * Performs one HTTP POST whose connection, timeouts, headers, body and response handling come from
 * BaseHttpTask, and execute turns the outcome into an integer code. The body is taken from
 * getPostData, or from buildPostData when that returns null, then the status is read; a 200 body
 * is buffered in full and passed to handleResponse. requestStartTime and requestEndTime bracket
 * the exchange, and the finally block releases the stream, buffer and connection on every path.
 */
package com.weltetia.jdma.http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HttpPostTask extends BaseHttpTask {

    public HttpPostTask() {
    }

    public HttpPostTask(int eventType, int sourceId, int sendCount, String url, String app_code,
                        boolean isClearTask) {
        super(eventType, sourceId, sendCount, url, app_code, isClearTask);
    }

    // Returns 0 on success and 304 when not modified; after a timeout, or once a 200 response
    // has arrived, failures return 1; a status other than 200/304 is returned as is; else -1.
    @Override
    public int execute() {

        ByteArrayOutputStream postReceivedBuffer = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        // Stays -1 until a status is read, so connection or write failures other than a timeout
        // return -1.
        int code = -1;
        try {
            conn = openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setDoOutput(true);
            if (doInput) {
                conn.setDoInput(true);
            }
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setInstanceFollowRedirects(true);
            conn.setReadTimeout(readTimeout);
            HashMap<String, String> map = getRequestHeaders();

            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            //发送请求
            requestStartTime = new Date().getTime();
            // Failures here are only logged; getOutputStream below connects implicitly when no
            // connection exists, so an error then reaches the outer handlers.
            try {
                conn.connect();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (AssertionError e1) {
                e1.printStackTrace();
            }
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            String dataStr = getPostData();
            if (dataStr == null)
                dataStr = buildPostData();
            byte[] data = dataStr.getBytes();
            if (data.length != 0) {
                out.write(data);
            }

            out.flush();
            out.close();
            //接收请求
            code = conn.getResponseCode();
            if (code == 304) {
                // No body is read for 304; the finally block disconnects again.
                conn.disconnect();
                requestEndTime = new Date().getTime();
                return code;
            }
            if (code == 200) {
                // Setting 1 before the body is read makes a failure while reading or in
                // handleResponse return 1 through the catch blocks instead of 200.
                code = 1;
                is = conn.getInputStream();
                int size = 1024;
                byte[] buffer = new byte[size];
                int bytesRead;
                postReceivedBuffer = new ByteArrayOutputStream(size);
                while ((bytesRead = is.read(buffer)) != -1) {
                    postReceivedBuffer.write(buffer, 0, bytesRead);
                }
                requestEndTime = new Date().getTime();
                handleResponse(conn, postReceivedBuffer);
                return 0;
            } else {
                // The exception carries the status to the SocketException clause below, which
                // returns it unchanged, e.g. 500.
                throw new SocketException("http status is not " + HttpURLConnection.HTTP_OK + " or " + HttpURLConnection.HTTP_NOT_MODIFIED);
            }

        } catch (SocketTimeoutException exception1) {
            exception1.printStackTrace();
            return 1;
        } catch (ConnectException connExp) {
            connExp.printStackTrace();
            return code;
        } catch (SocketException socketException) {
            socketException.printStackTrace();
            return code;
        } catch (Exception e1) {
            e1.printStackTrace();
            return code;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e1) {
                }
            }
            if (postReceivedBuffer != null) {
                try {
                    postReceivedBuffer.close();
                } catch (Exception e1) {
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                } catch (AssertionError e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
