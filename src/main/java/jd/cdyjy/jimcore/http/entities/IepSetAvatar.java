package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response body for setting an avatar; Gson fills avatar from the JSON key of the same name.
 */
public class IepSetAvatar {

    @Expose
    @SerializedName("avatar")
    public String avatar;
}
