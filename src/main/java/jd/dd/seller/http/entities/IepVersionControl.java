/*
 * Holds version-check data parsed from a reply: an obsolete marker, update text and date, feature
 * pictures, an outside link, a patch URL with its file size, the version number and a quiet flag.
 */
package jd.dd.seller.http.entities;

import java.io.Serializable;

import jd.dd.seller.json.lowjson.JSONField;

/**
 * 是版本信息 {"code":1,"updateInfo":"update","version":1.0,"outLink":"http://www.baidu.com"}
 */
public class IepVersionControl implements Serializable {
	/**
	 * Update levels numbered 0 to 3, running from CODE_FORCE_UPDATE down to CODE_NO_UPDATE;
	 * nothing in this class compares a field with them.
	 */
	public static final int CODE_FORCE_UPDATE = 0;
	public static final int CODE_LOGIN_UPDATE = 1;
	public static final int CODE_USE_UPDATE = 2;
	public static final int CODE_NO_UPDATE = 3;
	@JSONField(fieldName = "isObsolete")
	public int isObsolete;
	@JSONField(fieldName = "updateInfo")
	public String updateInfo;
	@JSONField(fieldName = "updateDate")
	public String updateDate;
	@JSONField(fieldName = "featurePictures")
	public String featurePictures;
	@JSONField(fieldName = "outLink")
	public String outLink;
	@JSONField(fieldName = "patchUrl")
	public String patchUrl;
	@JSONField(fieldName = "fileSize")
	public String fileSize;
	@JSONField(fieldName = "versionNum")
	public String versionNum;
	@JSONField(fieldName = "quiet")
	public boolean quiet;
}
