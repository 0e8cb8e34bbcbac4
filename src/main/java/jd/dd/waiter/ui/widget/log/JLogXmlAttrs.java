/*
 * Holds the JDBBLog attributes read from a view's XML and turns them into a click-log record. Each
 * field falls back to an ILogInterface from the view when the XML leaves it unset. resovleXml must
 * run first to fill the fields, and log then fills one cached ClickInterfaceParam.
 */
package jd.dd.waiter.ui.widget.log;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.weltetia.jdma.minterface.ClickInterfaceParam;

import jd.dd.waiter.R;

/**
 * 封装传入的JLog 的自定义属性
 */
 public class JLogXmlAttrs {
	public static JLogXmlAttrs resovleXml(Context context, AttributeSet attrs, int defStyleAttr) {
		JLogXmlAttrs attr = new JLogXmlAttrs();
		// Indices 0 to 4 follow the styleable's attribute order. Id fields default to 0, and the
		// position fields default to -1, meaning absent. The TypedArray is recycled once read.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.JDBBLog, defStyleAttr, 0);
		attr.eventId = typedArray.getInt(0, 0);
		attr.page = typedArray.getInt(1, 0);
		attr.targetPage = typedArray.getInt(2, 0);
		attr.logPostion = typedArray.getInt(3, -1);
		attr.logPostionTag = typedArray.getInt(4, -1);
		typedArray.recycle();
		return attr;
	}

	private int       eventId;
	private int       page;
	private int       targetPage;
	private int       logPostion;
	private int       logPostionTag;
	private ClickInterfaceParam log;

	public final void setEventId(int id) {
		eventId = id;
	}

	public final int getEventId() {
		return eventId;
	}

	public ClickInterfaceParam log(ILogInterface logInterface, View view) {
		// The same instance is reused and overwritten on every call, so a caller that keeps the
		// result sees later changes.
		if (log == null) {
			log = new ClickInterfaceParam();
		}
		// A nonzero XML value always wins. Without an interface, 0 also goes through JLogMap, so
		// event id 0 becomes the formatted 0 and page 0 becomes "".
		if (eventId != 0 || logInterface == null) {
			log.event_id = JLogMap.getEventIdStringByXmlId(eventId);
		} else {
			log.event_id = logInterface.logEventId(view);
		}

		if (page != 0 || logInterface == null) {
			log.page_name = JLogMap.getPageIdStringByXmlId(page);
		} else {
			log.page_name = logInterface.logPageName(view);
		}
		if (targetPage != 0 || logInterface == null) {
			log.next_page_name = JLogMap.getPageIdStringByXmlId(targetPage);
		} else {
			log.next_page_name = logInterface.logTargetPage(view);
		}
		String event_param = null;
		// For example, position 3 gives "3". With position -1 and tag 1 the result is "tag2", and
		// tag 0 on a TextView gives its text. If it is still empty, the interface supplies it, and
		// with no interface it stays null or "".
		if (logPostion >= 0) {
			event_param = String.valueOf(logPostion);
		} else {
			if (logPostionTag >= 0) {
				 event_param = JLogMap.getEventParamsExtByXmlId(logPostionTag, view);
			}
			if (TextUtils.isEmpty(event_param) && logInterface != null) {
					event_param = logInterface.logParamsExt(view);
			}
		}
		log.event_param = event_param;
		return log;
	}
}
