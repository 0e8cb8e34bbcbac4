package jd.cdyjy.jimcore.core.dblib;

import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.DbUtils;

/**
 * Opens the core database (DbHelper.NAME) and holds its DbUtils. It is opened with an empty
 * key: the database library at hand (stubs/net/sqlcipher) cannot encrypt.
 * A database of another DbHelper.VERSION loses its tables, which are made again from the
 * entities on first use.
 */
public class DbCenter {

    private final DbUtils mDb;

    public DbCenter(Context context) {
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(
                context.getDatabasePath(DbHelper.NAME), "", null);
        int version = database.getVersion();
        if (version != DbHelper.VERSION) {
            if (version != 0) {
                dropTables(database);
            }
            database.setVersion(DbHelper.VERSION);
        }
        mDb = new DbUtils(database);
    }

    public DbUtils db() {
        return mDb;
    }

    private static void dropTables(SQLiteDatabase database) {
        List<String> names = new ArrayList<String>();
        Cursor cursor = database.rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('sqlite_sequence', 'android_metadata')", null);
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String name : names) {
            database.execSQL("DROP TABLE IF EXISTS \"" + name.replace("\"", "\"\"") + "\"");
        }
    }
}
