package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply of the image upload: the path of the stored image.
 */
public class IepBitmapUpload implements Serializable {

    @Expose
    @SerializedName("path")
    public String path;
}
