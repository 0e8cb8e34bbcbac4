/*
 * Gson fills loginToken from the reply's loginToken key; the field stays null when the reply has
 * none.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The login token the server issued for a pin.
 */
public class IepLoginToken implements Serializable {

    @Expose
    @SerializedName("loginToken")
    public String loginToken;
}
