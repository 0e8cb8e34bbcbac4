/*
 * Gson fills sn and expireSecs; expireSecs counts seconds, so a millisecond timer must multiply by
 * 1000, and it stays 0 when the key is missing.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A sent SMS code: the session id to verify it with and how many seconds it stays valid.
 */
public class IepSendSmsVerifyCode implements Serializable {

    @Expose
    @SerializedName("sn")
    public String sn;

    @Expose
    @SerializedName("expireSecs")
    public int expireSecs;
}
