/*
 * Gson model of a user search result. body is a JSON array mapped to a list of Entity, one per
 * matched user, each with an id, names, pinyin, organization, career and job.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

@SuppressWarnings("serial")
public class down_search extends BaseMessage {

	/**
	 * body is a list, not a single object. A missing key leaves it null, while an empty array
	 * gives an empty list.
	 */
	@Expose
	@SerializedName("body")
	public ArrayList<Entity> body;

	public static class Entity extends down_base_body {
		/**
		 * 用户id
		 */
		@Expose
		@SerializedName("uid")
		public String userId;

		/**
		 * 用户名
		 */
		@Expose
		@SerializedName("username")
		public String username;

		/** 组织ID */
		@Expose
		@SerializedName("orgid")
		public String organizationId;

		/** 职位 */
		@Expose
		@SerializedName("career")
		public String career;

		/** 工种 */
		@Expose
		@SerializedName("job")
		public String job;

		/**
		 * 用户名拼音
		 */
		@Expose
		@SerializedName("pinyin")
		public String pinyin;

		/**
		 * 用户真实名称
		 */
		@Expose
		@SerializedName("realname")
		public String realname;
	}
}
