/*
 * Turns contact users and groups into one flat list: all groups come first, then users sorted by a
 * first-letter key, with a letter header row inserted wherever that key changes. setData wraps
 * each raw record in EntityContact and gives it a sort letter, from the pinyin first letter or
 * "#", plus the user's current presence status, then sorts the records. notifyDataSetChanged then
 * runs Filter, which copies the original lists under the adapter's lock and applies the online
 * flags on a worker thread. It then publishes the filtered lists back on the UI thread. getCount
 * and getItem walk the filtered users in the same way so that positions agree, and view type,
 * layout and holder choice all follow from the object getItem returns.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.db.dbtable.TbContactGroup;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.cdyjy.jimcore.tools.CoreStatusUtils;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.util.Chinese2Pinyin;
import jd.dd.waiter.util.ImageLoader;
import jd.dd.waiter.util.StatusUtils;

/**
 * 通信录的数据适配器
 */
public class OrganizationListAdapter extends VHAdapter implements SectionIndexer {
	/**
	 * View type codes returned by getItemViewType and switched on by createItemView and
	 * createViewHolder.
	 */
	private static final int TYPE_USER     = 0;
	private static final int TYPE_CATEGORY = 1;
	private static final int TYPE_GROUP    = 2;
	
	@Override
	public int getViewTypeCount() {
		// Must stay above every value getItemViewType can return, which is at most 2.
		return 4;
	}
	
	/**
	 * Encoded into the filter constraint; when true, users whose status is 0 are dropped.
	 */
	private boolean mIsOnline;// 是否只显示在线联系人
	/**
	 * When true, the filter keeps only users with status 1, 2 or 6.
	 */
	private boolean mIsOnlineOnly;
	
	/**
	 * Positions below the group count map straight to groups; later positions walk the filtered
	 * users, where each change of sortLetter uses up one position for a header before that user.
	 * With 2 groups and users lettered A, A, B the layout is 0-1 groups, 2 "A", 3-4 users, 5 "B",
	 * 6 user; for position 5, pos falls 5, 4, 3, reaches 2 at the B header and returns "B".
	 */
	@Override
	public Object getItem(int position) {
		
		int glen = this.mFilteredGroupData.size();
		// Starts empty so the first user always opens a header, since prepareUser never leaves
		// sortLetter empty.
		String lastSec = "";
		if (position >= glen) {
			int pos = position;
			
			ArrayList<EntityContact<TbContactUser>> alist = this.mFilteredUserData;
			int len = alist.size();
			
			for (int i = 0; i < len; i++) {
				EntityContact<TbContactUser> c = alist.get(i);
				String sec = c.sortLetter;
				if (!lastSec.equalsIgnoreCase(sec)) {
					// The header test runs before the user test, so a header always takes the slot
					// ahead of its first user.
					if (pos-- == glen) {
						return sec;
					}
				}
				if (pos-- == glen) {
					return c;
				}
				lastSec = sec;
			}
		} else {
			return this.mFilteredGroupData.get(position);
		}
		
		// Reached only past the end, where it returns the last letter, or "" when there are no
		// users.
		return lastSec;
	}
	
	/**
	 * Old data.
	 */
	private ArrayList<EntityContact<TbContactUser>> mOriginalUserData = new ArrayList<>();
	/**
	 * Filtered data.
	 */
	private ArrayList<EntityContact<TbContactUser>> mFilteredUserData = new ArrayList<>();
	
	/**
	 * old data
	 */
	private ArrayList<EntityContact<TbContactGroup>> mOriginalGroupData = new ArrayList<>();
	/**
	 * filtered
	 */
	private ArrayList<EntityContact<TbContactGroup>> mFilteredGroupData = new ArrayList<>();
	/**
	 * 是否显示当前登录用户;可以重新设置;
	 */
	private boolean mIsShowSelf = true;
	
	/**
	 * Must count rows exactly as getItem lays them out: groups, plus one header per letter change,
	 * plus the users. For the example above this gives 2 + 2 + 3 = 7.
	 */
	@Override
	public int getCount() {
		ArrayList<EntityContact<TbContactUser>> alist = this.mFilteredUserData;
		
		String lastcat = "";
		
		int count = this.mFilteredGroupData.size(); // 第一个分组;
		int len = alist.size();
		for (int i = 0; i < len; i++) {
			EntityContact<TbContactUser> c = alist.get(i);
			String cat = c.sortLetter; // 每一项的第一个字符;[分组的字符]
			if (!lastcat.equalsIgnoreCase(cat)) {
				++count;
			}
			lastcat = cat;
		}
		
		count += len;
		
		return count;
	}
	
