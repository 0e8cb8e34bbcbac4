package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jd.cdyjy.jimcore.db.dbtable.TbNotice;
import jd.cdyjy.jimcore.db.dbtable.TbNoticeType;
import jd.dd.waiter.R;
import jd.dd.waiter.util.DateUtils;
import jd.dd.waiter.util.ImageLoader;

/**
 * Groups notices under their notice type; each row shows one type with its unread count and the
 * time of its first notice.
 */
public class NoticeCategoryListAdapter extends VHAdapter {

    public NoticeCategoryListAdapter(Activity context) {
        super(context);
        mData = new ArrayList<NoticeItem>();
        mContactsComparator = new ContactsComparator();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    protected View createItemView(int position, ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_notice_list_item, viewGroup, false);
    }

    @Override
    protected VH createViewHolder(int position) {
        return new ViewHolder();
    }

    private class ViewHolder extends VH {
        ImageView icon;
        TextView  count;
        TextView  title;
        TextView  summary;
        TextView  date;

        @Override
        public void setupViewItem(View v, int position) {
            icon = (ImageView) v.findViewById(R.id.icon);
            count = (TextView) v.findViewById(R.id.count);
            title = (TextView) v.findViewById(R.id.title);
            summary = (TextView) v.findViewById(R.id.summary);
            date = (TextView) v.findViewById(R.id.date);
        }

        @Override
        public void fillViewItem(Object obj, int position) {
            NoticeItem notice = (NoticeItem) obj;
            title.setText(notice.type.msgName);
            ImageLoader.getInstance().displayImage(icon, notice.type.icon);
            boolean hasNotice = notice.notices.size() != 0;
            summary.setText(notice.type.subMsgName);
            int unreadNoticeCount = getUnreadNoticeCount(notice.notices);
            // The badge is hidden when nothing is unread but its text is still set, so a recycled
            // row never keeps an old count.
            count.setVisibility(unreadNoticeCount == 0 ? View.GONE : View.VISIBLE);
            count.setText(String.valueOf(unreadNoticeCount));
            // Shows the first notice's time, which setNotices made the newest one for this type;
            // an empty type clears the date.
            date.setText(hasNotice ? DateUtils.formatSocialDate(notice.notices.get(0).createTime) : null);
        }
    }

    private ArrayList<NoticeItem> mData;
    private ContactsComparator   mContactsComparator;

    public class ContactsComparator implements Comparator<Object> {

        @Override
        public int compare(Object object1, Object object2) {
            NoticeItem o1 = (NoticeItem) object1;
            NoticeItem o2 = (NoticeItem) object2;
            // Orders rows by ascending type index; equal indexes compare as 0, so the stable list
            // sort keeps their input order.
            return o1.type.index > o2.type.index ? 1 : (o1.type.index < o2.type.index ? -1 : 0);
        }
    }

    /**
     * Lists of zero or one item need no sorting; any exception from the sort is caught and
     * ignored, leaving mData partly or fully unsorted.
     */
    public void sort() {
        if (mData.size() > 1) {
            try {
                Collections.sort(mData, mContactsComparator);
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    /**
     * A null list leaves the current rows untouched. Duplicate type values keep only the first
     * entry, and all previous notices are dropped because new items start empty.
     */
    public void setNoticeTypes(List<TbNoticeType> noticeTypes) {
        if (noticeTypes != null) {
            mData.clear();
            for (TbNoticeType noticeType : noticeTypes) {
                NoticeItem noticeItem = findNoticeItemByType(noticeType.type);
                if (noticeItem == null) {
                    noticeItem = new NoticeItem();
                    noticeItem.type = noticeType;
                    mData.add(noticeItem);
                }
            }
            sort();
            notifyDataSetChanged();
        }
    }

    /**
     * Type rows must be set first: notices whose type has no row are discarded. The caller's list
     * is sorted in place and must not be null.
     */
    public void setNotices(List<TbNotice> data) {
        // 清空原先的数据
        for (NoticeItem noticeItem : mData) {
            noticeItem.notices.clear();
        }
        Collections.sort(data, mNoticeComparator);
        // 数据归分到每个分类中
        for (TbNotice notice : data) {
            dispatchNotice(notice);
        }
        notifyDataSetChanged();
    }

    private void dispatchNotice(TbNotice notice) {
        NoticeItem noticeItem = findNoticeItemByType(notice.type);
        if (noticeItem != null) {
            noticeItem.notices.add(notice);
        }
    }

    /**
     * Linear search by type; returns null when no row exists for it.
     */
    public NoticeItem findNoticeItemByType(int type) {
        Iterator<NoticeItem> iterator = mData.iterator();
        while (iterator.hasNext()) {
            NoticeItem item = iterator.next();
            if (item.type.type == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * Counts notices whose state is 0 as unread; an empty list gives 0.
     */
    public static int getUnreadNoticeCount(List<TbNotice> data) {
        int count = 0;
        for (TbNotice notice : data) {
            count += notice.state == 0 ? 1 : 0;
        }
        return count;
    }

    /**
     * Sorts by type ascending, then newest createTime first. Null notices sort first, and a notice
     * with a null time sorts before one that has a time.
     */
    private Comparator<TbNotice> mNoticeComparator = new Comparator<TbNotice>() {

        @Override
        public int compare(TbNotice lhs, TbNotice rhs) {
            if (lhs == null) {
                return -1;
            }
            if (rhs == null) {
                return 1;
            }
            if (lhs.type != rhs.type) {
                // Subtracting the types orders them correctly only while the difference stays
                // within the int range.
                return lhs.type - rhs.type;
            }
            if (rhs.createTime != null && lhs.createTime != null) {
                return rhs.createTime.compareTo(lhs.createTime);
            }
            if (lhs.createTime != null) {
                return 1;
            }
            return -1;
        }
    };

    public class NoticeItem {
        public TbNoticeType  type;
        public List<TbNotice> notices = new ArrayList<>();
    }

}
