package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.cdyjy.jimcore.db.dbtable.TbCustomer;
import jd.cdyjy.jimcore.db.dbtable.TbLastMessage;
import jd.cdyjy.jimcore.tcp.protocol.down.down_get_customer_starred_flag;
import jd.cdyjy.jimcore.tools.CoreStatusUtils;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.R;
import jd.dd.waiter.util.DateUtils;
import jd.dd.waiter.util.ImageLoader;
import jd.dd.waiter.util.StatusUtils;
import jd.dd.waiter.util.ViewUtils;
import jd.dd.waiter.util.jss.StringUtils;

/**
 * 最近联系人adapter
 *
 */
public class MessageAdapter extends VHAdapter implements Filterable {

	private Handler mHandler;

	public MessageAdapter(Activity context, Handler handler) {
		super(context);
		mHandler = handler;
	}

	/**
	 * 设置消息列表
	 */
	public void setItems(Collection<TbLastMessage> dataList) {
		mItems.clear();
		if (dataList != null && dataList.size() > 0) {
			mItems.addAll(dataList);
		}
		sort();
		notifyDataSetChanged();
	}

	/**
	 * Newest first by lastMsgTime; lists of 0 or 1 items are left alone, and a comparator failure
	 * leaves the order as it was.
	 */
	public void sort(){
		if (mItems.size() > 1) {
			try {
				Collections.sort(mItems, mContactsComparator);
			} catch (Exception e) {
				e.toString();
			}
		}
	}

	@Override
	protected View createItemView(int position, ViewGroup viewGroup) {
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		return mInflater.inflate(R.layout.item_message,null);
	}

	@Override
	protected VHAdapter.VH createViewHolder(int position) {
		return new VHMore();
	}

	public class VHMore extends VH {
		public View message_layout;
		public ImageView contact_avatar;
		public TextView new_msg_count;
		public ImageView prencese_indicator;
		public TextView name;
		public ImageView msg_state_icon;
		public ImageView msg_filter;
		public TextView draft_hit;
		public TextView last_msg;
		public TextView last_msg_time;
		public View mLayerWaiter;

		@Override
		public void setupViewItem(View v, int position) {
			if (v != null) {
				message_layout = v.findViewById(R.id.layout_item_message);
				contact_avatar = (ImageView) v.findViewById(R.id.contact_avatar);
				new_msg_count = (TextView) v.findViewById(R.id.new_msg_count);
				prencese_indicator = (ImageView) v.findViewById(R.id.prencese_indicator);
				name = (TextView) v.findViewById(R.id.name);
				msg_filter = (ImageView) v.findViewById(R.id.msg_filter);
				msg_state_icon = (ImageView) v.findViewById(R.id.msg_state_icon);
				draft_hit = (TextView) v.findViewById(R.id.draft_hit);
				last_msg = (TextView) v.findViewById(R.id.last_msg);
				last_msg_time = (TextView) v.findViewById(R.id.last_msg_time);
				mLayerWaiter = v.findViewById(R.id.holder_layer);
			}
		}

