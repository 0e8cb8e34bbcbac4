/*
 * Holds a seller account profile bound through JSONField keys: identity, nickname, type, level,
 * vendor, supplier and brand names, avatar, status, signature, a Brand list and a Group. Group
 * carries consultFree, leave-message and seq settings plus serve begin and end times; Brand
 * carries id, name and class3. fillInfoByTbContact lets the same object be filled from a locally
 * stored TbContact instead of a reply.
 */
package jd.dd.seller.http.entities;

import java.io.Serializable;
import java.util.List;

import jd.dd.seller.db.dbtable.TbContact;
import jd.dd.seller.json.lowjson.JSONField;

public class IepAccountInfo implements Serializable {
	private static final long serialVersionUID = -421459004462886856L;

	@JSONField(fieldName = "id")
	public String userId;

	@JSONField(fieldName = "nickname")
	public String nickname;

	@JSONField(fieldName = "type")
	public int type;

	@JSONField(fieldName = "level")
	public int level;

	@JSONField(fieldName = "venderName")
	public String venderName;

	@JSONField(fieldName = "supName")
	public String supplierName;
	
	@JSONField(fieldName = "brandName")
	public String brandName;
	
	@JSONField(fieldName = "avatar")
	public String avatar;
	
	@JSONField(fieldName = "status")
	public int status;
	
	@JSONField(fieldName = "sign")
	public String signature;
	
	@JSONField(fieldName = "brands")
	public List<Brand> brands;
	
	@JSONField(fieldName = "group")
	public Group group;
	
	public static class Group implements Serializable{
		private static final long serialVersionUID = 3341833177867386060L;

		@JSONField(fieldName = "id")
		public long id;
		
		@JSONField(fieldName = "name")
		public String name;
		
		@JSONField(fieldName = "consultFree")
		public boolean isFree;
		
		@JSONField(fieldName = "serveBeginTime")
		public String beginTime;
		
		@JSONField(fieldName = "serveEndTime")
		public String endTime;
		
		@JSONField(fieldName = "leaveMsg")
		public boolean hasLeaveMessage;
		
		@JSONField(fieldName = "seq")
		public int sort;
		
		@JSONField(fieldName = "waiterSeq")
		public String waiterSeq;
	}
	
	public static class Brand implements Serializable{
		private static final long serialVersionUID = 7586095793835571621L;
		
		@JSONField(fieldName = "brandId")
		public long id;
		
		@JSONField(fieldName = "brandName")
		public String brandName;
		
		@JSONField(fieldName = "class3")
		public String thirdClass;
	}
	
	/**
	 * Copies only uid, nickname, avatar, presence and signature. type, level, the names, brands
	 * and group keep whatever they held, so on a fresh object they stay null or zero. contact must
	 * not be null, since its fields are read directly.
	 */
	public void fillInfoByTbContact(TbContact contact) {
		userId = contact.uid;
		nickname = contact.nickname;
		avatar = contact.avatar;
		status = contact.presence;
		signature = contact.signature;
	}
}
