/*
 * Loads the current user's plugins of one category from the database, shows them as adapter items
 * and writes them back on pause. The rows are copied into IepPlugin objects, the type the adapter
 * and DbHelper.updatePlugs work with, so switches changed in the list reach the table only through
 * onPause.
 */
package jd.dd.waiter.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbPlugin;
import jd.cdyjy.jimcore.http.entities.IepPlugin;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.adapter.WorkDataSettingAdapter;
import jd.dd.waiter.ui.base.BaseActivity;

/**
 * Chooses which data tiles the workspace shows: one switch per data plugin (category 6 unless the
 * intent's "category_id" says otherwise); the choice is saved to the plugin table when the screen
 * is left, and the workspace reads it again when it resumes.
 */
public class ActivityWorkDataSetting extends BaseActivity {

    private WorkDataSettingAdapter mAdapter;
    private int mCategoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_data_setting);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        getNavigationBar().setTitle(R.string.title_workspace_data_setting);
        // Without the extra, the data plugin category is used.
        mCategoryId = getIntent().getIntExtra("category_id", TbPlugin.CATEGORY_DATA_PLUGIN);
        mAdapter = new WorkDataSettingAdapter(this);
        ((ListView) findViewById(R.id.list)).setAdapter(mAdapter);

        ArrayList<Object> items = new ArrayList<Object>();
        List<TbPlugin> plugins = DbHelper.queryWorkDataPlugins(AppConfig.getInst().getUid(), mCategoryId);
        if (plugins != null) {
            for (TbPlugin plugin : plugins) {
                IepPlugin p = new IepPlugin();
                p.id = plugin.pluginId;
                p.name = plugin.name;
                p.categoryId = plugin.categoryId;
                p.configArgs = plugin.configArgs;
                p.description = plugin.description;
                p.icon = plugin.icon;
                // Every field is copied so that writing the items back in onPause keeps each row's
                // values.
                p.isLoad = plugin.isLoad;
                p.positionId = plugin.positionId;
                p.sort = plugin.sort;
                p.startArgs = plugin.startArgs;
                p.requestUrl = plugin.requestUrl;
                p.localSort = plugin.localSort;
                items.add(p);
            }
        }
        mAdapter.setItems(items);
        // The empty hint shows when the query returns null or no rows.
        findViewById(R.id.empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause runs whenever the screen is left, including going to the background, so the
        // table is updated each time; an empty list writes nothing.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            // The adapter's items are passed as a new list.
            DbHelper.updatePlugs(AppConfig.getInst().getUid(), new ArrayList<Object>(mAdapter.items()));
        }
    }
}
