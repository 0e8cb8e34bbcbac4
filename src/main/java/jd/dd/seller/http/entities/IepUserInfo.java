/*
 * Holds one user's profile from a user-info reply body: pin, numeric sex and grade, nickname,
 * avatar and a user class.
 */
package jd.dd.seller.http.entities;

import java.io.Serializable;

import jd.dd.seller.json.lowjson.JSONField;

/**
 * {"body": {"pin": "...", "sex": 1, "nickname": "...", "avatar": "", "grade": 1}, "code": 1}
 */
public class IepUserInfo implements Serializable {
	private static final long serialVersionUID = -1576909951261711070L;
	@JSONField(fieldName = "pin")
	public String pin;
	@JSONField(fieldName = "sex")
	public int sex;
	@JSONField(fieldName = "grade")
	public int grade;
	@JSONField(fieldName = "nickname")
	public String nickname;
	@JSONField(fieldName = "avatar")
	public String avatar;
	
	/**
	 * Filled from the uclass key, which differs from the field name.
	 */
	@JSONField(fieldName = "uclass")
	public String	userClass;	//用户身份  传入 普通用户
}
