/*
 * Gson model of an organization result. bodys is a list of top-level groups, each with a name,
 * type, id, users and a list of sub-groups. Sub-groups use the separate group class, which has
 * users but no group list of its own, so the tree is at most two levels deep.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 返回的PIN
 * 
 */
public class org_result extends BaseMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * The Java field is named bodys, but the JSON key is "body".
	 */
	@Expose
	@SerializedName("body")
	public ArrayList<Body> bodys;

	public static class Body extends down_base_body {
		private static final long serialVersionUID = 1L;

		/**
		 * 接待的客户PIN
		 */
		@Expose
		@SerializedName("users")
		public ArrayList<user> users;

		@Expose
		@SerializedName("groupname")
		public String groupname;

		@Expose
		@SerializedName("groupType")
		public String groupType;

		@Expose
		@SerializedName("groupid")
		public long groupid;

		@Expose
		@SerializedName("group")
		public ArrayList<group> group;

	}
	
	public static class group {
		@Expose
		@SerializedName("groupname")
		public String groupname;

		@Expose
		@SerializedName("groupType")
		public String groupType;

		@Expose
		@SerializedName("groupid")
		public long groupid;
		
		/**
		 * 接待的客户PIN
		 */
		@Expose
		@SerializedName("users")
		public ArrayList<user> users;

	}



/**
 * user is shared by both group levels and holds only a pin and an id.
 */
public static class user {
	@Expose
	@SerializedName("pin")
	public String pin;

	@Expose
	@SerializedName("id")
	public long id;
}

}
