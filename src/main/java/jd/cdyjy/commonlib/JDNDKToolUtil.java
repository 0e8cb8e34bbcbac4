package jd.cdyjy.commonlib;

/**
 * Loading stlport_shared first is needed because JDToolKit links against it.
 */
public class JDNDKToolUtil {

    static {
        System.loadLibrary("stlport_shared");
        System.loadLibrary("JDToolKit");
    }

    public static native String getKey();

    /**
     * The key the chat login and the stored account are encrypted with.
     */
    public static native String getTimlineKey();
}
