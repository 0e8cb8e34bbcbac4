// Stand-in for the cloud file store: PUT /bucket/key (signed with the issued key pair) keeps the file in a folder; GET /bucket/key serves it back.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Uploads carry {@code Authorization: JSS <accessKey>:<base64 HmacSHA1(secretKey, "PUT\n/bucket/key")>}.
 * An existing object is not replaced (409, error code "106"). Downloads need no signature: the
 * link is the object's URL.
 */
public class FileStore {

    final File dir;
    final String accessKey = UUID.randomUUID().toString().replace("-", "");
    final String secretKey = UUID.randomUUID().toString().replace("-", "");
    volatile String host;

    FileStore(File dir) {
        this.dir = dir;
    }

    /** The signature the store expects for method on /bucket/key. */
    public static String sign(String secretKey, String method, String bucket, String key) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] sig = mac.doFinal((method + "\n/" + bucket + "/" + key).getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(sig);
    }

    HttpStubServer.Reply serve(HttpStubServer.Request r) throws IOException, GeneralSecurityException {
        String[] parts = r.path.split("/", 3);
        if (parts.length != 3 || !safe(parts[1]) || !safe(parts[2])) {
            return error(400, "100", "bad object path " + r.path);
        }
        String bucket = parts[1];
        String key = parts[2];
        File f = new File(new File(dir, bucket), key);
        if ("GET".equals(r.method)) {
            if (!f.isFile()) {
                return error(404, "104", "no such object");
            }
            return HttpStubServer.Reply.raw(200, "application/octet-stream", Files.readAllBytes(f.toPath()));
        }
        if (!"PUT".equals(r.method)) {
            return error(405, "105", "method not allowed");
        }
        String auth = r.header("Authorization");
        String expected = "JSS " + accessKey + ":" + sign(secretKey, "PUT", bucket, key);
        if (!expected.equals(auth)) {
            drain(r.stream);
            return error(403, "103", "signature does not match");
        }
        if (f.exists()) {
            drain(r.stream);
            return error(409, "106", "object already exists");
        }
        f.getParentFile().mkdirs();
        File tmp = new File(f.getParentFile(), "." + key + ".part");
        try (InputStream in = r.stream; OutputStream out = Files.newOutputStream(tmp.toPath())) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        if (!tmp.renameTo(f)) {
            tmp.delete();
            return error(500, "199", "cannot store object");
        }
        return HttpStubServer.Reply.whole(Store.obj("code", "0", "bucket", bucket, "key", key, "size", f.length()));
    }

    private static boolean safe(String name) {
        return !name.isEmpty() && !name.startsWith(".") && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    private static void drain(InputStream in) throws IOException {
        byte[] buf = new byte[8192];
        while (in.read(buf) > 0) {
            // discard
        }
    }

    private static HttpStubServer.Reply error(int status, String code, String message) {
        return HttpStubServer.Reply.raw(status, "application/json; charset=utf-8",
                Store.obj("code", code, "message", message).toString().getBytes(StandardCharsets.UTF_8));
    }
}
