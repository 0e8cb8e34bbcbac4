/*
 * Gson model of a level, a ptype and two integer codes; the JSON key s_code is read into
 * resultCode, kept apart from code.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IepSetRecommendProduct {

    public static final int RESULT_LIMIT = -1;
    public static final int RESULT_NOT_PRODUCT_OWNER = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_NO_PERMISSION = -3;

    @Expose
    @SerializedName("level")
    public int level;

    @Expose
    @SerializedName("ptype")
    public String ptype;

    @Expose
    @SerializedName("code")
    public int code;

    /**
     * Filled from the s_code key, not from code; compare it with the RESULT_ constants, which
     * include -1 and -3.
     */
    @Expose
    @SerializedName("s_code")
    public int resultCode;
}