	@Override
	public int getItemViewType(int position) {
		// getItem returns header letters as Strings, so anything that is not an EntityContact is a
		// header.
		Object obj = this.getItem(position);
		if (obj instanceof EntityContact) {
			EntityContact<?> c = (EntityContact<?>) obj;
			return c.data instanceof TbContactUser ? TYPE_USER : TYPE_GROUP;
		}
		
		return TYPE_CATEGORY; // 是根据字符创造出来的分组;
	}
	
	@Override
	public boolean isEnabled(int position) {
		final int type = this.getItemViewType(position);
		// Header rows cannot be clicked.
		return type == TYPE_USER || type == TYPE_GROUP;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Uses the same lock as setData and the copy taken in performFiltering, so the sort never
		// overlaps a filter snapshot.
		synchronized (this) {
			for (EntityContact<TbContactUser> c : this.mOriginalUserData) {
				// Re-derives each sort letter and refreshes status from presence, and both feed
				// the comparator, so the list must be sorted again afterwards.
				prepareUser(c);
			}
			Collections.sort(this.mOriginalUserData, this.mUserComparator); // 对原始数据进行排序;
		}
		
		this.performFilter();
		
		// Refreshes at once with the current filtered lists; the asynchronous filter result
		// triggers a second refresh later.
		this.superNotifyDataSetChanged();
	}
	
	/**
	 * Lets publishResults refresh the view without going through the override, which would prepare
	 * and filter again in an endless cycle.
	 */
	protected void superNotifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public OrganizationListAdapter(Activity context) {
		super(context);
	}
	
	/**
	 * Picks the layout from the row type; a type outside the three codes yields null.
	 */
	@Override
	protected View createItemView(int position, ViewGroup parent) {
		View ret = null;
		LayoutInflater inflater = LayoutInflater.from(this.mContext);
		final int type = this.getItemViewType(position);
		switch (type) {
			case OrganizationListAdapter.TYPE_USER:
				ret = inflater.inflate(R.layout.layout_contact_list_item, parent, false);
				break;
			case OrganizationListAdapter.TYPE_CATEGORY:
				ret = inflater.inflate(R.layout.layout_contact_list_category_item, parent, false);
				break;
			case OrganizationListAdapter.TYPE_GROUP:
				ret = inflater.inflate(R.layout.layout_contact_group_item, parent, false);
				break;
		}
		return ret;
	}
	
	@Override
	protected VH createViewHolder(int position) {
		VH ret = null;
		final int type = this.getItemViewType(position);
		switch (type) {
			case OrganizationListAdapter.TYPE_USER:
				ret = new UserViewHolder();
				break;
			case OrganizationListAdapter.TYPE_CATEGORY:
				ret = new CategoryViewHolder();
				break;
			case OrganizationListAdapter.TYPE_GROUP:
				ret = new GroupViewHolder();
				break;
		}
		return ret;
	}
	
	@Override
	public Object[] getSections() {
		return null;
	}
	
