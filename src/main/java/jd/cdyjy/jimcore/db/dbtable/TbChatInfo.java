/*
 * Entity for the "chatinfo" table. Its first five fields carry both the Gson Expose and
 * SerializedName annotations and Column, so the same object can be parsed from JSON and stored as
 * a row under identical names. The later fields have only Column, so a Gson instance that honors
 * Expose neither reads nor writes them.
 */
package jd.cdyjy.jimcore.db.dbtable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;

/**
 * 消息表
 */
@Table(name = "chatinfo") // 表名
public class TbChatInfo extends TbBase implements Serializable
{
    @Expose
    @SerializedName("pid")
    @Column(column = "pid")
    public String pid;

    @Expose
    @SerializedName("wname")
    @Column(column = "wname")
    public String wname;

    @Expose
    @SerializedName("imgurl")
    @Column(column = "imgurl")
    public String imgurl;

    @Expose
    @SerializedName("price")
    @Column(column = "price")
    public String price;

    @Expose
    @SerializedName("orderId")
    @Column(column = "orderId")
    public String orderId;

    /**
     * mypin, datetime, msgId and app_pin are not exposed to Gson, so they must be set in code
     * before the row is saved.
     */
    @Column(column = "mypin")
    public String mypin;

    @Column(column = "datetime")
    public String datetime;

    @Column(column = "msgId")
    public String msgId;

    @Column(column = "app_pin")
    public String app_pin;

    public TbChatInfo()
    {

    }
}
