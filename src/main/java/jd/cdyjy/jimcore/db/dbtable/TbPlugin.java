/*
 * Describes one plugin entry in the Plugin table: id, owner pin, name, description, icon,
 * category, two sort keys, display position, preload flag, request URL, and start and config
 * arguments. String constants name the built-in local plugins, CATEGORY_* values go in categoryId,
 * and POSITION_* values go in positionId. The COLUMN interface lists the column names for queries.
 * The class holds data only and has no methods.
 */
package jd.cdyjy.jimcore.db.dbtable;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;

/**
 * 各个固定的插件定义
 *
 */
@Table(name = "Plugin")
public class TbPlugin extends TbBase {

    

    /**
     * Identifiers of the built-in local plugins. They are strings, whereas pluginId is a long
     * column, so they cannot be stored there as they are.
     */
    public static final String LOCAL_PLUGIN_JINGMAI = "jingMai";

    public static final String LOCAL_PLUGIN_CUSTOMER_INVITE_APPROVE = "customerVisit";

    public static final String LOCAL_PLUGIN_CUSTOMER_REMARK = "customerRemark";

    public static final String LOCAL_PLUGIN_ORDER_MANAGE = "orderManage";

    public static final String LOCAL_PLUGIN_RECOMMEND_PRODUCT = "recommendProduct";

    public static final String LOCAL_PLUGIN_CUSTOMER_MANAGE = "customerManage";

    public static final String LOCAL_PLUGIN_CUSTOMER_ORDER = "customerOrder";

    public static final String LOCAL_PLUGIN_WAITER_MANAGE = "waiterManage";
    public static final String LOCAL_PLUGIN_WAITER_OVERVIEW = "waiterOverview";
    public static final String LOCAL_PLUGIN_SURVEY_OVERVIEW = "surveyOverview";

    /**
     * 本地插件
     */
    public static final int CATEGORY_LOCAL_PLUGIN = 1;

    /**
     * 本地应用
     */
    public static final int CATEGORY_LOCAL_APP = 2;

    /**
     * H5插件
     */
    public static final int CATEGORY_H5_PLUGIN = 3;

    /**
     * 链接插件
     */
    public static final int CATEGORY_LINK_PLUGIN = 4;

    /**
     * 网页插件
     */
    public static final int CATEGORY_WEB_PLUGIN = 5;

    /**
     * 数据插件
     */
    public static final int CATEGORY_DATA_PLUGIN = 6;

    /**
     * 工作台入口
     */
    public static final int POSITION_WORKSPACE = 1;

    /**
     * 聊天页入口
     */
    public static final int POSITION_CHAT = 2;

    /**
     * 客户端主页
     */
    public static final int POSITION_PC = 3;

    /**
     * A long, unlike the string identifiers of local plugins above.
     */
    @Column(column = "pluginId")
    public long pluginId; // 插件id   本地插件定义字符串类型

    @Column(column = "pin")
    public String pin; // 该插件所有者

    @Column(column = "name")
    public String name; // 插件名        

    @Column(column = "description")
    public String description; // 描述

    @Column(column = "icon")
    public String icon; // 图片url

    @Column(column = "categoryId")
    public int categoryId; // 插件类型

    /**
     * Two separate sort keys are stored; the shown code does not combine them, so the reader picks
     * which one to order by.
     */
    @Column(column = "localSort")
    public int localSort; // 显示顺序   本地预留的

    @Column(column = "sort")
    public int sort; // 排序，预留     服务端可配置

    /**
     * A long; the int POSITION_* constants widen on assignment.
     */
    @Column(column = "positionId")
    public long positionId; // 出现位置

    @Column(column = "isLoad")
    public int isLoad; // 是否是预加载插件(0:不走预加载；1:走预加载)

    @Column(column = "requestUrl")
    public String requestUrl; // 插件对应的URL，预加载是加载页url，非预加载是最终页面url

    @Column(column = "startArgs")
    public String startArgs; // 启动插件的参数

    @Column(column = "configArgs")
    public String configArgs; // 隐藏

    public interface COLUMN {
        public static final String COLUMN_PLUGIN_ID = "pluginId";

        public static final String COLUMN_PIN = "pin";

        public static final String COLUMN_NAME = "name";

        public static final String COLUMN_DESCRIPTION = "description";

        public static final String COLUMN_ICON = "icon";

        public static final String COLUMN_CATEGORY_ID = "categoryId";

        public static final String COLUMN_LOCAL_SORT = "localSort";

        public static final String COLUMN_SORT = "sort";

        public static final String COLUMN_POSITION_ID = "positionId";

        public static final String COLUMN_IS_LOAD = "isLoad";

        public static final String COLUMN_REQUEST_URL = "requestUrl";

        public static final String COLUMN_START_ARGS = "startArgs";

        public static final String COLUMN_CONFIG_ARGS = "configArgs";

    }
}
