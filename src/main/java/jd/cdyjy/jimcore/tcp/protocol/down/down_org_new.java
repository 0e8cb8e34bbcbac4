/*
 * Gson model of an organization tree sent by the server. Each Body is a group with an id, name,
 * type and member users, plus nested child groups of the same Body type, so the tree can be walked
 * recursively to any depth the JSON gives.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/** 下发组织机构 */
@SuppressWarnings("serial")
public class down_org_new extends BaseMessage {

	@Expose
	@SerializedName("body")
	public Body body;

	public static class Body extends down_base_body {
		/** 导购 */
		public static final String TYPE_STAFF = "staff";
		/** 客服 */
		public static final String TYPE_WAITER = "waiter";
		@Expose
		@SerializedName("groupid")
		public long groupId;
		@Expose
		@SerializedName("groupname")
		public String groupName;
		/**
		 * Compare this value with TYPE_STAFF or TYPE_WAITER. Gson does not restrict the string, so
		 * other values can arrive.
		 */
		@Expose
		@SerializedName("groupType")
		public String groupType; // 组类型,如TYPE_STAFF表示导购,TYPE_WAITER表示客服
		@Expose
		@SerializedName("users")
		public List<User> users;
		@Expose
		@SerializedName("group")
		public List<Body> groups;
        /**
         * version is a boxed Long, so an absent key stays null instead of becoming 0.
         */
        @Expose
        @SerializedName("version")
        public Long version = null;// 组织机构版本号

		public static class User {
			public User() {
				super();
			}

			@Expose
			@SerializedName("pin")
			public String pin;

			/** 用户id */
			@Expose
			@SerializedName("id")
			public long id;

			/** 昵称 */
			@Expose
			@SerializedName("nickname")
			public String nickname;
		}
	}
}
