/*
 * Gson model wrapping a body list of status entries, each with a PC online flag and current versus
 * maximum serve counts.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class IepStatus {

    @Expose
    @SerializedName("body")
    public ArrayList<Status> body;

    /**
     * Serializable, unlike the wrapper, so single entries can be stored or passed on their own.
     */
    public static class Status implements Serializable{

        /**
         * 状态
         */
        @Expose
        @SerializedName("status")
        public int status;

        /**
         * 京东 Pin
         */
        @Expose
        @SerializedName("pin")
        public String pin;

        @Expose
        @SerializedName("pcIn")
        public boolean isPCOnline;

        @Expose
        @SerializedName("sn")
        public int currentServeCount;

        /**
         * Upper bound that pairs with currentServeCount.
         */
        @Expose
        @SerializedName("max")
        public int maxServeCount;
    }
}
