package jd.cdyjy.jimcore.core.dblib.entity;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;

/**
 * DES:记录网络数据的数据库
 */
@Table(name = "traffic_info")
public class TbTraffic extends TbBase {
    /**  用户的标识*/
    @Column(column = "uid")
    public String uid;

    /**  网络类型*/
    @Column(column = "netType")
    public int netType;

    /**  该记录的时间*/
    @Column(column = "recordTime")
    public String recordTime;
    
    /**  时间戳，保存该数据的时间戳可以用来查找数据*/
    @Column(column = "timestamp")
    public long timeStamp;

    /**  上行流量*/
    @Column(column = "upFlow")
    public long upFlow;

    /**  下行流量*/
    @Column(column = "downFlow")
    public   long downFlow;

    /**  总流量*/
    @Column(column = "traffic")
    public  long traffic;



}