	/**
	 * Treats sectionIndex as a character code, so 'B' (66) returns the position of the "B" header,
	 * or -1 when no header has that letter.
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		int count = this.getCount();
		for (int i = 0; i < count; i++) {
			Object obj = this.getItem(i);
			if (obj instanceof String) {
				String cat = (String) obj;
				if (cat.charAt(0) == sectionIndex) {
					return i;
				}
			}
		}
		return -1;
	}
	
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	
	/**
	 * A null list leaves that side empty. Both lists are rebuilt and sorted under the lock, and
	 * notifyDataSetChanged then prepares the users again and starts filtering.
	 */
	public void setData(List<TbContactUser> users, List<TbContactGroup> groups) {
		synchronized (this) {
			this.mOriginalUserData.clear();
			this.mOriginalGroupData.clear();
			
			if (users != null) {
				this.mOriginalUserData.addAll(this.prepareUserList(users));
				Collections.sort(this.mOriginalUserData, this.mUserComparator);
			}
			if (groups != null) {
				this.mOriginalGroupData.addAll(this.prepareGroupList(groups));
				Collections.sort(this.mOriginalGroupData, this.mGroupComparator);
			}
		}
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Pairs a record with its sort letter; sortLetter is set only by prepareUser or prepareGroup.
	 */
	public static class EntityContact<Data> {
		public Data   data;
		String sortLetter;
	}
	
	private UserComparator mUserComparator = new UserComparator();
	
	/**
	 * Orders users by letter with "#" forced last, because "#" sorts before A in String.compareTo.
	 * Within one letter, status 0 goes after any non-zero status, other statuses ascend, and ties
	 * fall back to nickname or else userId.
	 */
	private class UserComparator implements Comparator<EntityContact<TbContactUser>> {
		@Override
		public int compare(EntityContact<TbContactUser> object1, EntityContact<TbContactUser> object2) {
			String name1 = object1.data.nickname != null ? object1.data.nickname : object1.data.userId;
			String name2 = object2.data.nickname != null ? object2.data.nickname : object2.data.userId;
			int status1 = object1.data.status;
			int status2 = object2.data.status;
			
			int result = object1.sortLetter.compareTo(object2.sortLetter);
			if (result == 0) {
				// Status 0 against 1 returns 1, so the status-1 user comes first; 2 against 6
				// returns -4, so the status-2 user comes first; equal statuses compare names.
				result = (status1 == 0 && status2 != 0) ? 1 : (status1 != 0 && status2 == 0) ? -1 : (status1 != status2) ? status1 - status2 : name1.compareTo(name2);
			} else {
				if (object1.sortLetter.equals("#")) {
					result = 1;
				} else if (object2.sortLetter.equals("#")) {
					result = -1;
				}
			}
			
			return result;
		}
	}
	
	/**
	 * Takes the letter from the nickname, or from userId when the nickname is empty. Any result
	 * other than a single letter A to Z becomes "#". data.status is overwritten only when presence
	 * information exists for the user.
	 */
	public void prepareUser(EntityContact<TbContactUser> contact) {
		if (contact != null) {
			TbContactUser user = contact.data;
			String uid = contact.data.userId;
			final String name = contact.data.nickname;
			
			String c = null;
			if (user != null && !TextUtils.isEmpty(name)) {
				c = Chinese2Pinyin.getInstance().getFirstLetter(name);
			} else {
				c = Chinese2Pinyin.getInstance().getFirstLetter(uid);
			}
			
			if (c == null || !c.matches("[A-Z]")) {
				c = "#"; // #放在列表的最后
			}
			
			contact.sortLetter = c;
			
			// Presence is keyed by the user id combined with the client app key for the current
			// core mode.
			String appPin = CommonUtil.formatAppPin(uid, TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
			CoreStatusUtils.LocalStatus st = AppConfig.getInst().getPresenceInfo(appPin);
			if (st != null) {
				contact.data.status = st.status;
			}
		}
	}
	
	/**
	 * Applies the same letter rule to the group name, with no fallback: a group with an empty name
	 * gets "#".
	 */
	public void prepareGroup(EntityContact<TbContactGroup> group) {
		if (group != null) {
			TbContactGroup contactGroup = group.data;
			String name = group.data.name;
			
			String c = null;
			if (contactGroup != null && !TextUtils.isEmpty(name)) {
				c = Chinese2Pinyin.getInstance().getFirstLetter(name);
			}
			
			if (c == null || !c.matches("[A-Z]")) {
				c = "#"; // #放在列表的最后
			}
			
			group.sortLetter = c;
		}
	}
	
	/**
	 * The lowercased uid is used both to spot the logged-in user and to look up the contact cache.
	 * A cached contact replaces the passed record, and the user is skipped when mIsShowSelf is
	 * false.
	 */
	private ArrayList<EntityContact<TbContactUser>> prepareUserList(List<TbContactUser> data) {
		ArrayList<EntityContact<TbContactUser>> alist = new ArrayList<EntityContact<TbContactUser>>();
		if (data != null) {
			for (TbContactUser user : data) {
				String uid = user.userId;
				if (!TextUtils.isEmpty(uid)) {
					uid = uid.toLowerCase();
				}
				
				if (!this.mIsShowSelf && AppConfig.getInst().getUid().equalsIgnoreCase(uid)) {
					continue;
				}
				
				EntityContact<TbContactUser> contact = new EntityContact<TbContactUser>();
				
				TbContactUser cacheUser = AppConfig.getInst().getContactInfo(uid);
				if (cacheUser != null) {
					contact.data = cacheUser;
				} else {
					contact.data = user;
				}
				
				this.prepareUser(contact);
				alist.add(contact);
			}
		}
		
		return alist;
	}
	
	/**
	 * Returns the adapter's own unfiltered list, so changes to it appear only after
	 * notifyDataSetChanged.
	 */
	public ArrayList<EntityContact<TbContactGroup>> getGroupList() {
		return this.mOriginalGroupData;
	}
	
	public ArrayList<EntityContact<TbContactUser>> getUserList() {
		return this.mOriginalUserData;
	}
	
	private ArrayList<EntityContact<TbContactGroup>> prepareGroupList(List<TbContactGroup> body) {
		ArrayList<EntityContact<TbContactGroup>> alist = new ArrayList<EntityContact<TbContactGroup>>();
		if (body != null) {
			for (TbContactGroup contact : body) {
				EntityContact<TbContactGroup> c = new EntityContact<TbContactGroup>();
				c.data = contact;
				this.prepareGroup(c);
				alist.add(c);
			}
		}
		return alist;
	}
	
	private GroupComparator mGroupComparator = new GroupComparator();
	
	/**
	 * Compares names only when both are non-empty, and otherwise groupIds when both are non-null;
	 * for ids 5 and 3 it returns 2, putting 3 first. In every other case the two groups count as
	 * equal.
	 */
	private class GroupComparator implements Comparator<EntityContact<TbContactGroup>> {
		@Override
		public int compare(EntityContact<TbContactGroup> t1, EntityContact<TbContactGroup> t2) {
			String name1 = t1.data.name;
			String name2 = t2.data.name;
			
			if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2)) {
				return name1.compareTo(name2);
			} else if (t1.data.groupId != null && t2.data.groupId != null) {
				return (int) (t1.data.groupId - t2.data.groupId);
			}
			
			return 0;
		}
	}
	
