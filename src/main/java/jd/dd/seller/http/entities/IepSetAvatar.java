/*
 * Holds the avatar string returned under the avatar key.
 */
package jd.dd.seller.http.entities;

import jd.dd.seller.json.lowjson.JSONField;

public class IepSetAvatar {
	@JSONField(fieldName = "avatar")
	public String avatar;
}
