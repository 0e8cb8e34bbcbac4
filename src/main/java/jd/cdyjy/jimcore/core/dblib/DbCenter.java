/*
 * Opens the SQLCipher core database once, when the object is built, and gives every caller the
 * same DbUtils that wraps that connection.
 */
package jd.cdyjy.jimcore.core.dblib;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.DbUtils;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;

/**
 * Opens the core database (DbHelper.NAME) with the core key, CoreCommonUtils.getKey() (the key
 * DbHelper.coypDb sets before it exports the database), and holds its DbUtils.
 */
public class DbCenter {

    private final DbUtils mDb;

    public DbCenter(Context context) {
        // openOrCreateDatabase creates the file in the app's database directory when it is absent;
        // the null argument passes no cursor factory.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(
                context.getDatabasePath(DbHelper.NAME), CoreCommonUtils.getKey(), null);
        mDb = new DbUtils(database);
    }

    public DbUtils db() {
        return mDb;
    }
}
