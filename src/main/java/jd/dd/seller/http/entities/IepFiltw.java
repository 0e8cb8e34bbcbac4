/*
 * Pairs a name with a list of content strings, both bound through JSONField keys.
 */
package jd.dd.seller.http.entities;

import java.util.ArrayList;

import jd.dd.seller.json.lowjson.JSONField;

public class IepFiltw {
	@JSONField(fieldName = "name")
	public String name;
	
	@JSONField(fieldName = "content")
	public ArrayList<String> content;
}
