/*
 * Holds a contact list reply bound through JSONField keys. It has a code, a msg and a body of User
 * entries with id, nickname, onlineweb, pin, presence, type, status and avatar. Both classes
 * override toString to print every field.
 */
package jd.dd.seller.http.entities;

import java.io.Serializable;
import java.util.ArrayList;

import jd.dd.seller.json.lowjson.JSONField;

public class IepContactList implements Serializable {
	private static final long serialVersionUID = 1L;
    @JSONField(fieldName = "code")
	public int code;

    @JSONField(fieldName = "msg")
	public String msg;

    @JSONField(fieldName = "body")
    public ArrayList<User> body;
    
	public static class User implements Serializable {

        @JSONField(fieldName = "id")
		public int id;

        @JSONField(fieldName = "nickname")
		public String nickname;

        @JSONField(fieldName = "onlineweb")
		public int onlineweb;

        @JSONField(fieldName = "pin")
		public String pin;

        @JSONField(fieldName = "presence")
		public int presence;

        @JSONField(fieldName = "type")
		public int type;

        @JSONField(fieldName = "status")
		public String status;
        
        @JSONField(fieldName = "avatar")
        public String avatar;
        
        @Override
		public String toString() {
			return "User [id=" + id + ", nickname=" + nickname + ", onlineweb="
					+ onlineweb + ", pin=" + pin + ", presence=" + presence
					+ ", type=" + type + ", status=" + status + ", avatar="
					+ avatar + "]";
		}
		
	}

	/**
	 * Builds the text by concatenation, so a null msg or body prints as null. The body part comes
	 * from ArrayList.toString, which calls User.toString on each entry, e.g. body=[User [id=1,
	 * nickname=...]].
	 */
	@Override
	public String toString() {
		return "IepContactList [code=" + code + ", msg=" + msg + ", body="
				+ body + "]";
	}

}
