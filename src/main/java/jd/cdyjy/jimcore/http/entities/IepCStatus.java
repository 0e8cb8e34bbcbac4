/*
 * Holds a Gson-bound reply whose body lists status entries, one per pin and appId. Each entry has
 * separate pc, web and mobile status strings plus an overall status.
 */
package jd.cdyjy.jimcore.http.entities;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IepCStatus {
	@Expose
	@SerializedName("body")
	public ArrayList<CStatus> body;
	public static class CStatus implements Serializable{
		@Expose
	@SerializedName("pin")
		public String pin;
		@Expose
	@SerializedName("appId")
		public String appId;
		@Expose
	@SerializedName("pcStatus")
		public String pcStatus;
		@Expose
	@SerializedName("webStatus")
		public String webStatus;
		@Expose
	@SerializedName("mobileStatus")
		public String mobileStatus;
		@Expose
	@SerializedName("status")
		public String status;
	}
}
