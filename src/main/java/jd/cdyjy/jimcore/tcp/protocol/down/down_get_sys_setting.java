/*
 * Gson-mapped system setting reply; its body gives one setting as a name with its value.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 获取系统设置
 */
public class down_get_sys_setting extends BaseMessage
{
    @Expose
    @SerializedName("body")
    public Body body;

    public static class Body extends down_base_body
    {

        /**
         * The value stays a string whatever the setting's type.
         */
        @Expose
        @SerializedName("val")
        public String val;

        @Expose
        @SerializedName("name")
        public String name;

    }
}
