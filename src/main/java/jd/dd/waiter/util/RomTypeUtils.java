/*
 * Picks a ROMType by checking the manufacturer string for substrings in a fixed order. Each type
 * names its own guide page among the app's assets.
 */
package jd.dd.waiter.util;

import android.os.Build;

import java.util.Locale;

/**
 * Which maker's system the phone runs, for the guide on keeping the app alive.
 */
public class RomTypeUtils {

    public enum ROMType {
        MIUI("miui"),
        EMUI("emui"),
        Flyme("flyme"),
        ColorOS("coloros"),
        FuntouchOS("funtouchos"),
        Other("other");

        /**
         * Lower-case key used only to build the guide page name. Example: Flyme gives
         * guide/flyme.html.
         */
        private final String mName;

        ROMType(String name) {
            mName = name;
        }

        /** The guide page for this system, shipped in the app's assets. */
        public String getGuideUrl() {
            return "file:///android_asset/guide/" + mName + ".html";
        }
    }

    public static ROMType getRomType() {
        // Lower-cased with a fixed locale so the match does not depend on the user's language.
        // Example: "HUAWEI" becomes "huawei" and maps to EMUI.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        if (maker.contains("xiaomi")) {
            return ROMType.MIUI;
        }
        if (maker.contains("huawei") || maker.contains("honor")) {
            return ROMType.EMUI;
        }
        if (maker.contains("meizu")) {
            return ROMType.Flyme;
        }
        if (maker.contains("oppo")) {
            return ROMType.ColorOS;
        }
        if (maker.contains("vivo")) {
            return ROMType.FuntouchOS;
        }
        // Any maker not listed, and an empty manufacturer, get Other and its page other.html.
        return ROMType.Other;
    }
}
