/*
 * Writes and reads per-day protocol logs in the app's private files, and exports the app database
 * to external storage for debugging. A log name is a prefix (up_protocol_, down_protocol_ or
 * http_protocol_) plus a yyyy-MM-dd date; the no-argument variants use today's local date. save
 * appends one line per call and read returns the file's lines, which is how
 * ActivityDebugMonitorHTTP loads a day's entries. Both copy methods write dd_seller.db in the
 * external storage root and report the result by Toast.
 */
package jd.dd.seller.monitor;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jd.dd.seller.App;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.util.JDNDKToolUtil;

import net.sqlcipher.database.SQLiteDatabase;

public class ProtocolRecorder {

    /**
     * Global switch checked by save; while false, save writes nothing. It is public and not final,
     * so any code can change it at run time.
     */
    public static boolean record = true;

    public static String formatUpFileName(String formatDateName) {
        return String.format("up_protocol_%s", formatDateName);
    }

    public static String formatUpFileName() {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        String formatDateName = format1.format(new Date(System.currentTimeMillis()));
        return formatUpFileName(formatDateName);
    }

    public static String formatDownFileName(String formatDateName) {
        return String.format("down_protocol_%s", formatDateName);
    }

    public static String formatDownFileName() {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        String formatDateName = format1.format(new Date(System.currentTimeMillis()));
        return formatDownFileName(formatDateName);
    }

    public static String formatHttpFileName() {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        String formatDateName = format1.format(new Date(System.currentTimeMillis()));
        return formatHttpFileName(formatDateName);
    }

    public static String formatHttpFileName(String formatDateName) {
        return String.format("http_protocol_%s", formatDateName);
    }

    public static void save(Context context, String fileName, String content) {
        if (!record)
            return;

        OutputStream os = null;
        try {
            // MODE_APPEND keeps earlier lines of the same day's file. A newline follows each
            // content, so read returns one string per save, but content that itself contains
            // newlines comes back as several entries.
            os = context.openFileOutput(fileName, Context.MODE_PRIVATE | Context.MODE_APPEND);
            os.write(content.getBytes());
            os.write("\n".getBytes());
            os.flush();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Decodes as UTF-8 and drops line terminators; an empty file gives an empty list, not null.
     * The caller closes the stream.
     */
    private static ArrayList<String> stream2StringList(InputStream stream) throws IOException {
        String line;
        ArrayList<String> retStringList = new ArrayList<String>();

        BufferedReader br = new BufferedReader(new InputStreamReader(stream, "utf-8"));
        line = br.readLine();
        while (line != null) {
            retStringList.add(line);
            line = br.readLine();
        }

        return retStringList;
    }

    /**
     * Reads the file line by line; returns null if it cannot be read.
     */
    public static ArrayList<String> read(Context context, String fileName) {
        InputStream is = null;
        try {
            is = context.openFileInput(fileName);
            return stream2StringList(is);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return null;
    }

    /**
     * Exports the open SQLCipher database on its own connection. It sets the key, attaches the
     * target file as dd_seller, copies the content with sqlcipher_export, then detaches. Any old
     * file at the target is deleted first, and any exception is shown as Toast text.
     */
    public static void copyDBFile(Context context) {
        try {
            String newPath = Environment.getExternalStorageDirectory() + "/dd_seller.db";
            File fnewPath = new File(newPath);
            if (fnewPath != null && fnewPath.exists()) {
                // 文件存在时,删除文件.
                fnewPath.delete();
            }

            SQLiteDatabase result = DbHelper.db().getDatabase();
            result.execSQL("PRAGMA key = '" + JDNDKToolUtil.getKey() + "'");
            result.execSQL("ATTACH DATABASE '" + newPath + "' AS dd_seller KEY ''");
            result.rawExecSQL("SELECT sqlcipher_export('dd_seller')");
            result.execSQL("DETACH DATABASE dd_seller");

            Toast.makeText(context, "数据库拷贝成功：\n" + newPath, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.toString();
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the file of dd_seller2.db byte for byte to the same external path, with no SQLCipher
     * step, so the copy keeps the file exactly as stored. It stops with a Toast when that database
     * file does not exist.
     */
    public static void copyDBFile2(Context context) {
        try {
            File oldfile = App.getInst().getDatabasePath("dd_seller2.db");
            if (oldfile == null || !oldfile.exists()) {
                Toast.makeText(context, "数据库未创建", Toast.LENGTH_LONG).show();
                return;
            }

            String oldPath = oldfile.getAbsolutePath();
            String newPath = Environment.getExternalStorageDirectory() + "/dd_seller.db";
            File fnewPath = new File(newPath);
            if (fnewPath.exists()) {
                // 文件存在时,删除文件.
                fnewPath.delete();
            }

            int bytesum = 0;
            int byteread = 0;
            if (oldfile.exists()) {
                // 文件存在时
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                // read returns -1 at end of file; only byteread bytes of each chunk are written,
                // so the last, shorter chunk is not padded.
                while ((byteread = inStream.read(buffer)) != -1) {
                    // 字节数 文件大小
                    bytesum += byteread;
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }

            Toast.makeText(context, "数据库拷贝成功：\n" + newPath, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Any failure while opening, reading or writing ends here, with the exception message
            // in the Toast.
            Toast.makeText(context, "数据库拷贝失败：\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
