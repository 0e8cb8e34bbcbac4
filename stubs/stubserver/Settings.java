// Stand-in servers' settings: a value is read from a system property, then an environment variable, then a default.
package stubserver;

public final class Settings {

    private Settings() {
    }

    public static String get(String property, String env, String def) {
        String v = System.getProperty(property);
        if (v == null || v.isEmpty()) {
            v = env == null ? null : System.getenv(env);
        }
        return v == null || v.isEmpty() ? def : v;
    }

    public static int getInt(String property, String env, int def) {
        return Integer.parseInt(get(property, env, String.valueOf(def)));
    }
}
