/*
 * Module names; a setting packet's body name is matched against these strings to choose its
 * handler.
 */
package jd.cdyjy.jimcore.tcp.syssetting;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 系统设置按模块分发Key枚举
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SysSettingKeys {
    String AUTOREPLY = "jd_shop_autoreply";
    String MSG_SETTING = "msg_setting";
}
