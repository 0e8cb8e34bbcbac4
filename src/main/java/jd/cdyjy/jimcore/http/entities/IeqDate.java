/*
 * Gson model of a time range whose begin and end are kept as unparsed strings.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 起始时间
 */
public class IeqDate {
    @Expose
    @SerializedName("beginTime")
    public String beginTime;
    @Expose
    @SerializedName("endTime")
    public String endTime;
}
