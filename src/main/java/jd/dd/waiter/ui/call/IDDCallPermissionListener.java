package jd.dd.waiter.ui.call;

/**
 * Callback for the result of a call-permission check.
 */
public interface IDDCallPermissionListener {
    /**
     * on Permission Error
     * @param msg msg
     */
    void onPermissionError(String msg);

    /**
     * @param target target
     * @param telPermission telphone permission
     * @param voipPermission voip permission
     */
    void onPermissionGranted(String target, boolean telPermission, boolean voipPermission);
}
