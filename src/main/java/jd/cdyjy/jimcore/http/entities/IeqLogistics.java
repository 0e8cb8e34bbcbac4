/*
 * Gson model of one logistics company, with helpers that derive answers from its name and its cod
 * flag.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tools.StringUtils;

//{"id":29,"name":"EMS","type":"public","sort":null,"isDefault":"Y","comments":null,"score":"0","cod":1}
public class IeqLogistics {

    @Expose
    @SerializedName("id")
    public long id;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("type")
    public String type;
    @Expose
    @SerializedName("sort")
    public String sort;
    @Expose
    @SerializedName("isDefault")
    public String isDefault;
    @Expose
    @SerializedName("comments")
    public String comments;
    @Expose
    @SerializedName("score")
    public String score;
    @Expose
    @SerializedName("cod")
    public int cod;

    //是否为京东物流
    public boolean isJDLogistics() {
        // Compares name with a fixed label through StringUtils.isStringEquals; no other field is
        // used to identify the company.
        return StringUtils.isStringEquals(name, "京东快递");
    }
    /**
     * Only a cod value of 1 counts; 0 or 2 returns false.
     */
    public boolean isSupportPayLater() {
        return cod == 1;
    }
}
