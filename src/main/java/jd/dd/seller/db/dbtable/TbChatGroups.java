/*
 * Serializable row model for the chat_groups table, built on the core library's Column, Table and
 * Transient annotations and its TbBase. Fields marked JSONField map to JSON keys of the same name,
 * while mypin, the boolean settings, ver and the pinyin fields have no JSON mapping. New objects
 * default to receiving messages, showing sender names and text input, with top, earplug and
 * user-set all off.
 */
package jd.dd.seller.db.dbtable;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.dblib.annotation.Transient;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;
import jd.dd.seller.json.lowjson.JSONField;

@Table(name = "chat_groups")
public class TbChatGroups extends TbBase implements Serializable {
    @Column(column = "gid")
    @JSONField(fieldName = "gid")
    public String gid;

    @Column(column = "mypin")
    public String mypin;

    @Column(column = "name")
    @JSONField(fieldName = "name")
    public String name;

    @Column(column = "sCode")
    @JSONField(fieldName = "sCode")
    public String sCode;

    @Column(column = "created")
    @JSONField(fieldName = "created")
    public String created;

    @Column(column = "notice")
    @JSONField(fieldName = "notice")
    public String notice;

    @Column(column = "owner")
    @JSONField(fieldName = "owner")
    public String owner;

    @Column(column = "intro")
    @JSONField(fieldName = "intro")
    public String intro;

    @Column(column = "max")
    @JSONField(fieldName = "max")
    public int max;

    @Column(column = "kind")
    @JSONField(fieldName = "kind")
    public String kind;

    @Column(column = "approvalRule")
    @JSONField(fieldName = "approvalRule")
    public String approvalRule;

    /** 是否置顶 */
    @Column(column = "isTop")
    public boolean isTop = false;

    /** 是否接收消息 */
    @Column(column = "isReceiveMsg")
    public boolean isReceiveMsg = true;

    /** 是否听筒通知模式 语音播放 */
    @Column(column = "isEarplugMode")
    public boolean isEarplugMode = false;

    /** 是否用户设置过这个群的设置 */
    @Column(column = "isUserSet")
    public boolean isUserSet = false;

    /** 是否显示发送者名字 */
    @Column(column = "isShowName")
    public boolean isShowName = true;

    /** 是否文字输入模式 */
    @Column(column = "isTextInputMode")
    public boolean isTextInputMode = true;

    /**
     * This value is stored and mapped to JSON. fill does not copy it, so it keeps the target's
     * value.
     */
    @Column(column = "modifyFiled")
    @JSONField(fieldName = "modifyFiled")
    public int modifyFiled;

    /**
     * Starts at 0 for new objects, and nothing in this class changes it.
     */
    @Column(column = "ver")
    public int ver = 0;

    /** 群聊天成员数量, 不存储 */
    @Transient
    public long memberCount;

    // 名称全拼
    @Column(column = "fullPinyin")
    public String fullPinyin;
    // 名称拼音首字母
    @Column(column = "initialPinyin")
    public String initialPinyin;

    /**
     * 复制群的基本资料和拼音字段
     */
    public void fill(TbChatGroups groupMetaInfo) {
        // fill copies only the descriptive fields and the pinyin. sCode, created, modifyFiled,
        // ver, mypin, memberCount and all the per-user flags keep this object's values. A null
        // source throws NullPointerException on this first access.
        this.gid = groupMetaInfo.gid;
        this.name = groupMetaInfo.name;

        this.intro = groupMetaInfo.intro;
        this.max = groupMetaInfo.max;
        this.kind = groupMetaInfo.kind;
        this.notice = groupMetaInfo.notice;
        this.owner = groupMetaInfo.owner;
        this.approvalRule = groupMetaInfo.approvalRule;

        // Both pinyin fields are copied as they are, not rebuilt from the new name, so they stay
        // in step with name only if the source kept them so.
        this.fullPinyin = groupMetaInfo.fullPinyin;
        this.initialPinyin = groupMetaInfo.initialPinyin;
    }
}
