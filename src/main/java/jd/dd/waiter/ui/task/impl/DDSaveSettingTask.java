package jd.dd.waiter.ui.task.impl;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbMySetting;
import jd.dd.waiter.ui.task.BaseNoArgsAsyncTask;

/**
 * Saves the signed-in user's settings (MyInfo.mConfig), as the setting screens changed them, to
 * the core's database off the main thread. The result tells whether there were settings to save.
 */
public class DDSaveSettingTask extends BaseNoArgsAsyncTask<Boolean> {

    @Override
    protected Boolean doInBackground(Void... voids) {
        TbMySetting setting = MyInfo.mConfig;
        if (setting == null) {
            return false;
        }
        DbHelper.saveMySetting(setting);
        return true;
    }
}
