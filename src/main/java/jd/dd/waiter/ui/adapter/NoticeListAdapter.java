/*
 * Shows notices in a list and narrows them by a text query. setNotices copies the given notices
 * into a full list and a displayed list, and getCount and getItem read only the displayed list.
 * The filter searches the full list on a worker thread, then publishResults, on the UI thread,
 * replaces the displayed list and refreshes the view, so an empty query brings back every notice.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jd.cdyjy.jimcore.db.dbtable.TbNotice;
import jd.dd.waiter.R;
import jd.dd.waiter.util.DateUtils;

public class NoticeListAdapter extends VHAdapter implements Filterable {

    public NoticeListAdapter(Activity context) {
        super(context);
    }

    @Override
    public int getCount() {
        // Counts the displayed list rather than mData, so while a query is active only its matches
        // are rows.
        return mFilteredData.size();
    }

    @Override
    public Object getItem(int position) {
        return mFilteredData.get(position);
    }

    @Override
    protected View createItemView(int position, ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_system_message_list_item, viewGroup, false);
    }

    @Override
    protected VH createViewHolder(int position) {
        return new ViewHolder();
    }

    private class ViewHolder extends VH {
        TextView title;
        TextView time;
        TextView content;

        @Override
        public void setupViewItem(View v, int position) {
            // Runs when a row view is set up; fillViewItem uses these fields, so this lookup must
            // come first.
            title = (TextView) v.findViewById(R.id.title);
            time = (TextView) v.findViewById(R.id.time);
            content = (TextView) v.findViewById(R.id.content);
        }

        @Override
        public void fillViewItem(Object obj, int position) {
            TbNotice notice = (TbNotice) obj;
            title.setText(notice.title);
            content.setText(notice.content);
            time.setText(DateUtils.formatSocialDate(notice.createTime));
        }
    }

    /**
     * Holds what the list shows: either all of mData or the matches of the last published query.
     */
    private List<TbNotice> mFilteredData = new ArrayList<>();
    private List<TbNotice> mData = new ArrayList<>();

    /**
     * Copies the entries instead of keeping the caller's list, so later changes to that list don't
     * reach the adapter; any earlier query result is dropped until the filter runs again.
     */
    public void setNotices(List<TbNotice> data) {
        mData.clear();
        mData.addAll(data);

        mFilteredData.clear();
        mFilteredData.addAll(data);
        notifyDataSetChanged();
    }

    private Filter mFilter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults res = null;
            // A null or empty query leaves res null, which publishResults reads as a signal to
            // show every notice.
            if (!TextUtils.isEmpty(charSequence)) {
                res = new FilterResults();
                ArrayList<TbNotice> result = new ArrayList<>();
                res.values = result;
                for (TbNotice notice : mData) {
                    // Matching is a case-sensitive substring test on title or content: the query
                    // "sale" matches the title "Flash sale" but not "Sale today".
                    if (notice.title.contains(charSequence) || notice.content.contains(charSequence)) {
                        result.add(notice);
                    }
                }
                res.count = result.size();
            }
            return res;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            mFilteredData.clear();
            if (filterResults == null) {
                mFilteredData.addAll(mData);
            } else {
                // values is always the ArrayList of TbNotice built above, so this cast holds.
                mFilteredData.addAll((Collection<TbNotice>) filterResults.values);
            }
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return mFilter;
    }
}
