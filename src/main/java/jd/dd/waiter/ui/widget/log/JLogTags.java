/*
 * Named int event ids, page-index ints and page-name strings, grouped in nested interfaces whose
 * fields are implicitly public static final.
 */
package jd.dd.waiter.ui.widget.log;

public class JLogTags {

	/**
	 * The values are sparse and not in order (PROMOTION 30 is declared after TICKETS 31), so check
	 * for reuse before adding one.
	 */
	public interface EVENTID {
		int DEFAULT = 0;
		int HOME_DROP_DOWN_TITLE = 5;
		int HOME_DROP_DOWN_STATE = 7;
		int HOME_DROP_DOWN_TYPE = 9;
		int PERSONAL_INFO_STATE = 15;
		int ARTICLE_DETAIL_COLLECT = 16;
		int ARTICLE_DETAIL_SHARE = 17;
		int ARTICLE_DETAIL_THUMB_UP = 18;
		int DISCOVER_TAB = 19;
		int DISCOVER_MODULE_TOOLBAR = 20;
		int DISCOVER_MODULE_TICKETS = 21;
		int DISCOVER_MODULE_GOODS_PHONE_ONLY = 22;
		int DISCOVER_MODULE_GOODS_MORE = 23;
		int DISCOVER_MODULE_EVALUATION = 24;
		int DISCOVER_MODULE_BRAND = 25;
		int DISCOVER_MODULE_GOODS_RMD = 26;
		int PRODUCT_DETAIL_BUY = 27;
		int PRODUCT_DETAIL_SHOP_CAR = 28;
		int PRODUCT_DETAIL_TICKETS = 31;
		int PRODUCT_DETAIL_PROMOTION = 30;
		int PRODUCT_DETAIL_SEL_ED = 32;
		int PRODUCT_DETAIL_ADD_2_CAR = 33;

	}

	public interface PAGE_INDEX {
		int DEFAULT = 0;
	}

	public interface PAGE {
		String DEFAULT = "default";
		String NEXT = "next";
	}
}
