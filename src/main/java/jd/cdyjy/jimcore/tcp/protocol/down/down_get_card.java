/*
 * Gson-mapped reply whose JSON body array becomes a list of Info entries; null if the key is
 * missing.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.Info;

public class down_get_card extends BaseMessage {
	@Expose
	@SerializedName("body")
	public ArrayList<Info> body;
}
