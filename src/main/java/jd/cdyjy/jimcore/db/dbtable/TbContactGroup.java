/*
 * Defines the ContactGroup table row: one node in a per-account group tree, linked to its parent
 * by parentGroupId and typed as waiter or staff. New groups start with groupId and parentGroupId
 * both at the root id. Equality and hashing use groupId alone, so sets and maps treat groups with
 * the same id as one entry whatever their pin.
 */
package jd.cdyjy.jimcore.db.dbtable;

import android.support.annotation.Nullable;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;

/**
 * 联系人组
 */
@Table(name = "ContactGroup")
public class TbContactGroup extends TbBase implements Serializable {

    /**
     * 分组树 - 根节点
     */
    public static final long TOPEST_GROUP_ID = 1;

    /**
     * 客服
     */
    public static final int GROUP_TYPE_WAITER = 1;

    /**
     * 员工
     */
    public static final int GROUP_TYPE_STAFF = 2;

    /**
     * 本地缓存主键 - 指定当前属于哪个账号
     */
    @Column(column = COLUMNS.COLUMN_PIN)
    public String pin;

    /**
     * 分组节点ID
     */
    @Column(column = COLUMNS.COLUMN_GROUP_ID)
    @Nullable
    public Long groupId = TOPEST_GROUP_ID;

    /**
     * 父节点ID
     */
    @Column(column = COLUMNS.COLUMN_PARENT_GROUP_ID)
    @Nullable
    public Long parentGroupId = TOPEST_GROUP_ID;

    /**
     * 分组节点 类型
     *
     * @see #GROUP_TYPE_WAITER 客服
     * @see #GROUP_TYPE_STAFF  员工
     */
    @Column(column = COLUMNS.COLUMN_GROUP_TYPE)
    @Nullable
    public Integer groupType;

    /**
     * 分组节点 名称
     */
    @Column(column = COLUMNS.COLUMN_NAME)
    @Nullable
    public String name;

    /**
     * 分组变更版本
     */
    @Column(column = COLUMNS.COLUMN_VERSION)
    public Long version;

    /**
     * 最新的分组变更版本
     */
    @Column(column = COLUMNS.COLUMN_NEWEST_VERSION)
    public Long newestVersion;

    /**
     * Leaves groupId and parentGroupId at TOPEST_GROUP_ID until they are set.
     */
    public TbContactGroup() {
        super();
    }

    /**
     * Equality compares only groupId, so two groups with the same groupId under different pins are
     * equal. hashCode is derived from groupId to match.
     */
    @Override
    public boolean equals(Object o) {
        // Two null groupIds count as equal; non-group objects fall back to TbBase equality.
        if (o instanceof TbContactGroup) {
            Long otherGroupId = ((TbContactGroup) o).groupId;
            return otherGroupId == null ? this.groupId == null : otherGroupId.equals(this.groupId);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Null groupId hashes to 0, matching equals where two null ids are equal.
        return groupId == null ? 0 : groupId.hashCode();
    }

    @Override
    public String toString() {
        // version and newestVersion are left out of the text.
        return "TbContactGroup{" +
                "pin='" + pin + '\'' +
                ", groupId=" + groupId +
                ", parentGroupId=" + parentGroupId +
                ", groupType=" + groupType +
                ", name='" + name + '\'' +
                '}';
    }

    public interface COLUMNS {

        String COLUMN_PIN = "pin";
        String COLUMN_GROUP_ID = "groupId";
        String COLUMN_PARENT_GROUP_ID = "parentGroupId";
        /**
         * Used as it stands for the groupType column.
         */
        String COLUMN_GROUP_TYPE = "gropuType";
        String COLUMN_NAME = "name";
        String COLUMN_VERSION = "version";
        String COLUMN_NEWEST_VERSION = "newestVersion";
    }
}
