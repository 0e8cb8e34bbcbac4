/*
 * Gson maps imgUrl to imageUrl; the field stays null when the product carries no image key.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A product inside an order list entry; only its image is shown.
 */
public class IepOrderProduct {

    @Expose
    @SerializedName("imgUrl")
    public String imageUrl;
}