	/**
	 * The row root itself must implement Checkable, because setupViewItem casts it directly.
	 */
	class UserViewHolder extends VH {
		
		ImageView mAvatar;
		TextView  mNickname;
		Checkable mContainer;
		ImageView mStatus;// 在线状态;
		
		UserViewHolder() {
		}
		
		@Override
		public void setupViewItem(View view, int position) {
			this.mAvatar = (ImageView) view.findViewById(R.id.avatar);
			this.mNickname = (TextView) view.findViewById(R.id.nickname);
			this.mContainer = (Checkable) view;
			this.mStatus = (ImageView) view.findViewById(R.id.status);
		}
		
		@Override
		public void fillViewItem(Object obj, int position) {
			@SuppressWarnings("unchecked")
			EntityContact<TbContactUser> c = (EntityContact<TbContactUser>) obj;
			
			// Reads presence live instead of data.status, so the avatar tint and status icon show
			// the current state even when the row order was computed earlier; it falls back to 0
			// when no presence is known.
			int status = 0;
			TbContactUser contactInfo = c.data;
			String appPin = CommonUtil.formatAppPin(contactInfo.userId, TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
			CoreStatusUtils.LocalStatus st = AppConfig.getInst().getPresenceInfo(appPin);
			if (st != null) {
				status = st.status;
			}
			this.mAvatar.setColorFilter(StatusUtils.getStatusColorFitler(status));
			ImageLoader.getInstance().displayCircleImage(this.mAvatar, c.data.avatar, R.drawable.ic_default_avatar);
			if (TextUtils.isEmpty(c.data.nickname)) {
				this.mNickname.setText(c.data.userId);
			} else {
				this.mNickname.setText(c.data.nickname);
			}
			
			StatusUtils.setViewAtStatus(this.mStatus, status);
		}
	}
	
	class CategoryViewHolder extends VH {
		
		TextView category;
		
		CategoryViewHolder() {
		}
		
		@Override
		public void setupViewItem(View view, int position) {
			// The header layout's root view is itself the TextView.
			this.category = (TextView) view;
		}
		
		@Override
		public void fillViewItem(Object obj, int position) {
			// obj is the header letter that getItem returns.
			String cat = String.valueOf(obj);
			this.category.setText(cat);
		}
	}
	
	class GroupViewHolder extends VH {
		
		private TextView name;
		
		GroupViewHolder() {
		}
		
		@Override
		public void setupViewItem(View view, int position) {
			this.name = (TextView) view.findViewById(R.id.name);
		}
		
		@Override
		public void fillViewItem(Object obj, int position) {
			@SuppressWarnings("unchecked")
			EntityContact<TbContactGroup> c = (EntityContact<TbContactGroup>) obj;
			this.name.setText(c.data.name);
		}
	}
	
