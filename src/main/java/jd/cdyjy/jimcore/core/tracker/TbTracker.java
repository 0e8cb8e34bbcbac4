/*
 * Describes one server endpoint as a row of tracker_info; host, address, port and ssl also carry
 * Gson names for JSON. A static helper splits an "ip:port" string into its two parts.
 */
package jd.cdyjy.jimcore.core.tracker;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;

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

    /** 主机名 */
    @Expose
    @SerializedName("host")
    @Column(column = "host")
    public String host;

    /** 解析好的地址，非空时代替主机名连接 */
    @Expose
    @SerializedName("address")
    @Column(column = "address")
    public String address;

    /** 端口号 */
    @Expose
    @SerializedName("port")
    @Column(column = "port")
    public int port;

    /** 1: TLS */
    @Expose
    @SerializedName("ssl")
    @Column(column = "ssl")
    public int ssl;

    @Override
    public String toString() {
        // Only the Gson-named fields appear here; ip_adderss, port_adderss and ip_type are left
        // out.
        return "TbTracker{host=" + host + ", address=" + address + ", port=" + port + ", ssl=" + ssl + "}";
    }

    public static String[] decomposeIpPort(final String ipWithPort, final String defaultPort) {
        String[] ipPort = null;
        if (!TextUtils.isEmpty(ipWithPort)) {
            ipPort = ipWithPort.split(":");
            if (ipPort == null || ipPort.length != 2) {
                // String.split drops trailing empty strings, so "host:" splits to one piece and
                // ends up here as ["host:", defaultPort].
                ipPort = new String[]{ipWithPort, defaultPort};
            } else {
                String ip = ipPort[0];
                String port = ipPort[1];
            }
        }
        return ipPort;
    }
}
