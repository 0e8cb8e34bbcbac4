package jd.cdyjy.jimcore.tcp.syssetting;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class SettingAutoReply implements ISysSetting {

    @Override
    public boolean handleAtBasePacket(BaseMessage packet) {
        boolean ret = false;
        return ret;
    }

    @Override
    public boolean sendPacket(String val) {
        boolean ret = false;

        return ret;
    }

}
