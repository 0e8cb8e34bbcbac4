package jd.dd.waiter;

/**
 * Custom permission names declared for the seller application id.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission to receive remote notifications 
     */
    public static final String C2D_MESSAGE = "jd.dd.seller.permission.C2D_MESSAGE";
    /**
     * Permission guarding the app's own push message broadcasts.
     */
    public static final String MESSAGE = "jd.dd.seller.push.permission.MESSAGE";
    /**
     * Permission to use xiaomi push service
     */
    public static final String MIPUSH_RECEIVE = "jd.dd.seller.permission.MIPUSH_RECEIVE";
  }
}
