/*
 * Serializable Gson model wrapping a body list of WInfo entries, each describing one account by
 * names, avatar, sign, level, type, status and serve limit.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class IepWaiterInfo implements Serializable {

    private static final long serialVersionUID = -1576909951261711070L;

    @Expose
    @SerializedName("body")
    public ArrayList<WInfo> body;

    /**
     * Each key maps onto the field of the same name. brandName is declared int, so a non-numeric
     * value under that key fails to parse.
     */
    public static class WInfo implements Serializable {

        @Expose
        @SerializedName("brandName")
        public int brandName;

        @Expose
        @SerializedName("supName")
        public String supName;

        /**
         * The id is a string here, unlike the long id in IepWaiter.
         */
        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("max")
        public int max;

        @Expose
        @SerializedName("status")
        public int status;

        @Expose
        @SerializedName("venderName")
        public String venderName;

        @Expose
        @SerializedName("level")
        public String level;

        @Expose
        @SerializedName("nickname")
        public String nickname;

        @Expose
        @SerializedName("avatar")
        public String avatar;

        @Expose
        @SerializedName("sign")
        public String sign;

        @Expose
        @SerializedName("type")
        public int type;

        @Expose
        @SerializedName("sn")
        public int sn;
    }
}
