/*
 * Records protocol traffic as one line per entry in day-named files in the app's private storage,
 * and reads those files back. It also offers two debug helpers that copy the app database to
 * external storage. Each file name joins an up, down or http prefix to a yyyy-MM-dd date, so every
 * day gets its own file. save appends a line and read returns all lines, while IepProtoclRecoder
 * is the JSON shape of one http entry.
 */
package jd.dd.waiter.monitor;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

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

import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;
import jd.dd.waiter.App;

import net.sqlcipher.database.SQLiteDatabase;

public class ProtocolRecorder {
    /**
     * Global switch checked by save; when it is false, nothing is written.
     */
    public static boolean record = true;

    /**
     * Serialized with Gson; the SerializedName values are the JSON keys in the files, so a field
     * can be renamed without breaking old files only if its annotation stays the same.
     */
    public static class IepProtoclRecoder {
        @Expose
        @SerializedName("type")
        public String type;
        @Expose
        @SerializedName("method")
        public String method;
        @Expose
        @SerializedName("requestHeaderSize")
        public int requestHeaderSize;   // 请求头的大小
        @Expose
        @SerializedName("postDateSize")
        public int postDateSize; // 请求体的大小
        @Expose
        @SerializedName("responseHeaderSize")
        public int responseHeaderSize; // 应答header的大小
        @Expose
        @SerializedName("responseContentSize")
        public int responseContentSize; // 应答body的大小
        @Expose
        @SerializedName("http")
        public String http;         // 完整报文
    }

    /**
     * Each prefix also has a no-argument form that fills in today's date; readers must pass the
     * date in the same yyyy-MM-dd form to reach the same file.
     */
    public static String formatUpFileName(String aStringDate) {
        return String.format("up_protocol_%s", aStringDate);
    }

    public static String formatUpFileName() {
        SimpleDateFormat dateFormat   =   new SimpleDateFormat("yyyy-MM-dd");
        String date= dateFormat.format(new Date(System.currentTimeMillis()));
        return formatUpFileName(date);
    }

    public static String formatDownFileName(String aStringDate) {
        return String.format("down_protocol_%s", aStringDate);
    }

    public static String formatDownFileName() {
        SimpleDateFormat dateFormat   =   new SimpleDateFormat("yyyy-MM-dd");
        String date= dateFormat.format(new Date(System.currentTimeMillis()));
        return formatDownFileName(date);
    }

    public static String formatHttpFileName() {
        SimpleDateFormat dateFormat   =   new SimpleDateFormat("yyyy-MM-dd");
        String date= dateFormat.format(new Date(System.currentTimeMillis()));
        return formatHttpFileName(date);
    }

    public static String formatHttpFileName(String aStringDate) {
        return String.format("http_protocol_%s", aStringDate);
    }

    /**
     * Opens the private file in append mode, writes the text and a newline, and closes the stream
     * in finally; open and write errors are swallowed, so a failed save is silent. aProtocol must
     * not contain a line break, since read treats each line as one entry.
     */
    public static void save(Context context, String aFileName, String aProtocol) {
        if (record) {
            OutputStream os = null;
            try
            {
                os = context.openFileOutput(aFileName, Context.MODE_APPEND);
                os.write(aProtocol.getBytes());
                os.write("\n".getBytes());
                os.flush();
            } catch (FileNotFoundException afne) {

            } catch (IOException ioe) {

            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Decodes UTF-8 and collects each line without its terminator; an empty stream gives an empty
     * list.
     */
    private static ArrayList<String> stream2StringList(InputStream ins) throws IOException {
        ArrayList<String> retStringList = new ArrayList<String>();
        BufferedReader br = new BufferedReader(new InputStreamReader(ins, "utf-8"));
        String line = br.readLine();
        while (line != null) {
            retStringList.add(line);
            line = br.readLine();
        }
        return retStringList;
    }

    /**
     * Returns null rather than an empty list when the file is missing or reading fails, so callers
     * must check for null.
     */
    public static ArrayList<String> read(Context context, String aFileName) {
        ArrayList<String> ret = null;
        InputStream is = null;
        try {
            is = context.openFileInput(aFileName);
            ret = stream2StringList(is);
        } catch (FileNotFoundException afne) {

        } catch (IOException ioe) {

        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
        return ret;
    }

    /**
     * Copies the raw database file byte by byte to a fixed name on external storage, deleting any
     * earlier copy first, and reports the result in a toast: the path on success, a not-created
     * message when the database is absent, and the exception message on failure.
     */
    public static void copyDBFile2(Context context) {
        try {
            File oldfile = App.getAppContext().getDatabasePath("dd_seller2.db");
            if (oldfile != null && oldfile.exists()) {
                String oldPath = oldfile.getAbsolutePath();
                String newPath = Environment.getExternalStorageDirectory() + "/dd_seller.db";
                File fnewPath = new File(newPath);
                if (fnewPath.exists()) {
                    fnewPath.delete();
                }

                int bytesum = 0;
                int byteread = 0;
                if (oldfile.exists()) {
                    InputStream inStream = new FileInputStream(oldPath);
                    FileOutputStream fs = new FileOutputStream(newPath);
                    byte[] buffer = new byte[1444];
                    while ( (byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread;
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                    inStream.close();
                    fs.close();
                }

                Toast.makeText(context, "数据库拷贝成功：\n" + newPath, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "数据库未创建", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, "数据库拷贝失败：\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Exports through SQLCipher instead of copying bytes: the open database is keyed, the external
     * file is attached, sqlcipher_export writes the schema and data into it, and the file is
     * detached. The old copy is deleted first so the export goes into a fresh file, and any
     * failure is shown as a toast.
     */
    public static void copyDBFile(Context context) {
        try {
            String sdcardDbPath = Environment.getExternalStorageDirectory() + "/dd_seller.db";
            File fnewPath = new File(sdcardDbPath);
            if (fnewPath != null && fnewPath.exists()) {
                fnewPath.delete();
            }

            SQLiteDatabase result = DbHelper.db().getDatabase();
            result.execSQL("PRAGMA key = '" + CoreCommonUtils.getKey() + "'");
            result.execSQL("ATTACH DATABASE '" + sdcardDbPath + "' AS dd_seller KEY ''");
            result.rawExecSQL("SELECT sqlcipher_export('dd_seller')");
            // Detaching releases the external file from the open connection once the export has
            // finished.
            result.execSQL("DETACH DATABASE dd_seller");

            Toast.makeText(context, "数据库拷贝成功：\n" + sdcardDbPath, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.toString();
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
        }

    }
}
