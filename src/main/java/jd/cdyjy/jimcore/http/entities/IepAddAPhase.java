/*
 * Gson fills both ints from the reply's phaseid and order keys; a key missing from the reply
 * leaves its field at 0.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The phrase the quick-reply server added: its id and its place in the group.
 */
public class IepAddAPhase implements Serializable {

    @Expose
    @SerializedName("phaseid")
    public int phaseid;

    @Expose
    @SerializedName("order")
    public int order;
}
