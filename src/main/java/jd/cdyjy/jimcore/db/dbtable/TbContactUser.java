/*
 * Defines the ContactUser table row: one contact cached for the account in mypin, placed in the
 * group tree through parentGroupId. The fill methods copy profile data from a protocol Info or a
 * search result, always stamping mypin with the current login pin and lowercasing the contact pin
 * into userId. fillInfoBySelf goes the other way, rebuilding an Info from the stored row.
 */
package jd.cdyjy.jimcore.db.dbtable;

import android.support.annotation.Nullable;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.tcp.protocol.Info;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;

/**
 * 联系人
 */
@Table(name = "ContactUser")
public class TbContactUser extends TbBase implements Serializable {

    /**
     * 分组树 - 根节点
     */
    public static final long TOPEST_GROUP_ID = 1;

    /**
     * 本地缓存主键 - 指定当前属于哪个账号
     */
    @Column(column = COLUMNS.COLUMN_PIN)
    public String mypin;

    /**
     * 用户头像地址
     */
    @Column(column = COLUMNS.COLUMN_AVATAR)
    @Nullable
    public String avatar;

    /**
     * 用户ID
     */
    @Column(column = COLUMNS.COLUMN_USER_ID)
    public String userId;

    /**
     * 用户显示状态
     */
    @Column(column = COLUMNS.COLUMN_STATUS)
    public Integer status = 0;

    /**
     * 用户昵称
     */
    @Column(column = COLUMNS.COLUMN_NICK_NAME)
    @Nullable
    public String nickname;

    /**
     * 父节点ID
     */
    @Column(column = COLUMNS.COLUMN_PARENT_GROUP_ID)
    @Nullable
    public Long parentGroupId;

    /**
     * Stored under the column name in COLUMN_SIGNATURE.
     */
    @Column(column = COLUMNS.COLUMN_SIGNATURE)
    public String signature;

    @Override
    public String toString() {
        // signature is left out of the text.
        return "TbContactUser{" +
                "mypin='" + mypin + '\'' +
                ", avatar='" + avatar + '\'' +
                ", userId='" + userId + '\'' +
                ", status=" + status +
                ", nickname='" + nickname + '\'' +
                ", parentGroupId=" + parentGroupId +
                '}';
    }

    /**
     * Copies profile fields from info and resets status to 0; info.pin must be non-null since it
     * is lowercased.
     */
    public void fillUserByInfo(Info info) {
        this.mypin = MyInfo.mMy.pin;
        this.userId = info.pin.toLowerCase();
        this.nickname = info.nickname;
        this.avatar = info.avatar;
        this.signature = info.signature;
        this.status = 0;
    }

    /**
     * Same as fillUserByInfo but keeps the current status.
     */
    public void fillUserByInfoWithOutStatus(Info info) {
        this.mypin = MyInfo.mMy.pin;
        this.userId = info.pin.toLowerCase();
        this.nickname = info.nickname;
        this.avatar = info.avatar;
        this.signature = info.signature;
    }

    /**
     * Fills from explicit search values with the given status; signature is not touched.
     */
    public void fillUserByEntitySearch(String pin, String nickname, String avatar, int status) {
        this.mypin = MyInfo.mMy.pin;
        this.userId = pin.toLowerCase();
        this.nickname = nickname;
        this.avatar = avatar;
        this.status = status;
    }


    /**
     * Builds an Info from this row; the app is this client's own app constant, and app_pin is
     * formatted from userId and that app.
     */
    public Info fillInfoBySelf() {
        Info info = new Info();
        info.app = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
        info.app_pin = CoreCommonUtils.formatAppPin(userId, info.app);
        info.pin = userId;
        info.avatar = avatar;
        info.nickname = nickname;
        return info;
    }


    public interface COLUMNS {

        /**
         * @see #mypin
         */
        String COLUMN_PIN = "pin";

        /**
         * @see #avatar
         */
        String COLUMN_AVATAR = "icon";

        /**
         * @see #userId
         */
        String COLUMN_USER_ID = "userId";

        /**
         * @see #status
         */
        String COLUMN_STATUS = "status";

        /**
         * @see #nickname
         */
        String COLUMN_NICK_NAME = "nickname";

        /**
         * @see #parentGroupId
         */
        String COLUMN_PARENT_GROUP_ID = "parentGroupId";

        /**
         * @see #signature
         */
        String COLUMN_SIGNATURE = "signature";
    }

}
