/*
 * Shows workmate contacts under letter headers, with optional single or multi selection and
 * filtering by keyword and online state. The constructor wraps each TbContact in a ContactEntity
 * with a sort letter, copies the full list into a visible list and sorts it. getCount and getItem
 * walk that sorted list and insert a header wherever the letter changes, so list positions count
 * headers as well as contacts. The filter rebuilds the visible list from a locked snapshot of the
 * full list, and notifyDataSetChanged re-sorts it before the views refresh. Checked state lives on
 * each entity, so it survives filtering.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.db.dbtable.TbContact;
import jd.dd.seller.ui.util.Chinese2Pinyin;
import jd.dd.seller.util.ImageLoader;
import jd.dd.seller.util.StatusUtils;

public class ActivityWorkmateListAdapter extends VHAdapter implements SectionIndexer, Filterable {
	private static final int TYPE_CONTACT = 0;
	private static final int TYPE_CATEGORY = TYPE_CONTACT + 1;

	/**
	 * Full contact list; add, remove and the filter snapshot lock on it because Filter runs
	 * performFiltering on a worker thread.
	 */
	private ArrayList<ContactEntity> mOriginalData;
	/**
	 * Visible subset, sorted by ContactComparator so equal sort letters are adjacent; the header
	 * math in getItem and getCount needs that.
	 */
	private ArrayList<ContactEntity> mFilteredData;
	private ContactComparator mContactComparator = new ContactComparator();
	private boolean mChoiceMode;
	private boolean mSingleChoice;

	public ActivityWorkmateListAdapter(Activity c, ArrayList<TbContact> data) {
		this(c, data, false, false);
	}

	public ActivityWorkmateListAdapter(Activity c, ArrayList<TbContact> data, boolean choiceMode, boolean singleChoice) {
		super(c);
		mOriginalData = prepareContactList(data);
		mFilteredData = new ArrayList<ContactEntity>();
		mFilteredData.addAll(mOriginalData);
		mChoiceMode = choiceMode;
		mSingleChoice = singleChoice;
		Collections.sort(mFilteredData, mContactComparator);
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_CATEGORY + 1;
	}

	/**
	 * Replays header insertion: each letter change uses up one position for the header. With
	 * letters A, A, B: 0 gives "A", 1 and 2 the A contacts, 3 "B", 4 the B contact, and 5 or more
	 * gives null.
	 */
	public Object getItem(int location) {
		ArrayList<ContactEntity> data = mFilteredData;
		int count = data.size();
		// Sort letters set by updateContact are never empty, so the first contact always gets a
		// header.
		String lastCategory = "";
		for (int i = 0; i < count; i++) {
			ContactEntity contactEntity = data.get(i);
			final String category = contactEntity.sortLetter;
			if (!lastCategory.equalsIgnoreCase(category)) {
				location--;
				if (location == -1) {
					return category;
				}
			}
			lastCategory = category;
			if (location == 0) {
				return contactEntity;
			}
			location--;
		}
		return null;
	}

	/**
	 * Contacts plus one per run of equal letters, compared case-insensitively as in getItem; A, A,
	 * B gives 3 + 2 = 5.
	 */
	public int getCount() {
		ArrayList<ContactEntity> data = mFilteredData;
		int count = data.size();
		int result = count;
		String lastCategory = "";
		for (int i = 0; i < count; i++) {
			ContactEntity contactEntity = data.get(i);
			final String category = contactEntity.sortLetter;
			if (!lastCategory.equalsIgnoreCase(category)) {
				result++;
			}
			lastCategory = category;
		}
		return result;
	}

	/**
	 * Each call walks the list through getItem, and it runs for creation, isEnabled and the next
	 * row's divider.
	 */
	public int getItemViewType(int position) {
		Object item = getItem(position);
		if (item instanceof ContactEntity) {
			return TYPE_CONTACT;
		} else { return TYPE_CATEGORY; }
	}

	/**
	 * Header rows cannot be clicked or selected.
	 */
	public boolean isEnabled(int position) {
		return TYPE_CONTACT == getItemViewType(position);
	}

	@Override
	public void notifyDataSetChanged() {
		// The sort uses letters as they stand before the loop below recomputes them, so a changed
		// letter takes effect in ordering on the next call.
		Collections.sort(mFilteredData, mContactComparator);
		for (ContactEntity contact : mOriginalData) {
			updateContact(contact);
		}
		super.notifyDataSetChanged();
	}

	@Override
	protected View createItemView(int position, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = null;
		switch (getItemViewType(position)) {
			case TYPE_CONTACT:
				v = inflater.inflate(R.layout.layout_contact_list_item, parent, false);
				break;

			case TYPE_CATEGORY:
				v = inflater.inflate(R.layout.layout_contact_list_category_item, parent, false);
				break;
		}
		return v;
	}

	@Override
	protected VH createViewHolder(int position) {
		VH vh = null;
		switch (getItemViewType(position)) {
			case TYPE_CONTACT:
				vh = new ContactViewHolder();
				break;

			case TYPE_CATEGORY:
				vh = new ContactCategoryViewHolder();
				break;
		}
		return vh;
	}

	/**
	 * Searches the full list, so contacts hidden by the filter still count.
	 */
	public boolean hasContactWithUID(String uid) {
		for (ContactEntity contactEntity : mOriginalData) {
			if (contactEntity.contact.uid.equals(uid)) { return true; }
		}
		return false;
	}

	/**
	 * Changes only the first match; presence affects sort order and the online-only filter.
	 */
	public void updateContactStatus(String uid, int status) {
		for (ContactEntity contactEntity : mOriginalData) {
			if (contactEntity.contact.uid.equals(uid)) {
				contactEntity.contact.presence = status;
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * The new contact joins mOriginalData and the visible list.
	 */
	public void addContact(String uid) {
		TbContact contact = new TbContact();
		contact.uid = uid;
		ContactEntity contactEntity = new ContactEntity();
		contactEntity.contact = contact;
		updateContact(contactEntity);
		synchronized (mOriginalData) {
			mOriginalData.add(contactEntity);
		}
		// Appended to the visible list whatever the current filter constraint is.
		mFilteredData.add(contactEntity);
		notifyDataSetChanged();
	}

	public void deleteContact(String uid) {
		// Searches only visible contacts, so one hidden by the filter is not removed; the break
		// right after removing keeps the for-each iterator from being used again.
		for (ContactEntity contactEntity : mFilteredData) {
			if (contactEntity.contact.uid.equals(uid)) {
				mFilteredData.remove(contactEntity);
				synchronized (mOriginalData) {
					mOriginalData.remove(contactEntity);
				}
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			Object item = getItem(i);
			if (item instanceof String) {
				if (((String) item).charAt(0) == section) { return i; }
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	private Filter mContactFilter = new Filter() {
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// A null constraint yields null results, which leaves the visible list unchanged.
			if (results != null && results.values != null) {
				mFilteredData.clear();
				ArrayList<ContactEntity> result = (ArrayList<ContactEntity>) results.values;
				if (result != null) {
					mFilteredData.addAll(result);
					notifyDataSetChanged();
				}
			}
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = null;

			// constraint has the form "onlineOnly[,keyword]"
			if (constraint != null) {
				// "true,Z" gives onlineOnly true and keyword "Z"; "false" gives no keyword and
				// keeps everyone. Any first part other than "true" (ignoring case) means false,
				// and text after a second comma is dropped.
				String[] splits = constraint.toString().split(",");
				boolean onlineOnly = Boolean.parseBoolean(splits[0]);
				String cat = 1 < splits.length ? splits[1] : "";

				result = new FilterResults();
				ArrayList<ContactEntity> data = new ArrayList<ContactEntity>();
				result.values = data;
				ArrayList<ContactEntity> contactList;
				synchronized (mOriginalData) {
					contactList = new ArrayList<ContactEntity>(mOriginalData);
				}
				for (ContactEntity contactEntity : contactList) {
					// Rewrites the shared entity's sort letter from the worker thread, which is
					// why sortLetter is volatile.
					updateContact(contactEntity);
					int presence = contactEntity.contact.presence;
					// Keyword matches the sort letter ignoring case, or a substring of nickname or
					// uid case-sensitively; presence 0 is dropped only when onlineOnly is set.
					if ((0 == cat.length() //
							|| (contactEntity.sortLetter.equalsIgnoreCase(cat))
							|| (contactEntity.contact.nickname != null && contactEntity.contact.nickname.contains(cat)) //
					|| (contactEntity.contact.uid.contains(cat))) //
							&& !(onlineOnly && presence == 0)) {
						data.add(contactEntity);
					}
				}
			}

			return result;
		}
	};

	public Filter getFilter() {
		return mContactFilter;
	}

	public void setChoiceMode(boolean mode, boolean singleChoice) {
		mChoiceMode = mode;
		mSingleChoice = singleChoice;
		// Refresh shows or hides the check indicators and swaps their drawable.
		notifyDataSetChanged();
	}

	/**
	 * Does not refresh; the caller must call notifyDataSetChanged.
	 */
	public void uncheckAll() {
		for (ContactEntity contactEntity : mOriginalData) {
			contactEntity.setChecked(false);
		}
	}

	/**
	 * Includes checked contacts hidden by the filter, in full-list order.
	 */
	public String[] getCheckedContactIds() {
		ArrayList<String> list = new ArrayList<String>();
		for (ContactEntity contactEntity : mOriginalData) {
			if (contactEntity.isChecked) {
				list.add(contactEntity.contact.uid);
			}
		}
		String[] result = list.toArray(new String[list.size()]);
		return result;
	}

	/**
	 * The entity's contact must be set, since uid is read before any null check.
	 */
	public void updateContact(ContactEntity contactEntity) {
		if (null != contactEntity) {
			TbContact contact = contactEntity.contact;
			String uid = contactEntity.contact.uid;
			String nickName = contactEntity.contact.nickname;
			String category = null;
			if (null != contact && !TextUtils.isEmpty(nickName)) {
				// 计算首字母
				category = Chinese2Pinyin.getInstance().getFirstLetter(nickName);
			} else {
				category = Chinese2Pinyin.getInstance().getFirstLetter(uid);
			}
			// Only a single uppercase A to Z counts; lowercase, longer strings or null become "#".
			if (category != null && category.matches("[A-Z]")) {// 正则表达式，判断首字母是否是英文字母
				contactEntity.sortLetter = category;
			} else {
				contactEntity.sortLetter = "#";
			}
		}
	}

	/**
	 * 传入会话列表,查询出所有相关联系人信息
	 */
	public ArrayList<ContactEntity> prepareContactList(ArrayList<TbContact> session) {
		ArrayList<ContactEntity> contactList = new ArrayList<ContactEntity>();
		if (session != null) {
			for (TbContact tmpContact : session) {
				// 自己就不要太在意了
				if (!tmpContact.uid.equals(AppConfig.getInst().mMy.pin)) {
					ContactEntity contactEntity = new ContactEntity();
					TbContact contact = AppConfig.getInst().getMyContact(tmpContact.uid);
					if (contact != null) {
						// Copies cached presence, avatar, nickname and status onto the passed
						// TbContact itself.
						tmpContact.presence = contact.presence;
						tmpContact.avatar = contact.avatar;
						tmpContact.nickname = contact.nickname;
						tmpContact.status = contact.status;
					}
					contactEntity.contact = tmpContact;
					updateContact(contactEntity);
					// Contacts with presence 0 or 3 are left out.
					if (!(contactEntity.contact.presence == 0 || 3 == contactEntity.contact.presence)) {
						contactList.add(contactEntity);
					}
				}
			}
		}
		return contactList;
	}

	public ArrayList<ContactEntity> getContactList() {
		// Returns the live list; changes made to it skip the lock the filter uses.
		return mOriginalData;
	}

	public ContactEntity TbContact2ContactEntity(TbContact contact) {
		ContactEntity ceEntity = null;
		// Null for null input or the user's own pin; sortLetter stays unset until updateContact
		// runs, which the comparator needs.
		if ((null != contact) && !contact.uid.equals(AppConfig.getInst().mMy.pin)) {
			ceEntity = new ContactEntity();
			ceEntity.contact = contact;
		}
		return ceEntity;
	}

	class ContactViewHolder extends VH {
		ImageView mAvatar;

		TextView mNickname;

		TextView mOnlineWeb;

		View mDivider;

		CheckBox mChoiceIndicator;

		Checkable mContainer;

		ImageView mStatus;

		@Override
		public void setupViewItem(View view, int position) {
			mAvatar = (ImageView) view.findViewById(R.id.avatar);
			mNickname = (TextView) view.findViewById(R.id.nickname);
			mOnlineWeb = (TextView) view.findViewById(R.id.onlineWeb);
			mDivider = view.findViewById(R.id.divider);
			mChoiceIndicator = (CheckBox) view.findViewById(R.id.selectIndicator);
			// The item layout root must itself implement Checkable.
			mContainer = (Checkable) view;
			mStatus = (ImageView) view.findViewById(R.id.status);
		}

		@Override
		public void fillViewItem(Object item, int position) {

			mChoiceIndicator.setVisibility(mChoiceMode ? View.VISIBLE : View.GONE);
			mChoiceIndicator.setButtonDrawable(mSingleChoice ? R.drawable.single_choice_indicator : R.drawable.multi_choice_indicator);

			ContactEntity contact = (ContactEntity) item;
			mContainer.setChecked(contact.isChecked);
			// 处于非接待状态时要做置灰处理
			mAvatar.setColorFilter(StatusUtils.getStatusColorFitler(contact.contact.presence));
			if (!TextUtils.isEmpty(contact.contact.nickname)) {
				mNickname.setText(contact.contact.nickname);
			} else {
				mNickname.setText(contact.contact.uid);
			}
			if (!TextUtils.isEmpty(contact.contact.avatar)) {
				ImageLoader.getInstance().displayImage(mAvatar, contact.contact.avatar, R.drawable.ic_default_avatar);
			} else {
				mAvatar.setImageResource(R.drawable.ic_default_avatar);
			}
			mOnlineWeb.setText(contact.contact.status);
			mStatus.setImageResource(StatusUtils.getStatusIcon(contact.contact.presence));

			// Divider hidden when the next row is a header; after the last row getItem returns
			// null, which maps to TYPE_CATEGORY, so the last row has none.
			mDivider.setVisibility(TYPE_CATEGORY != getItemViewType(position + 1) ? View.VISIBLE : View.GONE);
		}

	}

	class ContactCategoryViewHolder extends VH {
		TextView category;

		@Override
		public void setupViewItem(View view, int position) {
			category = (TextView) view;
		}

		@Override
		public void fillViewItem(Object item, int position) {
			category.setText(String.valueOf(item));
		}
	}

	/**
	 * Orders by letter with "#" last; within a letter, presence 0 goes last, other presences
	 * ascend, then nickname or uid.
	 */
	private class ContactComparator implements Comparator<ContactEntity> {

		public int compare(ContactEntity object1, ContactEntity object2) {

			String tmp1 = object1.contact.nickname != null ? object1.contact.nickname : object1.contact.uid;
			String tmp2 = object2.contact.nickname != null ? object2.contact.nickname : object2.contact.uid;

			int status01 = object1.contact.presence;
			int status02 = object2.contact.presence;

			int result = object1.sortLetter.compareTo(object2.sortLetter);
			if (0 == result) {
				if (status01 == 0 && status02 != 0) {
					result = 1;
				} else if (status01 != 0 && status02 == 0) {
					result = -1;
				} else if (status01 != status02) {
					// Ascending presence, e.g. 1 before 2.
					result = status01 - status02;
				} else {
					result = tmp1.compareTo(tmp2);
				}
			} else {
				// "#" sorts before letters in compareTo, so it is forced after them here.
				if (object1.sortLetter.equals("#")) {
					result = 1;
				} else if (object2.sortLetter.equals("#")) {
					result = -1;
				}
			}

			return result;
		}
	}

	public static class ContactEntity implements Checkable {
		public TbContact contact;

		/**
		 * Volatile because the filter thread writes it and the UI thread reads it.
		 */
		volatile String sortLetter;

		boolean isChecked;

		@Override
		public void toggle() {
			setChecked(!isChecked);
		}

		@Override
		public void setChecked(boolean checked) {
			isChecked = checked;
		}

		@Override
		public boolean isChecked() {
			return isChecked;
		}
	}
}
