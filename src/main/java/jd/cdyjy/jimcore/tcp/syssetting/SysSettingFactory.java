/*
 * Dispatches system-setting packets to their modules: a static map ties each SysSettingKeys name
 * to an ISysSetting class, and the body's name picks the class, a new instance of which handles
 * the packet or the outgoing value. It also builds the per-pin auto-reply file name and the
 * version written into it.
 */
package jd.cdyjy.jimcore.tcp.syssetting;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.down.down_get_sys_setting;

public class SysSettingFactory {
    public static final int VERSION = 1;
    public static final int VERSION_OLD = 0;

    private static final String CACHE_AUTO_REPLY = "autoReply.json";

    /**
     * Filled only by the static block; a name not present makes both dispatch methods return
     * false. Each class needs an accessible no-argument constructor for newInstance.
     */
    public static Map<String, Class<? extends ISysSetting>> modules = new HashMap<>();

    static {
        modules.put(SysSettingKeys.AUTOREPLY, SettingAutoReply.class);
        modules.put(SysSettingKeys.MSG_SETTING, SettingMsg.class);
    }

    /**
     * For pin "abc" the result is "abc_autoReply.json"; an empty or null pin gives "", which
     * SettingAutoReply treats as no file. MyInfo.mMy must already be set.
     */
    public static String getPinAutoReplyFile() {
        String pin = MyInfo.mMy.pin;
        return TextUtils.isEmpty(pin) ? "" : pin + "_" + CACHE_AUTO_REPLY;
    }

    /**
     * 处理系统设置封包
     * @param packet 系统设置封包
     * @return 封包是否正确处理
     */
    public static boolean handleSysSettingPacket(BaseMessage packet) {
        boolean isHandle = false;
        // A null packet or any other packet type fails instanceof, giving false.
        if (packet instanceof down_get_sys_setting) {
            down_get_sys_setting.Body body = ((down_get_sys_setting)packet).body;
            if (null != body) {
                String modulesKey = body.name;
                if (!TextUtils.isEmpty(modulesKey)) {
                    Class<? extends ISysSetting> clz = modules.get(modulesKey);
                    if (null != clz) {
                        try {
                            // A fresh instance per packet, so modules keep no state between
                            // packets; reflection failures are logged and leave false.
                            ISysSetting module = clz.newInstance();
                            isHandle = module.handleAtBasePacket(packet);
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return isHandle;
    }

    /**
     * 发送设置同步封包
     * @return true：发送成功，false：发送失败
     */
    public static boolean sendSettingSyncPacket(String name, String jsonVal) {
        boolean isHandle = false;
        if (!TextUtils.isEmpty(name)) {
            Class<? extends ISysSetting> clz = modules.get(name);
            if (null != clz) {
                try {
                    ISysSetting module = clz.newInstance();
                    isHandle = module.sendPacket(jsonVal);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return isHandle;
    }
}
