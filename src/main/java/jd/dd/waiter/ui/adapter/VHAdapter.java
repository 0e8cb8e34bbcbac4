/*
 * Base for list adapters that keep their rows in one list of plain Objects and leave layout and
 * binding to subclasses. getView asks the subclass for a holder and an item view only when no
 * recycled view is offered. It runs setupViewItem once and parks the holder in the view's tag,
 * then on every call fetches the item and hands it to fillViewItem. Most mutators call
 * notifyDataSetChanged right away; the NoNotifyUI ones leave that call to the caller after a
 * batch.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持多种ViewHolder的Adapter
 */
public abstract class VHAdapter extends BaseAdapter {
    /**
     * Only the initial capacity of the default list; setItems swaps in the caller's list.
     */
    private static int LIST_CAPACITY_SIZE = 30;
    protected Activity mContext;
    protected LayoutInflater mInflater;
    protected List<Object> mItems = new ArrayList<Object>(LIST_CAPACITY_SIZE);

    public VHAdapter(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * After this the adapter holds the caller's list itself, so later changes by the caller show
     * up here.
     */
    public void setItems(ArrayList<Object> objs) {
        mItems = objs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions yield null rather than throwing: with 3 items, position 3 or -1
        // gives null.
        return mItems.size() > 0 && position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when rows before it are inserted or removed.
        return position;
    }

    public void removeAll() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * 这一组函数用于一次性在列表中处理一批数据的情形，
     * 不调用notifyDataSetChanged
     */
    public void removeAllNoNotifyUI() {
        mItems.clear();
    }

    /**
     * Clears before copying, so this replaces the contents rather than appending.
     */
    public void addAllNoNotifyUI(ArrayList<Object> objs) {
        mItems.clear();
        for (Object obj : objs) {
            mItems.add(obj);
        }
    }

    public void addNoNotifyUI(Object obj) {
        mItems.add(obj);
    }

    public void insertNoNotifyUI(int position, Object obj) {
        mItems.add(position, obj);
    }

    public void replace(int position, Object obj) {
        if (mItems.size() > 0 && position >= 0 && position < mItems.size()) {
            mItems.set(position, obj);
            notifyDataSetChanged();
        }
    }

    public void add(Object obj) {
        mItems.add(obj);
        notifyDataSetChanged();
    }

    public void addList(ArrayList<Object> objs) {
        for (Object obj : objs) {
            mItems.add(obj);
        }
        notifyDataSetChanged();
    }

    /**
     * A negative position is clamped to 0; a position past the end still throws
     * IndexOutOfBoundsException from List.add.
     */
    public void insert(int position, Object obj) {
        if (position < 0) {
            position = 0;
        }
        mItems.add(position, obj);
        notifyDataSetChanged();
    }

    /**
     * indexOf and remove both use equals, so the first equal element is taken out and newObj goes
     * into its slot: [a, b, c] updated at b gives [a, new, c]. The list is redrawn even when
     * origObj is absent.
     */
    public void update(Object origObj, Object newObj) {
        int pos = mItems.indexOf(origObj);
        if (pos >= 0 && pos < mItems.size()) {
            mItems.remove(origObj);
            mItems.add(pos, newObj);
        }
        notifyDataSetChanged();
    }

    /**
     * Passing an Integer picks this overload, not remove(int), since Java matches the boxed type
     * exactly.
     */
    public void remove(Object obj) {
        if (obj != null) {
            mItems.remove(obj);
            notifyDataSetChanged();
        }
    }

    public void remove(int position) {
        if (mItems.size() > 0 && position >= 0 && position < mItems.size()) {
            mItems.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, so changes made through it skip notifyDataSetChanged.
     */
    public List<Object> items() {
        return mItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder = null;
        if (convertView == null) {
            holder = createViewHolder(position);
            convertView = createItemView(position, parent);
            // A subclass that returns no view makes getView return null.
            if(convertView == null){
                return null;
            }
            holder.setupViewItem(convertView, position);
            convertView.setTag(holder);
        } else {
            // A recycled view is expected to carry the holder set above; a view without a tag
            // leaves holder null, and binding is skipped.
            holder = (VH) convertView.getTag();
        }
        if (null != holder) {
            holder.item = getItem(position);
            holder.fillViewItem(holder.item, position);

        }
        return convertView;
    }

    protected abstract View createItemView(int position, ViewGroup parent);

    protected abstract VH createViewHolder(int position);

    public abstract class VH {
        public Object item;

        protected VH() {
        }

        abstract public void fillViewItem(Object obj, int position);

        abstract public void setupViewItem(View convertView, int position);
    }
}
