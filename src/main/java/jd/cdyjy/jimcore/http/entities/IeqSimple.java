/*
 * Gson model of an integer code and a message; IeqStringList extends it to add a result list.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 通用请求返回数据
 */

public class IeqSimple {

    @Expose
    @SerializedName("code")
    public int code;

    @Expose
    @SerializedName("msg")
    public String msg;
}
