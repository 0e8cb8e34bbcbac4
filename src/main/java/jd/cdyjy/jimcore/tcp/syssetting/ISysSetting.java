package jd.cdyjy.jimcore.tcp.syssetting;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 本地系统设置封包接口
 */
public interface ISysSetting {

    /**
     * 处理系统服务设置下行封包
     * @param packet 设置封包
     * @return 如果封包正确处理返回true，否则false
     */
    boolean handleAtBasePacket(BaseMessage packet);

    /**
     * 发送本地系统服务设置同步封包
     * @param val 待同步的设置值(某些设置可能为空，由具体设置模块进行处理)
     * @return 如果封包发送成功返回true，否则false
     */
    boolean sendPacket(String val);
}
