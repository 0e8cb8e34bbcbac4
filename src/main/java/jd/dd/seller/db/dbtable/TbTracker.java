package jd.dd.seller.db.dbtable;

import android.text.TextUtils;

import jd.dd.seller.db.annotation.Column;
import jd.dd.seller.db.annotation.Table;

/**
 * ip 配置
 */

@Table(name = "tracker_info")
public class TbTracker extends TbBase {

    // 本地
    public static int IP_LOCAL = 1;
    // 轮询
    public static int IP_POLLING = 2;

    /**  ip  地址 */
    @Column(column = "ip_adderss")
    public String ip_adderss ;

    /**  端口号 */
    @Column(column = "port_adderss")
    public int port_adderss ;

    /**  IP  类型 本地或轮询 */
    @Column(column = "ip_type")
    public int ip_type;

    /**
     * Returns null for a null or empty input. Input that does not split on ':' into exactly two
     * parts, such as "a:b:c" or "host", comes back whole as the ip, with defaultPort as the port.
     * The port is never checked.
     */
    public static String[] decomposeIpPort(final String ipWithPort, final String defaultPort) {
        String[] ipPort = null;
        if (!TextUtils.isEmpty(ipWithPort)) {
            ipPort = ipWithPort.split(":");
            if (ipPort == null || ipPort.length != 2) {
                ipPort = new String[]{ipWithPort, defaultPort};
            } else {
                String ip = ipPort[0];
                String port = ipPort[1];
            }
        }
        return ipPort;
    }
}
