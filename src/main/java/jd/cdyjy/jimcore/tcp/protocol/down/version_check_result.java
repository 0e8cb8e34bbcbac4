/*
 * Gson model of a version update packet. Its body gives the version number and date, a
 * quiet-update flag, an external link, a patch link, an obsolescence marker, the file size, update
 * notes and a list of feature picture links.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/** 功能：版本更新的下发包 */
public class version_check_result extends BaseMessage {
    /** 消息体 */
    @Expose
    @SerializedName("body")
    public Body body;

    public static class Body extends down_base_body {

        /**
         * 版本日期
         */
        @Expose
        @SerializedName("updateDate")
        public String updateDate;

        /**
         * 是否是静默升级
         */
        @Expose
        @SerializedName("isQuiet")
        public boolean isQuiet;

        /**
         * 外链地址
         */
        @Expose
        @SerializedName("outLink")
        public String outLink;

        /**
         * 版本号
         */
        @Expose
        @SerializedName("versionNum")
        public String versionNum;

        /**
         * 补丁更新链接
         */
        @Expose
        @SerializedName("patchUrl")
        public String patchUrl;

        /**
         * isObsolete is an int, not a boolean like isQuiet, so callers receive the raw number; it
         * is 0 when absent.
         */
        @Expose
        @SerializedName("isObsolete")
        public int isObsolete;

        /**
         * 文件大小
         */
        @Expose
        @SerializedName("fileSize")
        public String fileSize;

        /**
         * 更新内容.
         */
        @Expose
        @SerializedName("updateInfo")
        public String updateInfo;

        /**
         * featurePictures stays null when the key is missing, so check it before iterating.
         */
        @Expose
        @SerializedName("featurePictures")
        public ArrayList<String> featurePictures;


    }
}
