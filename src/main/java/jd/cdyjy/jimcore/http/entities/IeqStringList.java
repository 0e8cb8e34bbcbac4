/*
 * Extends IeqSimple with a list of strings read from the result key.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import jd.cdyjy.jimcore.tools.CollectionUtils;

/**
 * 返回String类型
 */

public class IeqStringList extends IeqSimple{


    @Expose
    @SerializedName("result")
    public List<String> result;

    /**
     * Counts result through CollectionUtils.size; result is null when the response leaves the key
     * out.
     */
    public int size() {
        return CollectionUtils.size(result);
    }
}
