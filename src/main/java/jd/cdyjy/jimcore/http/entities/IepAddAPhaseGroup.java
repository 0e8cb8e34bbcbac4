/*
 * Gson maps the reply's groupid key onto the one int field, which stays 0 when the key is absent.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The group the quick-reply server added: its id.
 */
public class IepAddAPhaseGroup implements Serializable {

    @Expose
    @SerializedName("groupid")
    public int groupid;
}
