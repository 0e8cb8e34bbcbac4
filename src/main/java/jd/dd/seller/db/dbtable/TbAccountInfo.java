/*
 * Serializable row model for the account table, holding an account's user id, type, level, group,
 * display details, status and PC-online flag. Type and level are plain ints, read against the
 * TYPE_ and LEVEL_ constants here. Column names are defined once in COLUMNS, and the annotations
 * and any query code share that one spelling.
 */
package jd.dd.seller.db.dbtable;

import java.io.Serializable;

import jd.dd.seller.db.annotation.Column;
import jd.dd.seller.db.annotation.Table;

/**
 * 京东、第三方 账号信息
 */
@Table(name = "account")
public class TbAccountInfo extends TbBase implements Serializable {
    private static final long serialVersionUID = -8692910407703733993L;

    /**
     * Codes for the type field: 1 is POP, 2 is non-POP and 7 is JD. No other values are named
     * here.
     */
    public static final int TYPE_POP = 1;
    public static final int TYPE_NOT_POP = 2;
    public static final int TYPE_JD = 7;

    /** 组长账号 */
    public static final int LEVEL_LEADER = 2;
    /** 主账号 */
    public static final int LEVEL_MAIN_ACCOUNT = 1;
    /** 一级客服 */
    public static final int LEVEL_FIRST_CLASS_WAITER = 11;
    /** 二级客服 */
    public static final int LEVEL_SECOND_CLASS_WAITER = 12;

    public interface COLUMNS {
        String USER_ID = "userId";
        String TYPE = "type";
        String LEVEL = "level";
        String AVATAR = "avatar";
        String NICKNAME = "nickname";
        String GROUP_ID = "groupId";
        String GROUP_NAME = "groupName";
        String BRAND_NAME = "brandName";
        String VENDER_NAME = "venderName";
        String SIGNATURE = "signature";
        String SUPPLIER_NAME = "supplierName";
        String STATUS = "status";
        String IS_PC_ONLINE = "isPCOnline";
    }

    @Column(column = COLUMNS.USER_ID)
    public String userId;
    @Column(column = COLUMNS.TYPE)
    public int type;
    @Column(column = COLUMNS.LEVEL)
    public int level;
    @Column(column = COLUMNS.AVATAR)
    public String avatar;
    @Column(column = COLUMNS.NICKNAME)
    public String nickname;
    @Column(column = COLUMNS.GROUP_ID)
    public long groupId;
    @Column(column = COLUMNS.GROUP_NAME)
    public String groupName;
    @Column(column = COLUMNS.BRAND_NAME)
    public String brandName;
    @Column(column = COLUMNS.VENDER_NAME)
    public String venderName;
    @Column(column = COLUMNS.SIGNATURE)
    public String signature;
    @Column(column = COLUMNS.SUPPLIER_NAME)
    public String supplierName;
    @Column(column = COLUMNS.STATUS)
    public int status;
    @Column(column = COLUMNS.IS_PC_ONLINE)
    public boolean isPCOnline;
}
