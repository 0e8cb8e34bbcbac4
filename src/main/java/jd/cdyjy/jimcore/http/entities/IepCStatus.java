package jd.dd.seller.http.entities;

import java.io.Serializable;
import java.util.ArrayList;

import jd.dd.seller.json.lowjson.JSONField;

/**
 * Online status entries, one per pin.
 */
public class IepCStatus {
	@JSONField(fieldName = "body")
	public ArrayList<CStatus> body;
	/**
	 * Every status arrives as a string, one for each client kind and one overall.
	 */
	public static class CStatus implements Serializable{
		@JSONField(fieldName = "pin")
		public String pin;
		@JSONField(fieldName = "appId")
		public String appId;
		@JSONField(fieldName = "pcStatus")
		public String pcStatus;
		@JSONField(fieldName = "webStatus")
		public String webStatus;
		@JSONField(fieldName = "mobileStatus")
		public String mobileStatus;
		@JSONField(fieldName = "status")
		public String status;
	}
}
