package jd.dd.waiter.ui.notification;

/**
 * <p>
 * 通知页面
 * </p>
 */
public interface DDNotifyPage {
  /**
   * 异常处理中心
   */
  public static final int CONTROLPLATFORM = -1;
  /**
   * 聊天列表
   */
  public static final int CHAT = 0;
  /**
   * 工作台
   */
  public static final int MSGCENTER_ORDER = 1;
  /**
   * 工作台
   */
  public static final int MSGCENTER_SERVICE = 2;
  /**
   * 工作台
   */
  public static final int MSGCENTER_OTHER = 3;
}
