package jd.dd.seller.http.entities;

import java.io.Serializable;
import java.util.ArrayList;

import jd.dd.seller.json.lowjson.JSONField;

/**
 * Last message per customer.
 */
public class IepLastMsgtList implements Serializable {
	private static final long serialVersionUID = 1L;

    @JSONField(fieldName = "body")
	public ArrayList<LastMsg> body;

	/**
	 * Customer, last message text, mark, consult time and the waiter who last handled it.
	 */
	public static class LastMsg implements Serializable {
        @JSONField(fieldName = "customer")
		public String customer;
        
        @JSONField(fieldName = "lastMsg")
		public String lastMsg;
        
        @JSONField(fieldName = "mark")
		public int mark;
        
        @JSONField(fieldName = "lastConsultTime")
		public String lastConsultTime;
        
        @JSONField(fieldName = "waiter")
        public String waiter;
        
        /**
         * Kept as a long here, while HistoryMsg uses an int for the same key.
         */
        @JSONField(fieldName = "waiterSend")
        public long waiterSend;
        
        @JSONField(fieldName = "mid")
        public long mid;
	}
}
