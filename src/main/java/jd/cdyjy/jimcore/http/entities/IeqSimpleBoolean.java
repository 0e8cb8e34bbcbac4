/*
 * Same shape as IeqSimple, but code is boolean, so Gson expects true or false under that key.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 通过Boolean类型解析code
 */
public class IeqSimpleBoolean {
    @Expose
    @SerializedName("code")
    public boolean code;
    @Expose
    @SerializedName("msg")
    public String msg;
}
