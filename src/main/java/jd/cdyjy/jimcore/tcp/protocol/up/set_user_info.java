/*
 * Outgoing set_user_info message that sends user data: a Body of personal fields plus a nested
 * Profile of display settings. The constructor passes a fixed server string and the current server
 * time to BaseMessage and stores the caller's Body. No toJson override is present, so the
 * inherited one is used.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.ipc_global.ServerTime;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class set_user_info extends BaseMessage {
    /**
     * Most fields use boxed types, so any of them can stay null; with Gson's default settings null
     * fields are left out of the output, so a message carries only the fields that were set.
     */
    public static class Body implements Serializable {

        public static class Profile implements Serializable {
            @SuppressWarnings("com.google.gson.FieldTypeAdapters")
            @Expose
            @SerializedName("nickname")
            public String nickname;

            @Expose
            @SerializedName("avatar")
            public String avatar;

            @Expose
            @SerializedName("avatarPreference")
            public String avatarPreference;

            @Expose
            @SerializedName("visibility")
            public String visibility;

            @Expose
            @SerializedName("signature")
            public String signature;

            @Expose
            @SerializedName("approvalRule")
            public String approvalRule;

            @Expose
            @SerializedName("blockOutOffMsg")
            public Boolean blockOutOffMsg;
        }

        @Expose
        @SerializedName("openid")
        public String openid;

        /**
         * Several fields are renamed on the wire: name is sent as realname, and countryCode,
         * provinceCode and cityCode as country, province and city.
         */
        @Expose
        @SerializedName("realname")
        public String name;

        @Expose
        @SerializedName("idNo")
        public Integer idNo;

        @Expose
        @SerializedName("sex")
        public Integer sex;

        @Expose
        @SerializedName("birthday")
        public String birthday;

        @Expose
        @SerializedName("career")
        public String career;

        @Expose
        @SerializedName("specialty")
        public String specialty;

        @Expose
        @SerializedName("email")
        public String email;

        @Expose
        @SerializedName("address")
        public String address;

        @Expose
        @SerializedName("country")
        public Integer countryCode;

        @Expose
        @SerializedName("province")
        public Integer provinceCode;

        @Expose
        @SerializedName("city")
        public Integer cityCode;

        /**
         * district is a String, while the province and city codes above are Integer.
         */
        @Expose
        @SerializedName("district")
        public String district;

        @Expose
        @SerializedName("profile")
        public Profile profile;
    }

    public set_user_info() {
    }

    public set_user_info(String msgid, String sender, String sendTime, Body body) {
        super(msgid, sender, 0, null, sendTime, "chat-server.example", null, "set_user_info", ServerTime.getServerTime());
        this.body = body;
    }

    @Expose
    @SerializedName("body")
    public Body body;
}
