/*
 * Gson fills the exposed fields: identity, display text and icon, category and position, the
 * server and local sort values, the load flag as an int, and the launch and config arguments as
 * raw strings. The two boolean flags have no annotation or key and start false on every parsed
 * object.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A plugin of the plugin list reply, stored as TbPlugin. The two isNeedChange flags are set on
 * the client only, when the user changes the load state or the local order.
 */
public class IepPlugin {

    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("description")
    public String description;

    @Expose
    @SerializedName("icon")
    public String icon;

    @Expose
    @SerializedName("categoryId")
    public int categoryId;

    /**
     * Both sort values are kept, so the local order can differ from the server's sort.
     */
    @Expose
    @SerializedName("localSort")
    public int localSort;

    @Expose
    @SerializedName("sort")
    public int sort;

    @Expose
    @SerializedName("positionId")
    public long positionId;

    @Expose
    @SerializedName("isLoad")
    public int isLoad;

    @Expose
    @SerializedName("requestUrl")
    public String requestUrl;

    @Expose
    @SerializedName("startArgs")
    public String startArgs;

    @Expose
    @SerializedName("configArgs")
    public String configArgs;

    public boolean isNeedChangeIsLoad;

    public boolean isNeedChangeLocalSort;
}
