/*
 * Gson-mapped reply whose JSON body array becomes a list of User records, one per array entry.
 * Each User field is filled from the JSON key named in its annotation, and User is Serializable so
 * entries can be passed on as they are.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class all_black_list_result extends BaseMessage {

	private static final long serialVersionUID = 1L;
  
  /**
   * Stays null if the JSON has no body key; an empty array gives an empty list.
   */
  @Expose
  @SerializedName("body")
  public ArrayList<User> body;

	@Override
	public String toString() {
		// Returns constant text and does not print the body list, so use User.toString to see
		// entries.
		return "all_black_list_result []";
	}

	public static class User implements Serializable
  {
	  private static final long serialVersionUID = 1L;

    // 姓名
    @Expose
    @SerializedName("nickname")
    public String nickname;

    @Expose
    @SerializedName("pin")
    public String pin; 

    // 分组名称
    @Expose
    @SerializedName("groupname")
    public String groupname;
    
    // 分组type
    @Expose
    @SerializedName("groupType")
    public String groupType;      

    // 头像
    @Expose
    @SerializedName("avatar")
    public String avatar;
    
    /**
     * Read as a long, so ids beyond int range are kept.
     */
    @Expose
    @SerializedName("id")
    public long id; 
    
    @Expose
    @SerializedName("onlineweb")
    public int onlineweb;
    
    @Expose
    @SerializedName("presence")
    public int presence;
    
    @Expose
    @SerializedName("app")
    public String app;
    
    @Expose
    @SerializedName("type")
    public int type; 
    
    @Expose
    @SerializedName("status")
    public String status;
    

		@Override
		public String toString() {
			// Prints every field except app.
			return "User [nickname=" + nickname + ", pin=" + pin + ", groupname=" + groupname + ", groupType=" + groupType
					+ ", avatar=" + avatar + ", id=" + id + ", onlineweb=" + onlineweb + ", presence=" + presence
					+ ", type=" + type + ", status=" + status + "]";
		}

  }

}
