// Stand-in for SQLCipher's SQLiteDatabase (its native library does not load on a JVM): hands every call on to android.database.sqlite, without encryption.
// Keys are ignored: the password given to openOrCreateDatabase is not applied, and plain SQLite takes "PRAGMA key = ..." (an
// unknown pragma) and "ATTACH ... KEY ..." as no-ops; sqlcipher_export, which plain SQLite lacks, is done here (see rawExecSQL).
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {

    /**
     * Builds cursors for queries; none is needed here, the database's own is used.
     */
    public interface CursorFactory {
    }

    private static final Pattern EXPORT = Pattern.compile("\\s*SELECT\\s+sqlcipher_export\\('(\\w+)'\\)\\s*", Pattern.CASE_INSENSITIVE);

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * SQLCipher loads its native libraries here; android.database.sqlite needs none.
     */
    public static void loadLibs(Context context) {
    }

    /**
     * Opens the file, creating it when missing. The password is ignored: the file is plain,
     * unencrypted SQLite.
     */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    /**
     * Runs a statement that may return rows, such as a SELECT of a function, and drops the rows.
     * "SELECT sqlcipher_export('name')" copies every table of main into the attached database name.
     */
    public void rawExecSQL(String sql) {
        Matcher export = EXPORT.matcher(sql);
        if (export.matches()) {
            Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%'", null);
            try {
                while (tables.moveToNext()) {
                    String table = tables.getString(0);
                    // CREATE TABLE ... AS copies only columns and rows, with no keys, constraints,
                    // indexes, triggers or views, all of which SQLCipher's sqlcipher_export also
                    // copies.
                    db.execSQL("CREATE TABLE \"" + export.group(1) + "\".\"" + table + "\" AS SELECT * FROM main.\"" + table + "\"");
                }
            } finally {
                tables.close();
            }
            return;
        }
        Cursor cursor = db.rawQuery(sql, null);
        try {
            cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }
}