		@Override
		public void fillViewItem(Object entity, int position) {
			TbLastMessage message = (TbLastMessage)entity;
			CoreStatusUtils.LocalStatus statusInfo = AppConfig.getInst().getPresenceInfo(message.app_pin);
			int status = 0;
			if (statusInfo != null) {
				status = statusInfo.status;
			}
			ViewUtils.setViewVisible(mLayerWaiter, message.isWorkMate);
			contact_avatar.setColorFilter(StatusUtils.getStatusColorFitler(status));

			ImageLoader.getInstance().displayCircleImage(contact_avatar,
					message.avatar, R.drawable.ic_default_avatar);

			// 未读消息统计
			if (message.unreadMsgCount == 0L) {
				new_msg_count.setVisibility(View.GONE);
			} else {
				new_msg_count.setVisibility(View.VISIBLE);
				if(message.unreadMsgCount > 99){
					new_msg_count.setText("99+");
				}else{
					new_msg_count.setText(String.valueOf(message.unreadMsgCount));
				}
			}

			String strType = StatusUtils.getUserNameAtMessage(message);
			name.setText(strType);

			String content = message.lastMsgContent;
			// Message kinds are checked before content, so shake, voice, image and link rows show
			// a fixed label whatever the stored text is.
			if("shake".equals(message.lastMsgKind)){
				content = strType + "发送了一个震屏";
				last_msg.setText(content);
			}else if("voice".equals(message.lastMsgKind)){
				last_msg.setText("[语音]");
			}
			else if("image".equals(message.lastMsgKind)){
				last_msg.setText("[图片]");
			}
			else if("link".equals(message.lastMsgKind)){
				last_msg.setText("[链接]");
			}
			else if(!TextUtils.isEmpty(content)){
				// Links are checked in both the raw content and its JSON-extracted form, since
				// content may be a JSON string.
				if (StringUtils.isHasLink(mContext, content) || StringUtils.isHasLink(mContext, CommonUtil.getContentFromJSONString(content))) {
					StringUtils.showLintText(mContext, last_msg, content);
				} else {
					// #E-j、#E-b 这种是表情，显示为[表情]
					if (content.contains("#E-j") || content.contains("#E-b")) {
						last_msg.setText("[表情]");
					} else {
						CharSequence content_text = StringUtils.parseSmily(content);
						if (!TextUtils.isEmpty(content_text)) {
							last_msg.setText(content_text);
						} else {
							last_msg.setText(content);
						}
					}
				}
			}
			else{
				last_msg.setText("");
			}

			last_msg_time.setText(message.lastMsgTime != null ? DateUtils.formatLastMsgChatDateTime(message.lastMsgTime) : null);
			// The draft marker shows only when the draft has text; an empty draft hides it.
			if(message.isDraft && !TextUtils.isEmpty(content)){
				draft_hit.setVisibility(View.VISIBLE);
			}
			else{
				draft_hit.setVisibility(View.GONE);
			}

			// 显示消息状态图标
			switch (message.state) {
				case 4: // 发送失败
					msg_state_icon.setVisibility(View.VISIBLE);
					msg_state_icon.setImageResource(R.drawable.icon_warn_s);
					break;
				case 2: // 发送中
					msg_state_icon.setVisibility(View.VISIBLE);
					msg_state_icon.setImageResource(R.drawable.ic_message_sending);
					break;
				case 0:
				case 1:
				case 3:
				case 5:
				default:
					msg_state_icon.setVisibility(View.GONE);
			}

			// 设置在线状态
			StatusUtils.setViewAtStatus(prencese_indicator, status);

			// 会话过滤展示
			if(message.isWorkMate){
				msg_filter.setVisibility(View.GONE);
			}else{
				switch (message.filter) {
					case 1: // 标记
						msg_filter.setImageResource(R.drawable.menu_icon_mark);
						msg_filter.setVisibility(View.VISIBLE);
						break;
					case 2: // 已完成
						msg_filter.setImageResource(R.drawable.menu_icon_complete);
						msg_filter.setVisibility(View.VISIBLE);
						break;
					case 0:
					default:
						msg_filter.setVisibility(View.GONE);
						break;
				}
			}
		}
	}

