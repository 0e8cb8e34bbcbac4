/*
 * Holds the list of people someone has chatted with, as parsed from a reply. Each Contact carries
 * an id, kind and last-message time read from JSON, plus top and receive-message flags that are
 * filled only when copying from a stored TbContact row.
 */
package jd.dd.seller.http.entities;

import java.io.Serializable;
import java.util.ArrayList;

import jd.dd.seller.db.dbtable.TbContact;
import jd.dd.seller.json.lowjson.JSONField;

/**
 * 获取某人常联系(有过对话记录)的人群名单
 */
public class IepTRecentContactResult implements Serializable {
	@JSONField(fieldName = "contacts")
	public ArrayList<Contact> contacts;

	public static class Contact implements Serializable {
		@JSONField(fieldName = "id")
		public String id;
		@JSONField(fieldName = "kind")
		public String kind;
		@JSONField(fieldName = "datetime")
		public String datetime;
		public boolean isTop = false;
		public boolean isReceiveMsg = true;

		/**
		 * isTop and isReceiveMsg have no JSONField, so parsing leaves them at false and true; this
		 * copy sets them from the row's isTop and isReceivedMsg.
		 */
		public void fill(TbContact contact) {
			id = contact.uid;
			kind = contact.kind;
			datetime = contact.lastMsgTime;
			isTop = contact.isTop;
			isReceiveMsg = contact.isReceivedMsg;
		}
	}
}
