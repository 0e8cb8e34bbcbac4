/*
 * Lists the files of the file cache folder, grouped by the month of their last change, in an
 * adapter that takes alternating month keys and file lists. loadFiles runs once in onCreate, and
 * taps come back from the adapter through onGridViewItemClick.
 */
package jd.dd.waiter.ui;

import android.os.Bundle;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.adapter.GridViewFileListAdapter;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.util.FileUtils;
import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

/**
 * The files received in chats, kept in the file cache folder, grouped by the month they were
 * saved in; a tap opens the file with the system.
 */
public class ActivityFilePreview extends BaseActivity implements GridViewFileListAdapter.FilePreViewListener {

	private ListView mListView;
	private GridViewFileListAdapter mGridViewFileListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_preview);
		NavigationBar navigationBar = getNavigationBar();
		navigationBar.getPrimaryNavigationBarItemGroup().addNavigationBarItem(
				navigationBar.newNavigationBarItem(R.id.back, null, R.drawable.ic_back, 3));
		navigationBar.setTitle(R.string.activity_file_preview_title);
		mListView = (ListView) findViewById(R.id.activity_file_preview_gridviewList);
		mGridViewFileListAdapter = new GridViewFileListAdapter(this, this);
		mListView.setAdapter(mGridViewFileListAdapter);
		loadFiles();
	}

	@Override
	public void onNavigationItemClick(NavigationBarItem navigationBarItem) {
		if (navigationBarItem.getId() == R.id.back) {
			finish();
		}
	}

	// 按月份分组文件
	private void loadFiles() {
		File[] files = FileUtils.getFileCacheDir().listFiles();
		// A missing or empty folder leaves the list empty.
		if (files == null || files.length == 0) {
			return;
		}
		HashMap<String, ArrayList<Object>> tmpMap = new HashMap<String, ArrayList<Object>>();
		List<String> keys = new ArrayList<String>();
		Calendar calendar = Calendar.getInstance();
		for (File file : files) {
			// Subfolders are skipped; only plain files are listed.
			if (!file.isFile()) {
				continue;
			}
			calendar.setTimeInMillis(file.lastModified());
			// The key is just the month number, 1 to 12, with no year: a file changed in March of
			// any year lands under "3".
			String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
			ArrayList<Object> list = tmpMap.get(month);
			if (list == null) {
				list = new ArrayList<Object>();
				// keys records each month once, in the order first seen, before sorting.
				keys.add(month);
				tmpMap.put(month, list);
			}
			list.add(file);
		}
		// Groups are ordered by the comparator declared in ActivityImagePreview.
		Collections.sort(keys, new ActivityImagePreview.ComparatorValues());
		for (String key : keys) {
			// Each group is added as its month key followed by its file list, so the adapter holds
			// key, files, key, files in sorted order.
			mGridViewFileListAdapter.add(key);
			mGridViewFileListAdapter.add(tmpMap.get(key));
		}
	}

	@Override
	public void onGridViewItemClick(File file) {
		// Opening is left to FileUtils, which gets the file's path.
		FileUtils.openFileViaAndroid(this, file.getPath());
	}
}
