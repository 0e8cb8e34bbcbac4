/*
 * Gson-mapped user info reply: its body holds the pin, a nested Profile and personal fields,
 * several under names that differ from their JSON keys. Numeric keys land in int or long fields
 * and keep 0 when absent.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 获取用户信息
 */
public class down_get_user_info extends BaseMessage
{
    @Expose
    @SerializedName("body")
    public Body body;

    public static class Body extends down_base_body
    {
        @Expose
        @SerializedName("pin")
        public String pin;
        
        @Expose
        @SerializedName("profile")
        public Profile profile;
        
        @Expose
        @SerializedName("career")
        public String career;
        
        @Expose
        @SerializedName("birthday")
        public String birthday;
        
        /**
         * JSON key realname fills name.
         */
        @Expose
        @SerializedName("realname")
        public String name;
        
        @Expose
        @SerializedName("address")
        public String address;
        
        /**
         * Region keys country, province and city fill ints with a Code suffix, while district
         * stays a string.
         */
        @Expose
        @SerializedName("country")
        public int countryCode;
        
        @Expose
        @SerializedName("province")
        public int provinceCode;
        
        @Expose
        @SerializedName("city")
        public int cityCode;
        
        @Expose
        @SerializedName("district")
        public String district;
        
        @Expose
        @SerializedName("email")
        public String email;
        
        @Expose
        @SerializedName("verified")
        public String verified;
        
        @Expose
        @SerializedName("mobile")
        public String mobile;
        
        /**
         * Int, 0 when missing.
         */
        @Expose
        @SerializedName("sex")
        public int sex;
        
        @Expose
        @SerializedName("specialty")
        public String specialty;
        
        @Expose
        @SerializedName("openid")
        public String openid;
        
        /**
         * Read as a long, not a string.
         */
        @Expose
        @SerializedName("idNo")
        public long idNo;
        
        
        /**
         * Non-static inner class of Body holding display settings; JSON key lang fills language.
         */
        public class Profile implements Serializable
        {
          @Expose
          @SerializedName("avatar")
          public String avatar;
          
          @Expose
          @SerializedName("approvalRule")
          public String approvalRule;
          
          @Expose
          @SerializedName("nickname")
          public String nickname;
          
          @Expose
          @SerializedName("lang")
          public String language;
          
          @Expose
          @SerializedName("signature")
          public String signature;
          
          @Expose
          @SerializedName("avatarPreference")
          public String avatarPreference;
          
          @Expose
          @SerializedName("visibility")
          public String visibility;
          
          /**
           * Defaults to false when the key is absent.
           */
          @Expose
          @SerializedName("blockOutOffMsg")
          public boolean blockOutOffMsg;
        }
    }
    
}
