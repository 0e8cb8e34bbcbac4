/*
 * Backs a sectioned, filterable contact list in which each contact is wrapped in an entity that
 * carries a sort letter and a checked flag. The filtered list is kept sorted by letter and then by
 * presence, and getCount and getItem insert a header string wherever the letter changes, so
 * adapter positions count headers as well as contacts. The filter takes an "online,keyword"
 * constraint, copies the original list under its lock, recomputes the letters and publishes the
 * matches into the filtered list. Adding, deleting or changing a status edits the lists and then
 * calls notifyDataSetChanged, which re-sorts before the views refresh.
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
import java.util.Locale;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.db.dbtable.TbContact;
import jd.dd.seller.ui.util.Chinese2Pinyin;
import jd.dd.seller.util.ImageLoader;
import jd.dd.seller.util.StatusUtils;

public class OrgGroupListAdapter extends VHAdapter implements SectionIndexer,
		Filterable {

	/**
	 * These two values are the only ones getItemViewType returns, which is why getViewTypeCount
	 * reports 2.
	 */
	private static final int TYPE_CONTACT = 0;
	private static final int TYPE_CATEGORY = 1;

	/**
	 * Holds every contact the adapter knows about; the filter, the checked-id query and the status
	 * updates read this list. It is locked whenever entries are added, removed or copied, because
	 * filtering reads it off the UI thread.
	 */
	private ArrayList<ContactEntity> mOriginalData;
	/**
	 * Holds the sorted subset that is actually displayed; the positions in getItem and getCount
	 * are derived from it.
	 */
	private ArrayList<ContactEntity> mFilteredData;

	/**
	 * When true, each contact row shows its checkbox.
	 */
	private boolean mChoiceMode;
	// true 单选模式， false 多选模式
	private boolean mSingleChoice;

	public OrgGroupListAdapter(Activity context,
			ArrayList<TbContact> orgGroupData, boolean choiceMode,
			boolean singleChoice) {

		super(context);

		this.mOriginalData = prepareContactList(orgGroupData);

		this.mFilteredData = new ArrayList<ContactEntity>();
		this.mFilteredData.addAll(mOriginalData);
		this.mChoiceMode = choiceMode;
		this.mSingleChoice = singleChoice;

		// The sort has to happen before the first getItem call, because header insertion only
		// works if contacts with the same letter sit next to each other.
		Collections.sort(mFilteredData, mContactComparator);
	}

	public OrgGroupListAdapter(Activity context,
			ArrayList<TbContact> orgGroupData) {

		this(context, orgGroupData, false, false);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Walks the sorted list and counts one slot for each header and one for each contact. For
	 * letters [A,A,B], position 3 goes like this: at i=0 the index becomes 2, then 1; at i=1 it
	 * becomes 0; at i=2 the letter changes, the index drops to -1 and "B" is returned. A position
	 * past the end returns null.
	 */
	@Override
	public Object getItem(int index) {

		String preCategory = "";

		ArrayList<ContactEntity> list = mFilteredData;

		int count = list.size();

		for (int i = 0; i < count; i++) {

			ContactEntity contactEntity = list.get(i);

			String currentCategory = contactEntity.sortLetter;

			if (!preCategory.equalsIgnoreCase(currentCategory)) {

				--index;
				preCategory = currentCategory;

				if (-1 == index) {
					return preCategory;
				}
			}

			if (0 == index) {
				return contactEntity;
			}

			--index;
			preCategory = currentCategory;
		}

		return null;
	}

	/**
	 * With letters [A,A,B] this returns 2 headers plus 3 contacts, which is 5. The starting
	 * category is empty, so the first contact always opens a header, because every sort letter is
	 * either "#" or a single letter.
	 */
	@Override
	public int getCount() {
		String preCategory = "";

		int categoryCount = 0;

		ArrayList<ContactEntity> list = mFilteredData;

		int count = list.size();

		for (int i = 0; i < count; i++) {

			ContactEntity contactEntity = list.get(i);

			String currentCategory = contactEntity.sortLetter;

			if (!preCategory.equalsIgnoreCase(currentCategory)) {
				++categoryCount;
			}

			preCategory = currentCategory;
		}

		return categoryCount + count;
	}

	@Override
	public int getItemViewType(int position) {

		Object entity = getItem(position);

		if (entity instanceof ContactEntity) {
			return TYPE_CONTACT;
		}

		return TYPE_CATEGORY;
	}

	/**
	 * Header rows cannot be clicked or selected.
	 */
	@Override
	public boolean isEnabled(int position) {

		if (TYPE_CONTACT == getItemViewType(position)) {
			return true;
		}

		return false;
	}

	/**
	 * Sorting here means that every caller which changes presence, adds a contact or publishes a
	 * filter result gets the order recomputed before the rows are rebuilt.
	 */
	@Override
	public void notifyDataSetChanged() {

		Collections.sort(mFilteredData, mContactComparator);

		ArrayList<ContactEntity> list = mOriginalData;

		for (ContactEntity contactEntity : list) {
			updateContact(contactEntity);
		}

		super.notifyDataSetChanged();
	}

	@Override
	protected View createItemView(int position, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(mContext);

		View view = null;

		switch (getItemViewType(position)) {
		case TYPE_CONTACT: {

			view = inflater.inflate(R.layout.layout_contact_list_item, parent,
					false);
			break;
		}
		case TYPE_CATEGORY: {
			view = inflater.inflate(R.layout.layout_contact_list_category_item,
					parent, false);
			break;
		}
		default:
			break;
		}
		return view;
	}

	@Override
	protected VH createViewHolder(int position) {

		VH holder = null;

		switch (getItemViewType(position)) {
		case TYPE_CONTACT: {
			holder = new ContactViewHolder();
			break;
		}
		case TYPE_CATEGORY: {
			holder = new ContactCategoryViewHolder();
			break;
		}
		default:
			break;
		}

		return holder;
	}

	/**
	 * Searches the original list, so it also finds contacts that the current filter hides.
	 */
	public boolean hasContactWithUID(String contactUID) {

		ArrayList<ContactEntity> list = mOriginalData;

		for (ContactEntity contactEntity : list) {

			if (contactEntity.contact.uid.equals(contactUID)) {
				return true;
			}
		}

		return false;

	}

	/**
	 * Only the first contact whose uid matches is updated, and nothing happens if there is no
	 * match. The refresh re-sorts, so the contact moves within its letter group as the comparator
	 * ranks its new presence.
	 */
	public void updateContactStatus(String contactUID, int status) {

		ArrayList<ContactEntity> list = mOriginalData;

		for (ContactEntity contactEntity : list) {

			if (contactEntity.contact.uid.equals(contactUID)) {

				contactEntity.contact.presence = status;
				notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * The new contact has only a uid, so its letter comes from the first character of the uid. It
	 * is appended to both lists whatever the current filter is, and there is no check for an
	 * existing entry with the same uid.
	 */
	public void addContact(String contactUID) {

		TbContact contact = new TbContact();
		contact.uid = contactUID;

		ContactEntity contactEntity = new ContactEntity();

		contactEntity.contact = contact;

		updateContact(contactEntity);

		synchronized (mOriginalData) {
			mOriginalData.add(contactEntity);
		}
		mFilteredData.add(contactEntity);

		notifyDataSetChanged();
	}

	/**
	 * The search runs over the filtered list, so a contact that the current filter hides is not
	 * found and stays in the original list.
	 */
	public void deleteContact(String contactUID) {

		ArrayList<ContactEntity> list = mFilteredData;

		for (ContactEntity contactEntity : list) {

			if (contactEntity.contact.uid.equals(contactUID)) {
				mFilteredData.remove(contactEntity);
				synchronized (mOriginalData) {
					mOriginalData.remove(contactEntity);
				}
				// Breaking right after the removal leaves the for-each loop before its iterator
				// advances over the list it just changed.
				break;
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Section is compared as a character code, for example 66 for 'B'. The method returns the
	 * position of the first header that starts with that character, or -1 if there is none. Every
	 * step calls getItem, so the cost grows with the square of the list size.
	 */
	@Override
	public int getPositionForSection(int section) {
		int count = getCount();

		int result = -1;

		for (int i = 0; i < count; i++) {
			Object obj = getItem(i);

			if (obj instanceof String) {
				String category = (String) obj;

				char firstLetter = category.charAt(0);

				if (firstLetter == section) {
					result = i;
					break;
				}
			}
		}

		return result;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	private Filter mContactFilter = new Filter() {

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// A null result, which comes from a null constraint, leaves the displayed list
			// unchanged.
			if (results == null || results.values == null) {

				return;
			}

			mFilteredData.clear();

			@SuppressWarnings("unchecked")
			ArrayList<ContactEntity> list = (ArrayList<ContactEntity>) results.values;

			mFilteredData.addAll(list);

			notifyDataSetChanged();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			if (constraint == null) {
				return null;
			}

			// For example, "true,ab" keeps only online contacts that match "ab", while "false"
			// with no comma keeps every contact.
			String[] tokens = constraint.toString().split(",");

			boolean isOnline = Boolean.parseBoolean(tokens[0]);

			String keyword = "";

			if (1 < tokens.length) {
				keyword = tokens[1];
			}

			FilterResults results = new FilterResults();

			ArrayList<ContactEntity> result = new ArrayList<ContactEntity>();

			results.values = result;

			ArrayList<ContactEntity> list;

			// The copy is taken under the lock because performFiltering runs on the Filter's
			// worker thread while addContact or deleteContact may be changing the list.
			synchronized (mOriginalData) {
				list = new ArrayList<ContactEntity>(mOriginalData);
			}

			for (ContactEntity contactEntity : list) {

				updateContact(contactEntity);

				int status = contactEntity.contact.presence;

				// A contact matches if the keyword is empty, if it equals the sort letter ignoring
				// case, or if it is contained in the nickname or the uid, where case does count.
				if ((0 == keyword.length())
						|| contactEntity.sortLetter
								.equalsIgnoreCase(keyword)
						|| ((contactEntity.contact.nickname != null) && contactEntity.contact.nickname
								.contains(keyword))
						|| contactEntity.contact.uid.contains(keyword)) {

					// Presence 0 is treated as offline both here and in the row views.
					if (isOnline && status == 0) {
						continue;
					}

					result.add(contactEntity);
				}
			}

			return results;
		}
	};

	@Override
	public Filter getFilter() {

		return mContactFilter;
	}

	/**
	 * Passing true for radioBtn selects the single-choice indicator drawable.
	 */
	public void setChoiceMode(boolean choiceMode, boolean radioBtn) {
		this.mChoiceMode = choiceMode;
		this.mSingleChoice = radioBtn;

		notifyDataSetChanged();
	}

	/**
	 * This does not refresh the list, so the checkboxes on screen keep their old state until
	 * notifyDataSetChanged is called.
	 */
	public void uncheckAll() {
		ArrayList<ContactEntity> list = mOriginalData;

		for (ContactEntity contactEntity : list) {

			contactEntity.setChecked(false);
		}
	}

	/**
	 * Reads the original list, so contacts that are checked but hidden by the filter are still
	 * returned, in the order of that list.
	 */
	public String[] getCheckedContactIds() {
		ArrayList<ContactEntity> list = mOriginalData;

		ArrayList<String> checkedContactIds = new ArrayList<String>();

		for (ContactEntity contactEntity : list) {

			if (contactEntity.isChecked()) {
				checkedContactIds.add(contactEntity.contact.uid);
			}
		}

		return checkedContactIds.toArray(new String[checkedContactIds.size()]);
	}

	class ContactViewHolder extends VH {

		Checkable mContainer;

		CheckBox mChoiceIndicator;

		ImageView mAvatar;

		TextView mNickname;

		TextView mOnlineWeb;

		View mDivider;

		@Override
		public void setupViewItem(View view, int position) {
			mAvatar = (ImageView) view.findViewById(R.id.avatar);
			mNickname = (TextView) view.findViewById(R.id.nickname);
			mOnlineWeb = (TextView) view.findViewById(R.id.onlineWeb);
			mDivider = (View) view.findViewById(R.id.divider);
			mChoiceIndicator = (CheckBox) view
					.findViewById(R.id.selectIndicator);
			// The root view of the row layout must implement Checkable, or this cast fails.
			mContainer = (Checkable) view;
		}

		@Override
		public void fillViewItem(Object object, int position) {

			// show checkbox only if it is in choice mode
			mChoiceIndicator.setVisibility(mChoiceMode ? View.VISIBLE
					: View.GONE);

			mChoiceIndicator
					.setButtonDrawable(mSingleChoice ? R.drawable.single_choice_indicator
							: R.drawable.multi_choice_indicator);

			ContactEntity contactEntity = (ContactEntity) object;

			mContainer.setChecked(contactEntity.isChecked());

			mAvatar.setColorFilter(StatusUtils
					.getStatusColorFitler(contactEntity.contact.presence));

			ImageLoader.getInstance().displayImage(mAvatar,
					contactEntity.contact.avatar, R.drawable.ic_default_avatar);

			mNickname.setText((contactEntity.contact.nickname != null) ? contactEntity.contact.nickname
					: contactEntity.contact.uid);

			if (contactEntity.contact.presence == 0) {
				mOnlineWeb.setVisibility(View.GONE);
			} else {
				mOnlineWeb.setVisibility(View.VISIBLE);
				mOnlineWeb.setText(contactEntity.contact.status);
			}

			mNickname.setCompoundDrawablesWithIntrinsicBounds(StatusUtils
					.getStatusIcon(contactEntity.contact.presence), 0, 0, 0);

			// On the last row getItem returns null, which counts as a header here, so the divider
			// is hidden both there and above each header.
			int nextViewType = getItemViewType(position + 1);

			mDivider.setVisibility((TYPE_CATEGORY == nextViewType) ? View.GONE
					: View.VISIBLE);
		}
	}

	class ContactCategoryViewHolder extends VH {

		TextView category;

		@Override
		public void setupViewItem(View view, int position) {
			category = (TextView) view;
		}

		@Override
		public void fillViewItem(Object object, int position) {

			category.setText(String.valueOf(object));
		}

	}

	private ContactComparator mContactComparator = new ContactComparator();

	private class ContactComparator implements Comparator<ContactEntity> {

		/**
		 * Within one letter, online contacts come before offline ones, online contacts are ordered
		 * by ascending presence value, and any remaining tie goes to the display name. Across
		 * different letters "#" sorts last; plain compareTo would put it first, since '#' (35)
		 * comes before 'A' (65).
		 */
		@Override
		public int compare(ContactEntity object1, ContactEntity object2) {

			String nickname1 = (object1.contact.nickname != null) ? object1.contact.nickname
					: object1.contact.uid;

			String nickname2 = (object2.contact.nickname != null) ? object2.contact.nickname
					: object2.contact.uid;

			int status1 = object1.contact.presence;
			int status2 = object2.contact.presence;

			int result = object1.sortLetter.compareTo(object2.sortLetter);

			if (0 == result) {

				if (0 == status1) {
					if (0 != status2) {
						result = 1;
					} else {
						result = nickname1.compareTo(nickname2);
					}
				} else {
					if (0 == status2) {
						result = -1;
					} else {
						if (status1 != status2) {
							result = status1 - status2;
						} else {
							result = nickname1.compareTo(nickname2);
						}
					}
				}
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
	 * A nickname gives its pinyin first letter, and a missing nickname falls back to the first
	 * character of the uid, upper-cased in the default locale. Anything that is not a single A to
	 * Z letter becomes "#", so a uid such as "7abc" is filed under "#".
	 */
	public void updateContact(ContactEntity contactEntity) {
		if (contactEntity != null) {
			TbContact contact = contactEntity.contact;

			String contactId = contactEntity.contact.uid;

			String nickName = contactEntity.contact.nickname;
			String sortLetter;
			if (contact == null || TextUtils.isEmpty(nickName)) {

				sortLetter = contactId.substring(0, 1).toUpperCase(
						Locale.getDefault());
			} else {

				Chinese2Pinyin c2p = Chinese2Pinyin.getInstance();

				sortLetter = c2p.getFirstLetter(nickName);
			}

			if (null == sortLetter || false == sortLetter.matches("[A-Z]")) {
				sortLetter = "#";
			}

			contactEntity.sortLetter = sortLetter;
		}
	}

	/**
	 * The signed-in account's own entry is skipped. If AppConfig holds a copy of the contact, its
	 * presence, avatar, nickname and status are copied onto the passed TbContact objects
	 * themselves, and only then is the letter computed.
	 */
	public ArrayList<ContactEntity> prepareContactList(
			ArrayList<TbContact> contactList) {

		ArrayList<ContactEntity> contactEntities = new ArrayList<ContactEntity>();

		if (contactList != null) {
			for (TbContact contact : contactList) {

				if (!contact.uid.equals(AppConfig.getInst().mMy.pin)) {

					ContactEntity contactEntity = new ContactEntity();

					TbContact tmpContact = AppConfig.getInst().getMyContact(
							contact.uid);

					if (tmpContact != null) {
						contact.presence = tmpContact.presence;
						contact.avatar = tmpContact.avatar;
						contact.nickname = tmpContact.nickname;
						contact.status = tmpContact.status;
					}

					contactEntity.contact = contact;

					updateContact(contactEntity);

					contactEntities.add(contactEntity);
				}
			}
		}

		return contactEntities;
	}

	public ArrayList<ContactEntity> getContactList() {
		return mOriginalData;
	}

	/**
	 * Returns null for a null contact or for the signed-in account. The sort letter is left unset,
	 * so updateContact must run before the entity is sorted or filtered.
	 */
	public ContactEntity TbContact2ContactEntity(TbContact contact) {

		ContactEntity contactEntity = null;

		if (contact != null && !contact.uid.equals(AppConfig.getInst().mMy.pin)) {
			contactEntity = new ContactEntity();

			contactEntity.contact = contact;
		}

		return contactEntity;
	}

	/**
	 * The checked state is stored on the entity rather than on the row view, so it survives view
	 * recycling and re-filtering.
	 */
	public class ContactEntity implements Checkable {
		public TbContact contact;

		String sortLetter;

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
