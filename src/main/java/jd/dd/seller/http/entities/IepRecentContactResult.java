/*
 * Holds recent contacts. Each Contact's id, datetime and kind come through JSONField keys, while
 * isTop and isReceiveMsg are plain local flags, false and true by default.
 */
package jd.dd.seller.http.entities;

import java.io.Serializable;
import java.util.ArrayList;

import jd.dd.seller.db.dbtable.TbContact;
import jd.dd.seller.json.lowjson.JSONField;

public class IepRecentContactResult implements Serializable{
	@JSONField(fieldName = "contacts")
	public ArrayList<Contact> contacts;
	
	public static class Contact implements Serializable{
		@JSONField(fieldName = "id")
		public String id;
		
		@JSONField(fieldName = "datetime")
		public String datetime;
		
		@JSONField(fieldName = "kind")
		public String kind;
		
		public boolean isTop = false;
		public boolean isReceiveMsg = true;
		
		/**
		 * Copies uid, kind, lastMsgTime and both flags from a stored TbContact, overwriting all
		 * five fields; contact must not be null.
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
