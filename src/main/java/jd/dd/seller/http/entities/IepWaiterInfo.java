/*
 * Holds the customer-service agents listed in a reply body, one WInfo per agent. Every field is
 * filled by the JSON key named in its annotation, giving each agent an id, nickname, avatar,
 * level, type, vendor and supplier names, signature, a max count, queue number and status.
 */
package jd.dd.seller.http.entities;

import java.io.Serializable;
import java.util.ArrayList;

import jd.dd.seller.json.lowjson.JSONField;

public class IepWaiterInfo implements Serializable {
	private static final long serialVersionUID = -1576909951261711070L;
	@JSONField(fieldName = "body")
	public ArrayList<WInfo> body;

	/**
	 * One agent entry; level is kept as text while type, max, sn and status are read as ints.
	 */
	public static class WInfo implements Serializable {
		@JSONField(fieldName = "id")
		public String id; // 客服id .$uid
		@JSONField(fieldName = "nickname")
		public String nickname; // 客服昵称
		@JSONField(fieldName = "avatar")
		public String avatar; // 客服头像
		@JSONField(fieldName = "level")
		public String level;// 客服级别1-5
		@JSONField(fieldName = "type")
		public int type; // 0--->自营商家，1---->商家
		@JSONField(fieldName = "supName")
		public String supName;
		@JSONField(fieldName = "brandName")
		public int brandName; // 0--->自营商家，1---->商家
		@JSONField(fieldName = "sign")
		public String sign;
		@JSONField(fieldName = "max")
		public int max;
		@JSONField(fieldName = "sn")
		public int sn; // 排队序号，0为直接接通, 无 0=接通 -1=没在排队
		@JSONField(fieldName = "status")
		public int status;
		@JSONField(fieldName = "venderName")
		public String venderName; // 商家名无
	}
}
