// Stand-in for the cloud file store SDK's REST client: PUTs the file to http://<jssHost>/<bucket>/<key>, signed with the credentials.
package com.jd.jss.sdk.service.impl.rest.httpclient;

import com.jd.jss.sdk.exceptions.ServiceException;
import com.jd.jss.sdk.security.JCSCredentials;
import com.jd.jss.sdk.service.JCSService;
import com.jd.jss.sdk.service.OnFileUploadListener;
import com.jd.jss.sdk.service.config.ConfigManager;
import com.jd.jss.sdk.service.model.StorageObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The signature is {@code Authorization: JSS <accessKey>:<base64 HmacSHA1(secretKey, "PUT\n/bucket/key")>}.
 * An error reply becomes a ServiceException carrying the store's code ("106": the object exists).
 */
public class JCSRestService implements JCSService {

    private final JCSCredentials credentials;

    public JCSRestService(JCSCredentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public Object putObject(String bucketName, StorageObject object) throws ServiceException {
        String key = object.getName();
        OnFileUploadListener listener = object.getOnFileUploadListener();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url(bucketName, key)).openConnection();
            int timeout = ConfigManager.getInstance().getTimeout();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(object.getContentLength());
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("Authorization", "JSS " + credentials.getAccessKey() + ":" + sign("PUT", bucketName, key));
            long sent = 0;
            try (InputStream in = Files.newInputStream(object.getFile().toPath()); OutputStream out = conn.getOutputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (object.isCancelFileUploadFlag()) {
                        if (listener != null) {
                            listener.onStop();
                        }
                        conn.disconnect();
                        throw new ServiceException("upload cancelled", "cancelled", null);
                    }
                    out.write(buf, 0, n);
                    sent += n;
                    if (listener != null) {
                        listener.onProgress(sent);
                    }
                }
            }
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                String json = read(conn.getErrorStream());
                String code = String.valueOf(status);
                int at = json == null ? -1 : json.indexOf("\"code\":\"");
                if (at >= 0) {
                    code = json.substring(at + 8, json.indexOf('"', at + 8));
                }
                throw new ServiceException("upload failed: HTTP " + status, code, json);
            }
            return read(conn.getInputStream());
        } catch (IOException e) {
            throw new ServiceException(e.toString(), null, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public String createOutLink(String bucketName, String objectKey, int expires) {
        return url(bucketName, objectKey);
    }

    private static String url(String bucket, String key) {
        try {
            return "http://" + ConfigManager.getInstance().getHost() + "/" + bucket + "/"
                    + URLEncoder.encode(key, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String sign(String method, String bucket, String key) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(credentials.getSecretKey().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] sig = mac.doFinal((method + "\n/" + bucket + "/" + key).getBytes(StandardCharsets.UTF_8));
            return java.util.Base64.getEncoder().encodeToString(sig);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = i.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
