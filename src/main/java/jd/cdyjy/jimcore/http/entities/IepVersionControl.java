/*
 * Serializable Gson model of version details: number, date, notes, outside link, feature pictures,
 * patch URL and file size. The CODE_ constants name four update levels numbered 0 to 3.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class IepVersionControl implements Serializable {

    /** 需要强制更新 */
    public static final int CODE_FORCE_UPDATE = 0;
    /** 登入需要更新 */
    public static final int CODE_LOGIN_UPDATE = 1;
    /** 谨使用需要更新 */
    public static final int CODE_USE_UPDATE = 2;
    /** 无需更新 */
    public static final int CODE_NO_UPDATE = 3;

    @Expose
    @SerializedName("versionNum")
    public String versionNum;

    @Expose
    @SerializedName("updateDate")
    public String updateDate;

    @Expose
    @SerializedName("updateInfo")
    public String updateInfo;

    @Expose
    @SerializedName("outLink")
    public String outLink;

    /**
     * An int rather than a boolean, so it can hold more than two states.
     */
    @Expose
    @SerializedName("isObsolete")
    public int isObsolete;

    @Expose
    @SerializedName("quiet")
    public boolean quiet;

    @Expose
    @SerializedName("featurePictures")
    public ArrayList<String> featurePictures;

    @Expose
    @SerializedName("patchUrl")
    public String patchUrl;

    /**
     * The size is kept as the server's string, not as a number.
     */
    @Expose
    @SerializedName("fileSize")
    public String fileSize;
}
