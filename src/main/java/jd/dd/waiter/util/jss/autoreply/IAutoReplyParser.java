/*
 * Reads and writes the local auto-reply settings as XML, with one root element holding three child
 * elements, firstReplyMsg, leaveReplyMsg and muteReplyMsg, each carrying an enable and a content
 * attribute. parse turns a stream in that layout into a map from the child tag name to an
 * AutoReplyEntity. updateLocalFileData goes the other way: it deletes the file, recreates it, and
 * serializes three entities into the same layout. Because both methods use the same tag and
 * attribute names, a file written by one can be read back by the other.
 */
package jd.dd.waiter.util.jss.autoreply;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jd.dd.waiter.App;
import jd.dd.waiter.util.LogUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * @description：读写本地自动回复配置XML文件
 */
public class IAutoReplyParser {
    /**
     * Log tag for both methods, taken from the simple class name.
     */
    private static String TAG = IAutoReplyParser.class.getSimpleName();

    /**
     * 解析XML:
     * @param is 输入流
     * @return 返回一个map
     */
    public static Map<String, Object> parse(InputStream is) {
        // Stays null until the parser reports START_DOCUMENT, so a stream that fails before that
        // point makes parse return null instead of an empty map.
        Map<String, Object> fastReplyMap = null;
        try {
            XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(is, "UTF-8");               //设置输入流 并指明编码方式
            int eventType = parser.getEventType();
            boolean enable;
            String content;
            AutoReplyEntity PO;
            // Pulls events one at a time until END_DOCUMENT, and parser.next() at the bottom of
            // the loop advances on every event type, including the ones the switch ignores.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // A fresh map per document; only the three known child tags add entries,
                        // and any other element is skipped.
                        fastReplyMap = new HashMap<String, Object>();

                        break;
                    case XmlPullParser.START_TAG:
                        // The root element is matched only so that it falls into an empty branch
                        // and is not treated as an entry.
                        if (parser.getName().equals("autoreply")) {
                        } else if (parser.getName().equals("firstReplyMsg")) {
                            // A missing or empty enable attribute becomes "false", so an element
                            // without the attribute is read as disabled.
                            String enableStr = parser.getAttributeValue("", "enable");
                            if (TextUtils.isEmpty(enableStr)){
                               enableStr = "false";
                            }
                            // Boolean.parseBoolean gives true only for "true" in any letter case,
                            // so enable="TRUE" reads as true and enable="1" or enable="yes" reads
                            // as false.
                            enable = Boolean.parseBoolean(enableStr);
                            // A missing content attribute gives null, which is stored in the
                            // entity as is.
                            content = parser.getAttributeValue("", "content");
                            PO = new AutoReplyEntity("firstReplyMsg", enable, content);
                            // Example: an element firstReplyMsg with enable="true" and
                            // content="hi" is stored under the key "firstReplyMsg" as an entity
                            // (firstReplyMsg, true, "hi"); a second element with the same tag
                            // later in the stream replaces it, because put overwrites.
                            fastReplyMap.put("firstReplyMsg", PO);
                        } else if (parser.getName().equals("leaveReplyMsg")) {
                            String enableStr = parser.getAttributeValue("", "enable");
                            if (TextUtils.isEmpty(enableStr)){
                                enableStr = "false";
                            }
                            enable = Boolean.parseBoolean(enableStr);
                            content = parser.getAttributeValue("", "content");
                            PO = new AutoReplyEntity("leaveReplyMsg", enable, content);
                            fastReplyMap.put("leaveReplyMsg", PO);
                        } else if (parser.getName().equals("muteReplyMsg")) {
                            String enableStr = parser.getAttributeValue("", "enable");
                            if (TextUtils.isEmpty(enableStr)){
                                enableStr = "false";
                            }
                            enable = Boolean.parseBoolean(enableStr);
                            content = parser.getAttributeValue("", "content");
                            PO = new AutoReplyEntity("muteReplyMsg", enable, content);
                            fastReplyMap.put("muteReplyMsg", PO);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // END_TAG keeps the entry already stored at START_TAG under the same key.
                        // The parser reports no attributes here, so an entry written here would
                        // end up with enable false and null content.
                        if (parser.getName().equals("autoreply")
                                || fastReplyMap.containsKey(parser.getName())) {
                        } else if (parser.getName().equals("firstReplyMsg")) {
                            String enableStr = parser.getAttributeValue("", "enable");
                            if (TextUtils.isEmpty(enableStr)){
                                enableStr = "false";
                            }
                            enable = Boolean.parseBoolean(enableStr);
                            content = parser.getAttributeValue("", "content");
                            PO = new AutoReplyEntity("firstReplyMsg", enable, content);
                            fastReplyMap.put("firstReplyMsg", PO);
                        } else if (parser.getName().equals("leaveReplyMsg")) {
                            String enableStr = parser.getAttributeValue("", "enable");
                            if (TextUtils.isEmpty(enableStr)){
                                enableStr = "false";
                            }
                            enable = Boolean.parseBoolean(enableStr);
                            content = parser.getAttributeValue("", "content");
                            PO = new AutoReplyEntity("leaveReplyMsg", enable, content);
                            fastReplyMap.put("leaveReplyMsg", PO);
                        } else if (parser.getName().equals("muteReplyMsg")) {
                            String enableStr = parser.getAttributeValue("", "enable");
                            if (TextUtils.isEmpty(enableStr)){
                                enableStr = "false";
                            }
                            enable = Boolean.parseBoolean(enableStr);
                            content = parser.getAttributeValue("", "content");
                            PO = new AutoReplyEntity("muteReplyMsg", enable, content);
                            fastReplyMap.put("muteReplyMsg", PO);
                        }
                        break;
                }
                // An empty-element tag such as an element with attributes and no body still
                // produces both a START_TAG and an END_TAG event here.
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Any failure, whether bad XML, an I/O error or an element appearing before
            // START_DOCUMENT created the map, is logged and swallowed; entries parsed before the
            // failure stay in the returned map.
            LogUtils.e(TAG, "parse xml exception: ", e);
        }
        // Returns null, a partly filled map, or a map with up to three entries; callers must
        // handle all three cases.
        return fastReplyMap;
    }
    /**
     * 更新本地快捷回复配置文件 1:先删除 然后根据当前实体数据
     *                       重新生产本地快捷回复配置文件
     * @param oraginalFilePath 对应的本地路径
     * @param firstEntity  firstReplyMsg
     * @param leaveEntity  leaveReplyMsg
     * @param muteEntity   muteReplyMsg
     */
    public static void updateLocalFileData(String oraginalFilePath,
                                           AutoReplyEntity firstEntity,
                                           AutoReplyEntity leaveEntity,
                                           AutoReplyEntity muteEntity){
        // All three entities are required; if any one is null the method returns and the old file
        // is left untouched.
        if(firstEntity == null || leaveEntity == null || muteEntity == null) return;
        File oraginalFile = new File(oraginalFilePath);
        // Starts as true so that a file that does not exist yet counts as removed and the write
        // still goes ahead.
        boolean mFlag = true;
        if (oraginalFile != null && oraginalFile.exists()){
            mFlag = oraginalFile.delete();
        }

        // When delete fails, nothing is written and the old content stays in place.
        if (mFlag) {
            FileOutputStream fos = null;
            try {
                // createNewFile returns false if something recreated the file in the meantime, and
                // in that case no XML is written.
                if(oraginalFile.createNewFile()){
                    // openFileOutput takes only the name part of the path, so this stream is
                    // opened inside the app's private files directory; MODE_PRIVATE truncates any
                    // existing content there.
                    fos = App.getAppContext().openFileOutput(oraginalFile.getName(), Context.MODE_PRIVATE);

                    XmlSerializer serializer = Xml.newSerializer(); //由android.util.Xml创建一个XmlSerializer实例
                    serializer.setOutput(fos, "UTF-8");               //设置输出流 并指明编码方式
                    serializer.startDocument("UTF-8", null);


                    // Element order is fixed: root, then firstReplyMsg, leaveReplyMsg and
                    // muteReplyMsg, each with its attributes set between startTag and endTag, as
                    // XmlSerializer requires.
                    serializer.startTag(null, "autoreply");
                    {
                        serializer.startTag(null, "firstReplyMsg");
                        {
                            // Appending "" turns the boolean into "true" or "false", which parse
                            // reads back with Boolean.parseBoolean.
                            serializer.attribute(null, "enable", firstEntity.isEnable() + "");
                            serializer.attribute(null, "content", firstEntity.getContent());
                        }
                        serializer.endTag(null, "firstReplyMsg");

                        serializer.startTag(null, "leaveReplyMsg");
                        {
                            serializer.attribute(null, "enable", leaveEntity.isEnable() + "");
                            serializer.attribute(null, "content", leaveEntity.getContent());
                        }
                        serializer.endTag(null, "leaveReplyMsg");

                        serializer.startTag(null, "muteReplyMsg");
                        {
                            serializer.attribute(null, "enable", muteEntity.isEnable() + "");
                            serializer.attribute(null, "content", muteEntity.getContent());
                        }
                        serializer.endTag(null, "muteReplyMsg");
                    }
                    serializer.endTag(null, "autoreply");
                    serializer.endDocument();
                    // flush pushes the buffered XML into the stream before the finally block
                    // closes it.
                    serializer.flush();
                }

            } catch (FileNotFoundException e) {
                // These early returns still run the finally block, so the stream is closed on
                // every path.
                return;
            } catch (IllegalArgumentException e) {
                return;
            } catch (IllegalStateException e) {
            } catch (IOException e) {
                LogUtils.e(TAG, "update xml exception: ", e);
            } finally {
                // A failure while closing is ignored, and the method has no return value to report
                // an error.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }
}
