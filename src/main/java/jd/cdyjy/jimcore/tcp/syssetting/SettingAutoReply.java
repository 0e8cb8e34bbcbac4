/*
 * Stores the shop auto-reply rules the server pushes down: the setting value is parsed into
 * AutoReplyEntities, serialized again and written to a per-pin file under the app's files
 * directory. SysSettingFactory chooses this module by the packet's name and supplies both the file
 * name and the version that goes into it.
 */
package jd.cdyjy.jimcore.tcp.syssetting;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.tcp.autoreply.AutoReplyEntities;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.down.down_get_sys_setting;

public class SettingAutoReply implements ISysSetting {

    /**
     * The value is the shop's auto-reply rules ({"firstReplyMsg":{"enable":..,"content":..},
     * "leaveReplyMsg":..}): they are kept in the signed-in pin's auto-reply file, where the
     * service and the auto-reply screen read them.
     */
    @Override
    public boolean handleAtBasePacket(BaseMessage packet) {
        boolean ret = false;
        // The cast holds because the factory only passes down_get_sys_setting packets with a
        // non-null body here.
        String val = ((down_get_sys_setting) packet).body.val;
        // Empty when no pin is signed in, in which case nothing is written and false is returned.
        String fileName = SysSettingFactory.getPinAutoReplyFile();
        if (!TextUtils.isEmpty(val) && !TextUtils.isEmpty(fileName)) {
            Writer out = null;
            try {
                // A value that fails to parse throws into the catch below and leaves ret false;
                // the file receives the re-serialized entity, not the raw text.
                AutoReplyEntities entities = JsonUtils.getInstance().fromJson(val, AutoReplyEntities.class);
                if (entities != null) {
                    // The name goes through getVersionFile with VERSION, so a reader must use the
                    // same version to find this file.
                    File file = new File(App.getAppContext().getFilesDir(),
                            JsonUtils.getVersionFile(fileName, SysSettingFactory.VERSION));
                    out = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
                    out.write(JsonUtils.getInstance().toJson(entities));
                    ret = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing flushes the writer; a failure here is ignored, so ret may already be
                // true.
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public boolean sendPacket(String val) {
        boolean ret = false;

        return ret;
    }

}
