/*
 * Persists a user's account profile in the "account" table through per-field Column annotations,
 * and the whole object can also be Java-serialized. fillInfoByAccount turns the stored identity
 * into a protocol Info object, choosing the client app key from TcpConstant by the current core
 * mode. The LEVEL_* constants give the meanings of level values, and the TYPE_* constants list the
 * user type codes. COLUMNS keeps every column string in one place, and the annotations read from
 * it. mallId starts at -1 rather than the 0 default of the other long columns, so an unfilled mall
 * id stays distinguishable.
 */
package jd.cdyjy.jimcore.db.dbtable;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.tcp.protocol.Info;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;

@Table(name = "account")
public class TbAccountInfo extends TbBase implements Serializable
{

    /**
     * A fixed serialVersionUID keeps already-serialized instances readable after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = -8692910407703733993L;

    /**
     * 众聊验证全局ID
     */
    @Column(column = COLUMNS.USER_ID)
    public String userId;

    /**
     * 用户所属商城ID
     */
    @Column(column = COLUMNS.MALL_ID)
    public long mallId = -1;

    /**
     * 用户所属商城类型
     */
    @Column(column = COLUMNS.MALL_TYPE)
    public int mallType;

    /**
     * 用户所属商城Name
     */
    @Column(column = COLUMNS.MALL_NAME)
    public String mallName;


    /**
     * 用户所属分组ID
     */
    @Column(column = COLUMNS.GROUP_ID)
    public long groupId;

    /**
     * 用户所属分组名称
     */
    @Column(column = COLUMNS.GROUP_NAME)
    public String groupName;

    /**
     * 用户昵称
     */
    @Column(column = COLUMNS.NICKNAME)
    public String nickname;

    /**
     * 用户签名
     */
    @Column(column = COLUMNS.SIGNATURE)
    public String signature;

    /**
     * 用户头像地址
     */
    @Column(column = COLUMNS.AVATAR)
    public String avatar;


    /**
     * 用户状态
     */
    @Column(column = COLUMNS.STATUS)
    public int status;


    /**
     * PC端是否在线
     */
    @Column(column = COLUMNS.IS_PC_ONLINE)
    public boolean isPCOnline;


    /**
     * 品牌名称
     */
    @Column(column = COLUMNS.BRAND_NAME)
    public String brandName;

    /**
     * 供应商名称
     */
    @Column(column = COLUMNS.SUPPLIER_NAME)
    public String supplierName;


    /**
     * 身份证
     */
    @Column(column = COLUMNS.ID_NO)
    public long idNo;

    /**
     * 住址
     */
    @Column(column = COLUMNS.ADDRESS)
    public long address;
    /**
     * 职业
     */
    @Column(column = COLUMNS.CAREER)
    public long career;

    /**
     * 专业能力
     */
    @Column(column = COLUMNS.SPECIALTY)
    public long specialty;

    /**
     * 实名制认证信息
     */
    @Column(column = COLUMNS.VERIFIED)
    public long verified;


    /**
     * Builds a new Info on each call and copies only the user id as pin, plus the nickname and
     * avatar. All other Info fields keep their defaults, and the account is not modified.
     */
    public Info fillInfoByAccount() {
        Info info = new Info();
        info.pin = this.userId;
        // KEY_CLIENT_APP is indexed by CORE_MODE, so the app key follows whichever mode the core
        // runs in. It must be assigned before app_pin is built from it.
        info.app = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
        // app_pin is derived from userId and the chosen app key through formatAppPin rather than
        // taken from a stored column. A null userId is passed through as is.
        info.app_pin = CoreCommonUtils.formatAppPin(this.userId, info.app);
        info.nickname = this.nickname;
        info.avatar = this.avatar;
        return info;
    }


    /**
     * 用户账户等级：主账户
     */
    public final static int LEVEL_MAIN_ACCOUNT = 1;
    /**
     * 用户账户等级：班长
     */
    public final static int LEVEL_LEADER = 2;

    /**
     * 用户账户等级：客服
     */
    public final static int LEVEL_WAITER = 11;

    /**
     * 用户所属类型：京东
     */
    public final static int TYPE_JD = 11;
    /**
     * 用户所属类型：pop
     */
    public final static int TYPE_POP = 22;
    /**
     * 用户所属类型：品牌
     */
    public final static int TYPE_BRAND = 33;


    /**
     * 用户账户等级，取值见 LEVEL_* 常量
     */
    @Column(column = COLUMNS.LEVEL)
    public int level;

    /**
     * These strings are the database column names used by the Column annotations above. Changing
     * one changes the column its field is stored in and read from.
     */
    public interface COLUMNS
    {
        String GROUP_ID = "groupId";
        String GROUP_NAME = "groupName";
        String USER_ID = "userId";
        String AVATAR = "avatar";
        String NICKNAME = "nickname";
        String SIGNATURE = "signature";
        String STATUS = "status";
        String IS_PC_ONLINE = "isPCOnline";
        String BRAND_NAME = "brandName";
        String SUPPLIER_NAME = "supplierName";
        String ID_NO = "idNo";
        String ADDRESS = "address";
        String CAREER = "career";
        String SPECIALTY = "specialty";
        String VERIFIED = "verified";
        String MALL_ID = "mallId";
        String MALL_NAME = "mallName";
        String MALL_TYPE = "mallType";
        String LEVEL = "level";
    }

}
