/*
 * Reads and writes the auto-reply settings as a small XML document: an autoreply root holding
 * firstReplyMsg, leaveReplyMsg and muteReplyMsg elements, each with enable and content attributes.
 * parse walks the pull-parser events and builds a map from element name to AutoReplyEntity.
 * updateLocalFileData deletes and recreates the settings file, then writes all three entities back
 * in that same shape, so its output can be read again by parse. Neither method lets XML or I/O
 * exceptions reach the caller.
 */
package jd.dd.seller.util.jss.autoreply;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jd.dd.seller.App;
import jd.dd.seller.util.LogUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class IAutoReplyParser {

	private static String TAG = IAutoReplyParser.class.getSimpleName();

	/**
	 * Returns a map keyed by element name, holding at most one entry for each of the three reply
	 * names; names it does not handle are skipped. Returns null if the parser fails before the
	 * start-document event, and a partly filled map if it fails later.
	 */
	public static Map<String, Object> parse(InputStream is) {
		Map<String, Object> fastReplyMap = null;

		//Pull Dom사용
		XmlPullParser parser;
		try {
			parser = Xml.newPullParser();

			// The stream is decoded as UTF-8 whatever the XML declaration says.
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String enableTemp, contentTemp;

				switch (eventType) {

				case XmlPullParser.START_DOCUMENT:
					// The map is created here, so every later branch relies on this event having
					// come first.
					fastReplyMap = new HashMap<String, Object>();
					break;
				case XmlPullParser.START_TAG:

					// The root element carries no data; only its children produce entries.
					if (parser.getName().equals("autoreply")) {
						break;
					} else if (parser.getName().equals(
							"firstReplyMsg")) {
						enableTemp = parser.getAttributeValue("", "enable");
						// A missing or empty enable attribute counts as disabled.
						// Boolean.parseBoolean ignores case, so enable="TRUE" gives true, while
						// enable="yes" gives false.
						if (TextUtils.isEmpty(enableTemp)) {
							enableTemp = "false";
						}
						boolean enable = Boolean.parseBoolean(enableTemp);
						// Content is stored as read and stays null when the attribute is absent.
						contentTemp = parser.getAttributeValue("", "content");
						AutoReplyEntity entity = new AutoReplyEntity(
								"firstReplyMsg", enable, contentTemp);
						// A second firstReplyMsg element replaces the first, so the last one in
						// the document wins.
						fastReplyMap.put("firstReplyMsg", entity);
						break;
					} else if (parser.getName().equals(
							"leaveReplyMsg")) {
						enableTemp = parser.getAttributeValue("", "enable");
						if (TextUtils.isEmpty(enableTemp)) {
							enableTemp = "false";
						}
						boolean enable = Boolean.parseBoolean(enableTemp);
						contentTemp = parser.getAttributeValue("", "content");
						AutoReplyEntity entity = new AutoReplyEntity(
								"leaveReplyMsg", enable, contentTemp);
						fastReplyMap.put("leaveReplyMsg", entity);
						break;
					} else if (parser.getName().equals(
							"muteReplyMsg")) {
						enableTemp = parser.getAttributeValue("", "enable");
						if (TextUtils.isEmpty(enableTemp)) {
							enableTemp = "false";
						}
						boolean enable = Boolean.parseBoolean(enableTemp);
						contentTemp = parser.getAttributeValue("", "content");
						AutoReplyEntity entity = new AutoReplyEntity(
								"muteReplyMsg", enable, contentTemp);
						fastReplyMap.put("muteReplyMsg", entity);
						break;
					} else {
						break;
					}
				// END_TAG keeps the entry already stored at START_TAG under the same key. The map
				// keeps one entry per name. An end tag has no attributes, so an entry written here
				// would end up with enable false and null content.
				case XmlPullParser.END_TAG:

					if (parser.getName().equals("autoreply")
							|| fastReplyMap.containsKey(parser.getName())) {
						break;
					} else if (parser.getName().equals(
							"firstReplyMsg")) {
						enableTemp = parser.getAttributeValue("", "enable");
						if (TextUtils.isEmpty(enableTemp)) {
							enableTemp = "false";
						}
						boolean enable = Boolean.parseBoolean(enableTemp);
						contentTemp = parser.getAttributeValue("", "content");
						AutoReplyEntity entity = new AutoReplyEntity(
								"firstReplyMsg", enable, contentTemp);
						fastReplyMap.put("firstReplyMsg", entity);
						break;
					} else if (parser.getName().equals(
							"leaveReplyMsg")) {
						enableTemp = parser.getAttributeValue("", "enable");
						if (TextUtils.isEmpty(enableTemp)) {
							enableTemp = "false";
						}
						boolean enable = Boolean.parseBoolean(enableTemp);
						contentTemp = parser.getAttributeValue("", "content");
						AutoReplyEntity entity = new AutoReplyEntity(
								"leaveReplyMsg", enable, contentTemp);
						fastReplyMap.put("leaveReplyMsg", entity);
						break;
					} else if (parser.getName().equals(
							"muteReplyMsg")) {
						enableTemp = parser.getAttributeValue("", "enable");
						if (TextUtils.isEmpty(enableTemp)) {
							enableTemp = "false";
						}
						boolean enable = Boolean.parseBoolean(enableTemp);
						contentTemp = parser.getAttributeValue("", "content");
						AutoReplyEntity entity = new AutoReplyEntity(
								"muteReplyMsg", enable, contentTemp);
						fastReplyMap.put("muteReplyMsg", entity);
						break;
					} else {
						break;
					}
				default:
					break;
				}
				eventType = parser.next();

			}

		} catch (Exception e) {
			// Any parse error ends the loop early and the map built so far is returned.
			LogUtils.e(TAG, "parse xml exception: ", e);
		}

		return fastReplyMap;
	}

	
	/**
	 * Needs all three entities; a null for any of them leaves the file untouched.
	 */
	public static void updateLocalFileData(String oraginalFilePath,
			AutoReplyEntity firstReplyMsg, AutoReplyEntity leaveReplyMsg,
			AutoReplyEntity muteReplyMsg) {

		if (firstReplyMsg == null || leaveReplyMsg == null
				|| muteReplyMsg == null) {
			return;
		}

		boolean mFlag;

		File oraginalFile = new File(oraginalFilePath);
		if (oraginalFile == null || !oraginalFile.exists()) {
			mFlag = true;
		} else {
			// If the old file cannot be deleted, nothing is written and the old contents stay in
			// place.
			mFlag = oraginalFile.delete();
		}

		if (mFlag) {
			FileOutputStream fos = null;
			try {
				// createNewFile returns false when the file already exists, and in that case
				// nothing is written.
				if (oraginalFile.createNewFile()) {
					// openFileOutput uses only the file's name and resolves it inside the app's
					// private files directory. MODE_PRIVATE replaces any existing content.
					fos = App.getInst().openFileOutput(oraginalFile.getName(),
							Context.MODE_PRIVATE);

					XmlSerializer serializer = Xml.newSerializer();
					serializer.setOutput(fos, "UTF-8");

					serializer.startDocument("UTF-8", null);

					serializer.startTag(null, "autoreply");
					serializer.startTag(null, "firstReplyMsg");
					// Joining a boolean with "" writes "true" or "false", which parse reads back
					// with Boolean.parseBoolean.
					serializer.attribute(null, "enable",
							firstReplyMsg.isEnable() + "");
					serializer.attribute(null, "content",
							firstReplyMsg.getContent());
					serializer.endTag(null, "firstReplyMsg");

					serializer.startTag(null, "leaveReplyMsg");
					serializer.attribute(null, "enable",
							leaveReplyMsg.isEnable() + "");
					serializer.attribute(null, "content",
							leaveReplyMsg.getContent());
					serializer.endTag(null, "leaveReplyMsg");

					serializer.startTag(null, "muteReplyMsg");
					serializer.attribute(null, "enable",
							muteReplyMsg.isEnable() + "");
					serializer.attribute(null, "content",
							muteReplyMsg.getContent());
					serializer.endTag(null, "muteReplyMsg");

					serializer.endTag(null, "autoreply");

					serializer.endDocument();

					// flush pushes the buffered XML into the stream before the finally block
					// closes it.
					serializer.flush();

				}
			} catch (FileNotFoundException e) {

			} catch (IllegalArgumentException e) {

			} catch (IllegalStateException e) {

			} catch (IOException e) {
				LogUtils.e(TAG, "update xml exception: ", e);
			} finally {
				try {
					// fos stays null when createNewFile returned false or openFileOutput threw, so
					// the close is skipped.
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
				}
			}
		}
	}
}
