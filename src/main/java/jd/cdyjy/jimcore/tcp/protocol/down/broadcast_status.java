/*
 * Gson-mapped status push whose body holds two counts, a status code, a pcIn flag and a pin.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class broadcast_status extends BaseMessage
{
  @Expose
  @SerializedName("body")
  public Body body;

  public static class Body implements Serializable
  {
    /**
     * JSON key sn fills receptionCount and max fills maxReceptionCount.
     */
    @Expose
    @SerializedName("sn")
    public int receptionCount;

    @Expose
    @SerializedName("status")
    public int status;

    @Expose
    @SerializedName("max")
    public int maxReceptionCount;

    /**
     * Boolean here, while broadcast.Body.pcIn is a String read from key ap.
     */
    @Expose
    @SerializedName("pcIn")
    public boolean pcIn;

    @Expose
    @SerializedName("pin")
    public String pin;
  }
}
