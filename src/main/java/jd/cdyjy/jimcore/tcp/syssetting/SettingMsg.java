/*
 * Applies the do-not-disturb hours the server pushes down: the dndTime object of the setting value
 * is copied into the stored TbMySetting, which is then saved, and into MyInfo.mConfig when that
 * in-memory copy exists.
 */
package jd.cdyjy.jimcore.tcp.syssetting;

import android.text.TextUtils;

import org.json.JSONObject;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbMySetting;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.down.down_get_sys_setting;

public class SettingMsg implements ISysSetting {

    /**
     * The value is {"dndTime":{"enable":..,"start":"HH:mm","end":"HH:mm"}} (as
     * ActivityUninterceptSetting sends it): the do-not-disturb hours go to my settings.
     */
    @Override
    public boolean handleAtBasePacket(BaseMessage packet) {
        boolean ret = false;
        String val = ((down_get_sys_setting) packet).body.val;
        if (!TextUtils.isEmpty(val)) {
            try {
                // optJSONObject gives null when dndTime is missing or not an object, so false is
                // returned; text that is not JSON throws JSONException into the catch.
                JSONObject dndTime = new JSONObject(val).optJSONObject("dndTime");
                if (dndTime != null) {
                    // Read, modify, save: fields the packet leaves out keep their stored values.
                    TbMySetting setting = DbHelper.getMySetting();
                    fill(setting, dndTime);
                    DbHelper.saveMySetting(setting);
                    // the settings in use, when loaded, take the hours too
                    if (MyInfo.mConfig != null) {
                        fill(MyInfo.mConfig, dndTime);
                    }
                    ret = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Each field falls back to its current value, so {"enable":true} turns the flag on and leaves
     * start and end as they were.
     */
    private static void fill(TbMySetting setting, JSONObject dndTime) {
        setting.uninterceptTimeEnable = dndTime.optBoolean("enable", setting.uninterceptTimeEnable);
        setting.uninterceptStartTime = dndTime.optString("start", setting.uninterceptStartTime);
        setting.uninterceptEndTime = dndTime.optString("end", setting.uninterceptEndTime);
    }

    @Override
    public boolean sendPacket(String val) {
        boolean ret = false;

        return ret;
    }
}
