/*
 * Serializable Gson model of phrase groups for one pin and appid. Each Group holds a list of Sp
 * entries, each with a phrase id, an order and content.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 获取话术列表
 * {pin: 21, appid: 21, groups: [{groupid: 21, groupName: 22, sps: [{phaseid: 22, order: 11, content: "xxxx"}]}]}
 */
public class IeqAllPhases implements Serializable {
    //商家id
    @Expose
    @SerializedName("pin")
    public String pin;

    @Expose
    @SerializedName("groups")
    public List<Group> groups;

    @Expose
    @SerializedName("appid")
    public String appid;

    public static class Group implements Serializable {

        @Expose
        @SerializedName("sps")
        public List<Sp> sps;

        @Expose
        @SerializedName("groupid")
        public int groupid;

        @Expose

        @SerializedName("groupName")
        public String groupName;

        //是否展开
        public boolean isExpandGroup;

    }

    public static class Sp implements Serializable {
        @Expose
        @SerializedName("phaseid")
        public int phaseid;
        /**
         * The entry's position in its group as sent by the server; nothing here sorts the list.
         */
        @Expose
        @SerializedName("order")
        public int order;
        @Expose
        @SerializedName("content")
        public String content;
    }
}
