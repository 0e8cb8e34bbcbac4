/*
 * Holds a parsed customer-service list: a result code and message plus a body of groups, each with
 * an id, a name and its waiters. A Waiter can point back to its group through a weak, transient
 * reference, and two waiters count as equal when their ids match.
 */
package jd.dd.seller.http.entities;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jd.dd.seller.json.lowjson.JSONField;

/**
 * 客服列表
 */
public class IepWaiterList {
	private static final long serialVersionUID = -4465339118511638237L;
	@JSONField(fieldName = "code")
	public int code;

	@JSONField(fieldName = "msg")
	public String msg;

	/**
	 * Starts as an empty list rather than null.
	 */
	@JSONField(fieldName = "body")
	public ArrayList<WaiterGroup> body = new ArrayList<IepWaiterList.WaiterGroup>();

	public static class WaiterGroup implements Serializable {
		private static final long serialVersionUID = 4916372860240810870L;
		@JSONField(fieldName = "groupId")
		public long groupId;
		@JSONField(fieldName = "groupName")
		public String groupName;
		@JSONField(fieldName = "waiterList")
		public ArrayList<Waiter> waiters;
	}

	public static class Waiter implements Serializable {
		private static final long serialVersionUID = -8018488436911393210L;
		/**
		 * Has no JSON key and is skipped when serializing, so it stays null until something
		 * assigns it; being weak, it does not keep the group alive.
		 */
		public transient WeakReference<WaiterGroup> group;
		@JSONField(fieldName = "id")
		public long id;
		@JSONField(fieldName = "pin")
		public String pin;
		@JSONField(fieldName = "nickname")
		public String nickname;
		@JSONField(fieldName = "serverRate")
		public int serveRate;
		@JSONField(fieldName = "maxServer")
		public int maxServeCount;

		/**
		 * Equal when both are Waiters with the same id, whatever their group, pin or counts; any
		 * other object falls back to identity comparison.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof Waiter) {
				return ((Waiter) o).id == this.id;
			} else {
				return super.equals(o);
			}
		}
	}
}
