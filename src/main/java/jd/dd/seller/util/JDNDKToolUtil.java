package jd.dd.seller.util;

/**
 * Loading stlport_shared first is needed because JDToolKit links against it.
 */
public class JDNDKToolUtil {

    static {
        System.loadLibrary("stlport_shared");
        System.loadLibrary("JDToolKit");
    }

    public static native String getKey();
}
