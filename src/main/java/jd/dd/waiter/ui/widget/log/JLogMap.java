/*
 * Static lookups that turn small integer ids from XML attributes into click-log strings. Event ids
 * are formatted as a fixed prefix plus the number, page names and extra params come from
 * SparseArray tables, and a lookup miss yields an empty string instead of null.
 */
package jd.dd.waiter.ui.widget.log;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * 把日志相关的常量放在数组里面，按 xml 属性中的 id 查找
 */
public class JLogMap {

	private static final String EVENT_FMT = "DDMD_201611161|%d";

	/**
	 * The id is appended as a decimal after the fixed prefix and separator.
	 */
	public static String formatEventID(int id) {
		return String.format(EVENT_FMT, id);
	}

	public static String getEventIdStringByXmlId(int id) {
		return formatEventID(id);
	}

	/**
	 * Only ids 0 and 1 are mapped. Id 1 yields formatEventID(1), while 0 or any other id yields an
	 * empty string.
	 */
	public static String getPageIdStringByXmlId(int id) {
		String page = sPageArray.get(id);
		return TextUtils.isEmpty(page) ? "" : page;
	}

	public static String getEventParamsExtByXmlId(int id, View view) {
		String content;
		// Id 0 on a TextView uses its current text. Otherwise the table is used, so 1 gives "tag2"
		// and an unknown id gives "".
		if (id == 0 && view instanceof TextView) {
			TextView tv = (TextView) view;
			content = tv.getText().toString();
		} else {
			content = sEventExtArray.get(id);
		}
		return TextUtils.isEmpty(content) ? "" : content;
	}

	private static SparseArray<String> sEventArray = new SparseArray<String>() {
		{
			put(0, null);
			put(1, formatEventID(1));
		}
	};

	private static SparseArray<String>  sPageArray = new SparseArray<String>() {
		{
			put(0, "");
			put(1, formatEventID(1));
		}
	};

	private static SparseArray<String> sEventExtArray = new SparseArray<String>() {
		{
			put(0, "tag");
			put(1, "tag2");
		}
	};
}
