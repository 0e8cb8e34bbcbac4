/*
 * Gson copies the reply's path key into the field; it stays null when the reply carries no path.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of the chat image upload: the address the uploaded picture is served from.
 */
public class IepBitmapUpload implements Serializable {

    @Expose
    @SerializedName("path")
    public String path;
}