	@Override
	public Filter getFilter() { return mContactFilter; }
	/**
	 * The constraint has the form "receptID,keyword", e.g. "2,abc"; the keyword part may be left
	 * out. A non-numeric first part throws NumberFormatException.
	 */
	private Filter mContactFilter = new Filter() {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = null;
			if (constraint != null) {
				String[] filter = constraint.toString().split(",");
				int receptID = Integer.parseInt(filter[0]);
				String strConstraint = "";
				if(filter.length > 1)
					strConstraint = filter[1];

				// Runs on the filter's worker thread and replaces mItems with rows from the
				// database before matching, so the adapter's list changes off the UI thread.
				ArrayList<TbLastMessage> lists =  DbHelper.getLastMsgList(receptID);
				mItems.clear();
				mItems.addAll(lists);

				result = new FilterResults();
				ArrayList<Object> newList = new ArrayList<Object>();
				result.values = newList;

				List<Object> objects = items();
				for (Object entity : objects) {
					TbLastMessage lastMessage = (TbLastMessage) entity;
					// 有关键字时，昵称、目标、群号都不匹配则跳过
					if (strConstraint.length() != 0
							&& (lastMessage.nickname == null
							|| !lastMessage.nickname.toLowerCase().contains(strConstraint.toLowerCase()))
							&& (lastMessage.lastMsgTarget == null
							|| !lastMessage.lastMsgTarget.toLowerCase().contains(strConstraint.toLowerCase()))
							&& (lastMessage.groupId == null
							|| !lastMessage.groupId.contains(strConstraint)
							|| receptID != lastMessage.filter)) {
						continue;
					}

					// Nicknames are refreshed from the contact or customer cache, falling back to
					// lastMsgTarget when none is known.
					if(((TbLastMessage)entity).isWorkMate){
						TbContactUser tbUser = AppConfig.getInst().getContactInfo(((TbLastMessage)entity).lastMsgTarget);
						if(tbUser != null && !TextUtils.isEmpty(tbUser.nickname)){
							((TbLastMessage)entity).nickname = tbUser.nickname;
						}else{
							((TbLastMessage)entity).nickname = ((TbLastMessage)entity).lastMsgTarget;
						}
					}else{
						TbCustomer tbCostomer = AppConfig.getInst().getMyCustomer(((TbLastMessage)entity).app_pin);
						if(tbCostomer != null && !TextUtils.isEmpty(tbCostomer.nickname)){
							((TbLastMessage)entity).nickname = tbCostomer.nickname;
						}else {
							((TbLastMessage) entity).nickname = ((TbLastMessage) entity).lastMsgTarget;
						}
					}
					newList.add(entity);
				}
			}
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// A null constraint yields null results, so the list is not changed and the handler is
			// not told.
			if ((results != null) && (results.values != null)) {
				mItems.clear();
				ArrayList<TbLastMessage> values = (ArrayList<TbLastMessage>) results.values;
				mItems.addAll(values);
				notifyDataSetChanged();
				if (mHandler != null) {
					mHandler.sendEmptyMessage(0);
				}
			}
		}
	};

	/**
	 * Returns a new list, so callers can change it without touching the adapter's items.
	 */
	public List<TbLastMessage> getCachedLastMessageList() {
		List<TbLastMessage> messageList = new ArrayList<TbLastMessage>();
		if (mItems != null) {
			messageList.addAll((Collection<? extends TbLastMessage>) (Collection) mItems);
		}
		return messageList;
	}

	/**
	 * Replaces the row with the same app_pin in place, keeping its position; an unknown pin is put
	 * at the top. No notify is sent, so the caller must refresh the view.
	 */
	public void updateLastMsg(TbLastMessage tbMessage) {
		if (tbMessage == null) return;
		for (int i = 0; i < mItems.size(); i++) {
			final TbLastMessage lm = (TbLastMessage) mItems.get(i);
			if (!TextUtils.isEmpty(lm.app_pin) && lm.app_pin.equals(tbMessage.app_pin)) {
				mItems.remove(i);
				mItems.add(i,tbMessage);
				return;
			}
		}
		mItems.add(0,tbMessage);
	}

	/**
	 * Updates both the adapter row and the cached AppConfig copy, which may be separate objects;
	 * only the first match changes, and the view is not refreshed.
	 */
	public void updateLastMsgCount(String app_pin, int unreadMsgCount) {
		for (int i = 0; i < mItems.size(); i++) {
			final TbLastMessage lastUserId = (TbLastMessage) mItems.get(i);
			if (!TextUtils.isEmpty(lastUserId.app_pin) && lastUserId.app_pin.equals(app_pin)) {
				lastUserId.unreadMsgCount = unreadMsgCount;
				TbLastMessage message = AppConfig.getInst().getLastMessage(lastUserId.app_pin);
				if (message != null)
					message.unreadMsgCount = unreadMsgCount;
				break;
			}
		}
	}

	public void updateAllContentNull(){
		for (final Object obj : mItems){
			TbLastMessage tbMessage = (TbLastMessage) obj;
			tbMessage.lastMsgContent = "";
			tbMessage.unreadMsgCount = 0;
			TbLastMessage message = AppConfig.getInst().getLastMessage(tbMessage.app_pin);
			if (message != null){
				message.lastMsgContent = "";
				message.unreadMsgCount = 0;
			}
		}
		notifyDataSetChanged();
	}

	public void updateContentNull(String pin){
		for (final Object obj : mItems){
			TbLastMessage tbMessage = (TbLastMessage) obj;
			// A row whose app_pin is null throws NullPointerException here.
			if(!tbMessage.app_pin.equalsIgnoreCase(pin)){
				continue;
			}
			tbMessage.lastMsgContent = "";
			tbMessage.unreadMsgCount = 0;
			TbLastMessage message = AppConfig.getInst().getLastMessage(tbMessage.app_pin);
			if (message != null){
				message.lastMsgContent = "";
				message.unreadMsgCount = 0;
			}
			// Only the matched row is cleared before re-sorting; an unmatched pin just refreshes
			// the view.
			sort();
			notifyDataSetChanged();
			return;
		}
		notifyDataSetChanged();
	}

	public void updateAllRead(){
		for (final Object obj : mItems){
			TbLastMessage tbMessage = (TbLastMessage) obj;
			tbMessage.unreadMsgCount = 0;
			TbLastMessage message = AppConfig.getInst().getLastMessage(tbMessage.app_pin);
			if (message != null){
				message.unreadMsgCount = 0;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 矫正未读消息数
	 */
	public void updateUnReadCount(String pin){
		for (final Object object : mItems) {
			TbLastMessage tbLastMessage = (TbLastMessage) object;
			if (tbLastMessage == null)
				continue;
			if(!tbLastMessage.app_pin.equalsIgnoreCase(pin)){
				continue;
			}
			// Only a positive count is recounted from the database; the new value is written to
			// the row, the AppConfig cache and the stored last-message table. The loop stops at
			// the first matching pin either way.
			if (tbLastMessage.unreadMsgCount > 0) {
				tbLastMessage.unreadMsgCount = DbHelper.countForUnreadMsgsAllChatBypin(AppConfig.getInst().getUid(), tbLastMessage.app_pin);
				TbLastMessage lastMessage = AppConfig.getInst().getLastMessage(pin);
				if (lastMessage != null)
					lastMessage.unreadMsgCount = tbLastMessage.unreadMsgCount;
				DbHelper.updateLastMsgUnReadCount(AppConfig.getInst().getUid(), pin, tbLastMessage.unreadMsgCount);
			}
			return;
		}
	}

	/**
	 * 获取联系人
	 */
	public TbLastMessage getContactByPin(String pin){
        if ( TextUtils.isEmpty( pin ) ) {
            return null;
        }
        for ( Object obj : mItems ) {
            TbLastMessage tbLastMessage = (TbLastMessage)obj;
            if ( tbLastMessage != null && pin.equalsIgnoreCase( tbLastMessage.app_pin ) ) {
                return tbLastMessage;
            }
        }
        return null;
	}

	public void updateWrokmateInfo(){
		for(Object object : mItems){
			TbLastMessage message = (TbLastMessage)object;
			if(message.isWorkMate){
				TbContactUser user = AppConfig.getInst().getContactInfo(message.lastMsgTarget);
				if(user != null){
					message.avatar = user.avatar;
					message.nickname = user.nickname;
				}
			}
		}
	}

	/**
	 * Each flag changes at most one row, matched by app id and by target pin ignoring case.
	 */
	public void updateCustomerFlag(ArrayList<down_get_customer_starred_flag.Flag> flags){
		for(down_get_customer_starred_flag.Flag flag : flags){
			for (Object object : mItems) {
				TbLastMessage m = (TbLastMessage) object;
				if(flag.appId.equals(m.app) && flag.pin.equalsIgnoreCase(m.lastMsgTarget)){
					m.filter = flag.status;
					TbLastMessage message = AppConfig.getInst().getLastMessage(m.app_pin);
					if(message != null)
						message.filter = flag.status;
					break;
				}
			}
		}
	}

	/**
	 * 排序，最新消息排在前面
	 *
	 */
	public class ContactsComparator implements Comparator<Object> {
		@Override
		public int compare(Object objectA, Object objectB) {
			TbLastMessage contactA = (TbLastMessage) objectA;
			TbLastMessage contactB = (TbLastMessage) objectB;
			// Times are compared as strings, so they must sort lexically in time order; rows
			// without a time go last.
			if (!TextUtils.isEmpty(contactA.lastMsgTime) && !TextUtils.isEmpty(contactB.lastMsgTime)) {
				return contactB.lastMsgTime.compareTo(contactA.lastMsgTime);
			} else if (!TextUtils.isEmpty(contactA.lastMsgTime))
				return -1;
			else if (!TextUtils.isEmpty(contactB.lastMsgTime))
				return 1;
			else
				return 0;
		}
	}

	private ContactsComparator mContactsComparator = new ContactsComparator();

	/**
	 * 是否有某个联系人
	 */
	public boolean HasUser(String app_pin) {
		boolean bResult = false;
		for (final Object obj : mItems) {
			TbLastMessage friend = (TbLastMessage) obj;
			if (friend == null || TextUtils.isEmpty(friend.app_pin))
				continue;
			if (StringUtils.isStringEquals(friend.app_pin, app_pin)) {
				bResult = true;
				break;
			}
		}
		return bResult;
	}
}
