/*
 * Holds per-pin service status. It reads PC presence from pcIn, a numeric status, and the max and
 * sn keys into maxServeCount and currentServeCount.
 */
package jd.dd.seller.http.entities;

import java.io.Serializable;
import java.util.ArrayList;

import jd.dd.seller.json.lowjson.JSONField;

public class IepStatus {

	@JSONField(fieldName = "body")
	public ArrayList<Status> body;

	public static class Status implements Serializable {
		@JSONField(fieldName = "pin")
		public String pin;

		@JSONField(fieldName = "pcIn")
		public boolean isPCOnline;

		@JSONField(fieldName = "status")
		public int status;

		@JSONField(fieldName = "max")
		public int maxServeCount;

		@JSONField(fieldName = "sn")
		public int currentServeCount;
	}
}
