/*
 * Gson model of the common response envelope, which accepts either of two key names for the code
 * and the message and any of four for the payload.
 */
package jd.cdyjy.jimcore.core.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IepBase implements Serializable {
    /**
     * Stays -1 when neither key is present; TBaseProtocol.responseSuccess requires a code of 1.
     */
    @SerializedName(value = "code", alternate = {"returnCode"})
    @Expose
    public int code = -1;
    @SerializedName(value = "msg", alternate = {"returnDescription"})
    @Expose
    public String msg;

    /**
     * 请求成功后的数据，各个接口定制独有的参数键
     *
     * 写成Object类型，在TBaseProtocol的parse方法里解析出各自的数据
     */

    // 数据键可能是body，也可能是data、result或list
    @SerializedName(value = "body", alternate = {"data", "result", "list"})
    @Expose
    public Object body;

}
