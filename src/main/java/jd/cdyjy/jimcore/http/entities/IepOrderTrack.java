/*
 * Gson reads a track step's opTime and content as plain strings; the time is not parsed into a
 * date here.
 */
package jd.cdyjy.jimcore.http.entities;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One step of an order's delivery track.
 */
public class IepOrderTrack implements Serializable {

	@Expose
	@SerializedName("opTime")
	public String time;

	@Expose
	@SerializedName("content")
	public String content;
}