	/**
	 * Filters again at once; statuses and order are not refreshed.
	 */
	public void setOnline(boolean on) {
		this.mIsOnline = on;
		this.performFilter();
	}
	
	public void setOnlineOnly(boolean onlyOne) {
		this.mIsOnlineOnly = onlyOne;
		this.performFilter();
	}
	
	/**
	 * Does not filter again; it affects only the next setData, because prepareUserList reads it.
	 */
	public void setIsShowSelf(boolean bValue) {
		this.mIsShowSelf = bValue;
	}
	
	public void performFilter() {
		// The flags travel as a string such as "true,false" and are parsed again in
		// performFiltering. Each call to Filter.filter cancels pending requests that have not
		// started.
		this.mContactFilter.filter(String.format("%s,%s", this.mIsOnline, this.mIsOnlineOnly));
	}
	
	private Filter mContactFilter = new Filter() {
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces both filtered lists wholesale, then refreshes through the super path.
			if (results != null && results.values != null) {
				OrganizationListAdapter.this.mFilteredGroupData.clear();
				OrganizationListAdapter.this.mFilteredUserData.clear();
				
				Pair<ArrayList<EntityContact<TbContactUser>>, ArrayList<EntityContact<TbContactGroup>>> pair = (Pair<ArrayList<EntityContact<TbContactUser>>, ArrayList<EntityContact<TbContactGroup>>>) results.values;
				if (pair != null) {
					OrganizationListAdapter.this.mFilteredUserData.addAll(pair.first);
					OrganizationListAdapter.this.mFilteredGroupData.addAll(pair.second);
					
					OrganizationListAdapter.this.superNotifyDataSetChanged();
				}
			}
		}
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = null;
			// A null constraint gives null results, and publishResults then leaves the filtered
			// lists untouched.
			if (constraint != null) {
				// "true,false" parses to online true and onlyOne false.
				String[] args = constraint.toString().split(",");
				boolean online = Boolean.parseBoolean(args[0]);
				boolean onlyOne = Boolean.parseBoolean(args[1]);
				
				// 初始化显示的筛选结果;
				results = new FilterResults();
				
				Pair<ArrayList<EntityContact<TbContactUser>>, ArrayList<EntityContact<TbContactGroup>>> pair = Pair.create(new ArrayList<EntityContact<TbContactUser>>(), // first
						new ArrayList<EntityContact<TbContactGroup>>()); // second
				results.values = pair;
				
				// The worker reads copies taken under the lock that setData and the re-sort hold on
				// the UI thread.
				ArrayList<EntityContact<TbContactGroup>> groups;
				ArrayList<EntityContact<TbContactUser>> users;
				synchronized (OrganizationListAdapter.this) {
					groups = new ArrayList<>(OrganizationListAdapter.this.mOriginalGroupData);
					users = new ArrayList<>(OrganizationListAdapter.this.mOriginalUserData);
				}
				this.filterGroupData(groups, pair.second);
				this.filterUserData(online, onlyOne, users, pair.first);
			}
			
			return results;
		}
		
		/**
		 * 筛选分组数据;
		 *
		 * @param originalData
		 * @param filteredData
		 */
		private void filterGroupData(ArrayList<EntityContact<TbContactGroup>> originalData, ArrayList<EntityContact<TbContactGroup>> filteredData) {
			// Groups pass through unchanged; neither flag affects them.
			for (EntityContact<TbContactGroup> c : originalData) {
				filteredData.add(c);
			}
		}
		
		/**
		 * 对数据进行筛选;
		 *
		 * @param online       是否排除离线
		 * @param onlyOne      只保留状态为1、2、6的联系人;
		 * @param originalData 原始数据
		 * @param filteredData 筛选后返回的数据;
		 */
		private void filterUserData(boolean online, boolean onlyOne, ArrayList<EntityContact<TbContactUser>> originalData, ArrayList<EntityContact<TbContactUser>> filteredData) {
			for (EntityContact<TbContactUser> c : originalData) {
				// Uses the status stored by prepareUser. With online true and onlyOne false, only
				// status-0 users are dropped; with onlyOne true, only statuses 1, 2 and 6 stay,
				// which already excludes 0.
				final int status = c.data.status;
				// 如果online 就排除status=0的所有状态,离线;
				// online 不选择,离线也需要被保留下来;
				if (online && status == 0) {
				} else if (!onlyOne || (1 == status) || (2 == status) || (6 == status)) { // 只在线与online可以同时存在;
					filteredData.add(c);
				}
			}
		}
	};
}
