/*
 * Serializable Gson model with one field: the token read from the verification response.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 验证结果
 */

public class IepVerifySmsCode implements Serializable {


    @Expose
    @SerializedName("token")
    public String token;
}
