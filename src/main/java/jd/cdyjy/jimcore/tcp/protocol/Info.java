/*
 * User profile record mapped both to JSON keys and, through @Column, to database columns of a
 * TbBase table. app_pin has a column but no JSON key, so it is never read from the wire. The two
 * fill methods derive it locally, from a chat message or from a contact, together with app and
 * pin.
 */
package jd.cdyjy.jimcore.tcp.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;

/**
 * 说明：info结构
 *
 *
 */
public class Info extends TbBase implements Serializable
{

    /** PIN */
    @Expose
    @SerializedName("pin")
    @Column(column = "pin")
    public String  pin;
    /** app+pin */
    @Column(column = "apppin")
    public String  app_pin;
    @Expose
    @SerializedName("app")
    @Column(column = "app")
    public String  app;
    /** 昵称 */
    @Expose
    @SerializedName("nickname")
    @Column(column = "nickname")
    public String  nickname;
    /** 头像 */
    @Expose
    @SerializedName("avatar")
    @Column(column = "avatar")
    public String  avatar;
    /** 性别 */
    @Expose
    @SerializedName("sex")
    @Column(column = "sex")
    public String  sex;
    /** 国家 */
    @Expose
    @SerializedName("country")
    @Column(column = "country")
    public String  country;
    /** 省份 */
    @Expose
    @SerializedName("province")
    @Column(column = "province")
    public String  province;

    /** 用户签名 */
    @Expose
    @SerializedName("signature")
    @Column(column = "signature")
    public String  signature;

    /** 用户等级 */
    @Expose
    @SerializedName("grade")
    @Column(column = "grade")
    public String   grade;
    @Expose
    @SerializedName("ddpin")
    @Column(column = "ddpin")
    public String   ddpin;

    /**
     * Copies only the identity fields; the pin is taken from the message's to2 field. Nickname,
     * avatar and the other profile fields keep their current values.
     */
    public void fillSelfByChat(TbChatMessages message)
    {
        this.app_pin = message.app_pin;
        this.app = message.app;
        this.pin = message.to2;
    }

    /**
     * Unlike fillSelfByChat, the app here is always the local client app for the current core
     * mode, not a value from the source.
     */
    public void fillSelfbyContact(TbContactUser user)
    {
        this.app = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
        // Must run after app is assigned on the previous line, because formatAppPin reads the new
        // app value.
        this.app_pin = CoreCommonUtils.formatAppPin(user.userId, app);
        this.pin = user.userId;
        this.nickname = user.nickname;
        this.avatar = user.avatar;
    }
}
