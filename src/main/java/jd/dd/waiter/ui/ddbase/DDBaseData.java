/*
 * Plain row model that the DD adapter and holders read; its public fields are set directly by
 * callers.
 */
package jd.dd.waiter.ui.ddbase;

/**
 * Row data shown by the DD holders: a title, a description and an icon, the object the row stands
 * for (target), and the view type that picks the holder layout.
 */
public class DDBaseData implements IDDBaseData {
    public int viewType;
    public String title;
    public CharSequence desc;
    /**
     * Zero means no icon, and DDBaseHolder then leaves the image view alone.
     */
    public int iconRes;
    /**
     * The paging fragment keeps its footer status here as an Integer.
     */
    public Object target;

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public CharSequence getDesc() {
        return desc;
    }
}
