/*
 * Serializable roster types that @JSONField maps to JSON: a User holding a uid, an ErpContact
 * wrapping a User with identity, version, label and subscription data, and Labels describing one
 * contact label. ErpContact and Labels can each be filled from a database row (TbContact or
 * TbContactLabels), and each fill copies only some of the fields.
 */
package jd.dd.seller.tcp.protocol.eneity;

import java.io.Serializable;

import jd.dd.seller.db.dbtable.TbContact;
import jd.dd.seller.db.dbtable.TbContactLabels;
import jd.dd.seller.json.lowjson.JSONField;

public class TRoster implements Serializable {
	private static final long serialVersionUID = 7669610838172388498L;
	public static class User implements Serializable {
		private static final long serialVersionUID = -8802980618160998887L;
		@JSONField(fieldName = "uid")
		public String uid;
	}
	public static class ErpContact implements Serializable {
		private static final long serialVersionUID = -907509572817830685L;
		@JSONField(fieldName = "user")
        public User user;
		@JSONField(fieldName = "identity")
		public String identity;
		@JSONField(fieldName = "ver")
		public long ver;
		@JSONField(fieldName = "labelId")
		public long labelId;
		@JSONField(fieldName = "subscription")
		public String subscription;
		
		//−−以下字段客户端自己添加−−
		public String fullPinyin;
		
		/**
		 * Copies only groupId into labelId and uid into a newly created User, which replaces any
		 * previous user object. Identity, ver, subscription and fullPinyin keep their current
		 * values.
		 */
		public void fill(TbContact contact){
			labelId = contact.groupId;
			user = new User();
			user.uid = contact.uid;
		}
		
		@Override
		public String toString() {
			// User does not override toString, so the user part prints Object's default
			// class-and-hash form rather than the uid.
			return "ErpContact [user=" + user + ", identity=" + identity
					+ ", ver=" + ver + ", labelId=" + labelId
					+ ", subscription=" + subscription + ", fullPinyin="
					+ fullPinyin + "]";
		}
		
	}
	public static class Labels implements Serializable {
		private static final long serialVersionUID = -3951228570039505719L;

		@JSONField(fieldName = "id")
		public long id;
		@JSONField(fieldName = "ver")
		public long ver;
		@JSONField(fieldName = "uid")
        public String uid;
		@JSONField(fieldName = "seq")
		public long seq;
		@JSONField(fieldName = "name")
		public String name;

		/**
		 * Sets only id, seq and name; ver and uid are left as they were.
		 */
		public void fill(TbContactLabels contactLabel) {
			id = contactLabel.labelId;
			seq = contactLabel.seq;
			name = contactLabel.name;
		}
	}
}
