/*
 * Feeds an ExpandableListView with quick-reply groups, each holding a list of Sp phrases that are
 * shown as child rows. Groups are sorted by groupid whenever data is set, and the same sort also
 * orders each group's phrases by their order field. The update and delete methods search the
 * shared mGroups list by id, change it in place and call notifyDataSetChanged so the list redraws.
 * Each row view also carries its group and phrase ids and names as keyed tags, so they can be read
 * back from the view itself.
 */
package jd.dd.waiter.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jd.cdyjy.jimcore.http.entities.IeqAllPhases.Group;
import jd.cdyjy.jimcore.http.entities.IeqAllPhases.Sp;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.util.SmilyParser;

public class QuickReplyAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private LayoutInflater mChildInflater;
    private LayoutInflater mGroupInflater;
    /**
     * Kept so putGroupData can expand or collapse each group to match its isExpandGroup flag.
     */
    private ExpandableListView mExpandableListView;
    /**
     * Holds the caller's list object itself, sorted in place, so later renames and removals change
     * that same list.
     */
    private List<Group> mGroups;

    /**
     * 列表内的Group按照groupid排序，Group内的Child按照order排序。
     */
    public QuickReplyAdapter(Context context, ExpandableListView expandableListView, List<Group> groups) {
        mContext = context;
        mChildInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGroupInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Sorting the groups also sorts the sps of each group taking part in a comparison, because
        // GroupComparator sorts children inside compare.
        Collections.sort(groups, new GroupComparator());
        mGroups = groups;
        mExpandableListView = expandableListView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mGroups.get(groupPosition).sps.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ExpandableListHolder holder;
        // A new row gets a holder stored as the view's plain tag; a recycled row reuses the holder
        // it already carries.
        if (convertView == null) {
            convertView = mChildInflater.inflate(R.layout.chatting_bottom_quick_reply_childen_item, null);
            holder = new ExpandableListHolder();
            convertView.setTag(holder);
            holder.itemName = (TextView) convertView.findViewById(R.id.txt_desc);
        }
        else {
            holder = (ExpandableListHolder) convertView.getTag();
        }

        Group group = mGroups.get(groupPosition);
        if (group != null) {
            Sp phase = group.sps.get(childPosition);
            // A null phrase or empty content skips both the tags and the text, so a recycled view
            // keeps whatever it showed before.
            if (phase != null && !TextUtils.isEmpty(phase.content)) {
                // Keyed tags let code that gets this row view recover the group and phrase without
                // asking the adapter.
                convertView.setTag(R.id.quick_reply_group_id, group.groupid);
                convertView.setTag(R.id.quick_reply_group_name, group.groupName);
                convertView.setTag(R.id.quick_reply_phase_id, phase.phaseid);
                convertView.setTag(R.id.quick_reply_phase_name, phase.content);
                // The content goes through the smiley parser, and the CharSequence it returns, not
                // the raw string, is what the row shows.
                CharSequence cs = SmilyParser.getInstance().addSmileySpans(phase.content);
                holder.itemName.setText(cs);
            }
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroups.get(groupPosition).sps.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ExpandableListHolder holder;
        if (convertView == null) {
            convertView = mGroupInflater.inflate(R.layout.chatting_bottom_quick_reply_item, null);
            holder = new ExpandableListHolder();
            // Only group rows look up the icon; child-row holders leave itemIcon null.
            holder.itemIcon = (ImageView) convertView.findViewById(R.id.chatting_bottom_quick_reply_item_icon);
            convertView.setTag(holder);
            holder.itemName = (TextView) convertView.findViewById(R.id.chatting_bottom_quick_reply_item_name);
        }
        else {
            holder = (ExpandableListHolder) convertView.getTag();
        }
        Group group = mGroups.get(groupPosition);
        if (group != null && !TextUtils.isEmpty(group.groupName)) {
            convertView.setTag(R.id.quick_reply_group_id, group.groupid);
            convertView.setTag(R.id.quick_reply_group_name, group.groupName);
            CharSequence cs = SmilyParser.getInstance().addSmileySpans(group.groupName);
            holder.itemName.setText(cs);
            if (holder.itemIcon != null) {
                // The icon's selected state follows isExpanded, so it changes each time the group
                // opens or closes and this view is rebuilt.
                holder.itemIcon.setSelected(isExpanded);
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when a group or phrase is deleted, so they cannot be
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Shared by both row kinds: group rows fill both fields, child rows fill only itemName.
     */
    class ExpandableListHolder {
        TextView itemName;
        ImageView itemIcon;
    }

    public interface OnPhaseItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int groupPosition, int childPosition, long id);
    }

    /**
     * Replaces the data with the newly sorted list, then sets each group's expansion from its
     * isExpandGroup flag, indexed by the group's position after sorting.
     */
    public void putGroupData(List<Group> groups) {
        Collections.sort(groups, new GroupComparator());
        mGroups = groups;

        for (int i = 0; i < mGroups.size(); i++) {
            Group group = mGroups.get(i);
            if (group.isExpandGroup) {
                mExpandableListView.expandGroup(i);
            }
            else {
                mExpandableListView.collapseGroup(i);
            }
        }

        super.notifyDataSetChanged();
    }

    /**
     * 更新修改的那个Group
     */
    public void updateAGroup(int groupid, String groupName) {
        // Only the first group with a matching groupid is renamed; with no match nothing changes
        // and no redraw is requested.
        for (Group group : mGroups) {
            if (group != null && group.groupid == groupid) {
                group.groupName = groupName;
                super.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 更新修改的那个快速回复
     */
    public void updateAPhase(int groupid, int phaseid, String phaseName) {
        // Checks every group with the given groupid and stops at the first matching phrase; the
        // flag carries that stop out of the inner loop. Example: two groups both with groupid 5
        // and the phrase only in the second, so the first is searched without a hit and the
        // second's phrase is updated.
        for (Group group : mGroups) {
            if (group != null && group.groupid == groupid) {
                boolean value = false;
                for (Sp sp : group.sps) {
                    if (sp != null && sp.phaseid == phaseid) {
                        sp.content = phaseName;
                        super.notifyDataSetChanged();
                        value = true;
                        break;
                    }
                }
                if (value) {
                    break;
                }
            }
        }
    }

    /**
     * 删除一个组
     */
    public void deleteAGroup(int groupid) {
        // The match is found first and removed after the loop, because removing from a list while
        // a for-each loop walks it throws ConcurrentModificationException for the standard lists.
        Group deleteGroup = null;
        for (Group group : mGroups) {
            if (group != null && group.groupid == groupid) {
                deleteGroup = group;
                break;
            }
        }
        if (deleteGroup != null) {
            mGroups.remove(deleteGroup);
            super.notifyDataSetChanged();
        }
    }

    /**
     * 删除一个组中的某个快速回复项
     */
    public void deleteAPhase(int groupid, int phaseid) {
        // Group and phrase are remembered and the phrase is removed after both loops end, for the
        // same reason as in deleteAGroup.
        Group deleteGroup = null;
        Sp deleteSp = null;
        for (Group group : mGroups) {
            if (group != null && group.groupid == groupid) {
                boolean value = false;
                for (Sp sp : group.sps) {
                    if (sp != null && sp.phaseid == phaseid) {
                        deleteGroup = group;
                        deleteSp = sp;
                        value = true;
                        break;
                    }
                }
                if (value) {
                    break;
                }
            }
        }
        if (deleteGroup != null && deleteSp != null) {
            deleteGroup.sps.remove(deleteSp);
            super.notifyDataSetChanged();
        }
    }

    /**
     * Orders phrases by ascending order value.
     */
    public static class ChildComparator implements Comparator<Sp> {

        @Override
        public int compare(Sp sp1, Sp sp2) {
            // A null first phrase compares as equal to any phrase.
            return sp1 == null ? 0 : sp1.order - sp2.order;
        }

    }

    /**
     * Orders groups by ascending groupid and, as a side effect, sorts the sps of both compared
     * groups by order; the constructor and putGroupData get their child ordering this way.
     */
    public static class GroupComparator implements Comparator<Group> {

        @Override
        public int compare(Group group1, Group group2) {
            if (group1 != null) {
                Collections.sort(group1.sps, new ChildComparator());
            }
            if (group2 != null) {
                Collections.sort(group2.sps, new ChildComparator());
            }
            // A null first group compares as equal to any group.
            return group1 == null ? 0 : group1.groupid - group2.groupid;
        }

    }
}
