// Stand-in for the chat and HTTP servers' databases: the accounts, settings, messages and API data they share, kept as one JSON document.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * The seed comes from the data file (stubs/stubserver/data.json); when a state folder is given,
 * every change is written to state/store.json and read back on the next start. All access goes
 * through synchronized methods on this object.
 */
public class Store {

    public static final String DEFAULT_DATA = "stubs/stubserver/data.json";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final JsonObject root;
    private final File stateFile;
    private final File filesDir;
    private long nextMid;

    public Store(File dataFile, File stateDir) throws IOException {
        File seed = dataFile;
        if (stateDir != null) {
            stateDir.mkdirs();
            stateFile = new File(stateDir, "store.json");
            filesDir = new File(stateDir, "files");
            if (stateFile.isFile()) {
                seed = stateFile;
            }
        } else {
            stateFile = null;
            filesDir = Files.createTempDirectory("stubserver-files").toFile();
        }
        filesDir.mkdirs();
        try (Reader r = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(r).getAsJsonObject();
        }
        long max = 1000;
        for (JsonElement e : array("messages")) {
            max = Math.max(max, e.getAsJsonObject().get("mid").getAsLong());
        }
        nextMid = max + 1;
    }

    public static File defaultDataFile() {
        String p = Settings.get("stubserver.data", "STUBSERVER_DATA", DEFAULT_DATA);
        return new File(p);
    }

    public File filesDir() {
        return filesDir;
    }

    /** The named top-level array, created empty when missing. */
    public synchronized JsonArray array(String name) {
        JsonElement e = root.get(name);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            root.add(name, e);
        }
        return e.getAsJsonArray();
    }

    /** The named top-level object, created empty when missing. */
    public synchronized JsonObject object(String name) {
        JsonElement e = root.get(name);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            root.add(name, e);
        }
        return e.getAsJsonObject();
    }

    /** The first element of an array whose field equals value (case-insensitive), or null. */
    public synchronized JsonObject find(String arrayName, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : array(arrayName)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && value.equalsIgnoreCase(o.get(field).getAsString())) {
                return o;
            }
        }
        return null;
    }

    public JsonObject staff(String pin) {
        return find("staff", "pin", pin);
    }

    public JsonObject customer(String pin) {
        return find("customers", "pin", pin);
    }

    /** A staff member or a customer; a staff member also by the phone number, as sign-in takes it. */
    public JsonObject account(String pin) {
        JsonObject a = staff(pin);
        if (a == null) {
            a = customer(pin);
        }
        return a != null ? a : find("staff", "phone", pin);
    }

    /** A sign-in session (aid) issued to pin. */
    public synchronized String issueAid(String pin) {
        String aid = UUID.randomUUID().toString().replace("-", "");
        object("sessions").addProperty(aid, pin.toLowerCase());
        save();
        return aid;
    }

    /** The pin an aid was issued to, or null. */
    public synchronized String pinOfAid(String aid) {
        if (aid == null) {
            return null;
        }
        JsonElement e = object("sessions").get(aid);
        return e == null ? null : e.getAsString();
    }

    public synchronized long nextMid() {
        return nextMid++;
    }

    /** Writes the document to the state folder (no-op without one). */
    public synchronized void save() {
        if (stateFile == null) {
            return;
        }
        try {
            File tmp = new File(stateFile.getPath() + ".tmp");
            try (Writer w = Files.newBufferedWriter(tmp.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(root, w);
            }
            Files.move(tmp.toPath(), stateFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            System.err.println("stubserver: cannot write " + stateFile + ": " + e);
        }
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String str(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) {
                continue;
            }
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else if (v instanceof Map) {
                o.add((String) kv[i], GSON.toJsonTree(v));
            } else {
                o.addProperty((String) kv[i], v.toString());
            }
        }
        return o;
    }
}
