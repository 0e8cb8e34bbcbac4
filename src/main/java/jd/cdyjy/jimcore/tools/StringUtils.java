/*
 * Static helpers for chat message text: turning `<img>` emotion tags into "#E-" codes, decoding a
 * fixed set of HTML entities, splitting a message into ordered picture and text parts, and pulling
 * item, file and picture URLs out with regexes. Small string, hex, length and map-number utilities
 * sit alongside them. getOriginalCharSequence chains getCharSequence and then replaceHtmlChars.
 * paresMessageChatWithPictureAndText calls the picture-label helpers recursively and fills one
 * shared list. The emotion map, the entity map and the compiled patterns are static, filled during
 * class initialisation and afterwards only read by these methods. The Context-taking helpers
 * compile a pattern held in string resources on every call.
 */
package jd.cdyjy.jimcore.tools;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import jd.cdyjy.jimcore.R;

public class StringUtils {

    /**
     * Group 1 captures from "http" up to the next double quote, so a src without "http" does not
     * match; the group holds the image URL that getFace reduces to a file name.
     */
    public static final String IMG_REGEX = "<img.*?src=.*?(http.*?)\".*?>";
    public static final String MULTI_IMG_REGEX = "<a.*?href=.*?(http.*?)\".*?><img.*?/></a>?";
    public static final String MESSAGE_FILE_REGEX = "<a.*?href=.*?(http.*?)\".*?>";
    /**
     * Group 1 is the href value and group 2 the img src value, both with any surrounding quotes;
     * paresPictureLable relies on there being exactly two groups.
     */
    public static final String MESSAGE_CHAT_PICTURE_REGEX = "<a.*?href=(.*?)><img class=\"message-img\".*?src=(.*?)/></a>";
    /**
     * Group 2 captures the numeric item id; group 0, the whole URL, is what paresShopLable
     * returns.
     */
    public static final String MESSAGE_CHAT_SHOP_REGEX = "(http|https)://item.jd.com/([0-9]+)\\.html";

	public static final String PREFIX_YAOPING = "#E-yaoping";

    /**
     * Maps an emotion image file name (the part after the last '/') to its "#E-" text code;
     * getFaceCode returns "" for names not listed here.
     */
    private static final HashMap<String, String> _EmotionsMap = new HashMap<String, String>();

    static {
        _EmotionsMap.put("feidian.gif", "#E-口罩");
        _EmotionsMap.put("good.gif", "#E-很棒");
        _EmotionsMap.put("gift.gif", "#E-礼物");
        _EmotionsMap.put("sleepy.gif", "#E-瞌睡");
        _EmotionsMap.put("wenhao.gif", "#E-问号");
        _EmotionsMap.put("pride.gif", "#E-傲慢");
        _EmotionsMap.put("deyi.gif", "#E-得意");
        _EmotionsMap.put("tear.gif", "#E-衰样");
        _EmotionsMap.put("cafe.gif", "#E-咖啡");
        _EmotionsMap.put("fankun.gif", "#E-犯困");
        _EmotionsMap.put("kuku.gif", "#E-酷酷");
        _EmotionsMap.put("victory.gif", "#E-胜利");
        _EmotionsMap.put("suprise.gif", "#E-惊讶");
        _EmotionsMap.put("titter.gif", "#E-偷笑");
        _EmotionsMap.put("liulei.gif", "#E-流泪");
        _EmotionsMap.put("sad.gif", "#E-悲伤");
        _EmotionsMap.put("bird.gif", "#E-飞鸟");
        _EmotionsMap.put("cigarette.gif", "#E-大兵");
        _EmotionsMap.put("hit.gif", "#E-击打");
        _EmotionsMap.put("sweat.gif", "#E-流汗");
        _EmotionsMap.put("mad.gif", "#E-疯狂");
        _EmotionsMap.put("kulo.gif", "#E-骷髅");
        _EmotionsMap.put("angry.gif", "#E-愤怒");
        _EmotionsMap.put("handshake.gif", "#E-握手");
        _EmotionsMap.put("pick.gif", "#E-猪猪");
        _EmotionsMap.put("cry.gif", "#E-大哭");
        _EmotionsMap.put("huffy.gif", "#E-怒火");
        _EmotionsMap.put("bulle.gif", "#E-灯泡");
        _EmotionsMap.put("sun.gif", "#E-太阳");
        _EmotionsMap.put("kiss.gif", "#E-香吻");
        _EmotionsMap.put("shutup.gif", "#E-闭嘴");
        _EmotionsMap.put("time.gif", "#E-时间");
        _EmotionsMap.put("shy.gif", "#E-害羞");
        _EmotionsMap.put("weixiao.gif", "#E-微笑");
        _EmotionsMap.put("biggrin.gif", "#E-憨笑");
        _EmotionsMap.put("cake.gif", "#E-蛋糕");
        _EmotionsMap.put("curse.gif", "#E-咒骂");
        _EmotionsMap.put("hug.gif", "#E-拥抱");
        _EmotionsMap.put("cole.gif", "#E-可乐");
        _EmotionsMap.put("piezui.gif", "#E-撇嘴");
        _EmotionsMap.put("fadai.gif", "#E-发呆");
        _EmotionsMap.put("loveliness.gif", "#E-可爱");
        _EmotionsMap.put("fendou.gif", "#E-奋斗");
        _EmotionsMap.put("call.gif", "#E-电话");
        _EmotionsMap.put("football.gif", "#E-足球");
        _EmotionsMap.put("lemon.gif", "#E-柠檬");
        _EmotionsMap.put("funk.gif", "#E-惊恐");
        _EmotionsMap.put("ganga.gif", "#E-尴尬");
        _EmotionsMap.put("hungry.gif", "#E-饥饿");
        _EmotionsMap.put("xinggan.gif", "#E-色色");
        _EmotionsMap.put("rice.gif", "#E-米饭");
        _EmotionsMap.put("bye.gif", "#E-拜拜");
        _EmotionsMap.put("tongue.gif", "#E-调皮");
        _EmotionsMap.put("lol.gif", "#E-奸笑");
        _EmotionsMap.put("baiyan.gif", "#E-白眼");
        _EmotionsMap.put("flower.gif", "#E-花朵");
        _EmotionsMap.put("happy.gif", "#E-高兴");
        _EmotionsMap.put("otu.gif", "#E-呕吐");
        _EmotionsMap.put("shocked.gif", "#E-震惊");
        _EmotionsMap.put("dizzy.gif", "#E-眩晕");
    }

    private static final Pattern IMG_PATTERN = Pattern.compile(IMG_REGEX);
    public static final Pattern MULTI_IMG_PATTERN = Pattern.compile(MULTI_IMG_REGEX);

    /**
     * 转换图片字符
     *
     * @param sequence
     * @return
     */
    public static String getCharSequence(String sequence) {
        // A null sequence throws here, before the "<img" check.
        Matcher matcher = IMG_PATTERN.matcher(sequence);
        // Text without "<img" is returned unchanged, skipping the rebuild.
        if (sequence.indexOf("<img") >= 0) {
            StringBuilder builder = new StringBuilder();
            int lastEnd = 0;
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                String value = matcher.group(1);
                if (lastEnd != start) {
                    builder.append(sequence.subSequence(lastEnd, start));
                }
                builder.append(getFace(value));
                lastEnd = end;
            }
            // Copies any text after the last matched tag.
            if (lastEnd < sequence.length()) {
                builder.append(sequence.substring(lastEnd));
            }
            return builder.toString();
        }
        return sequence;
    }

    private static String getFace(String src) {
        // /mcs/mobile/images/common/expression/biggrin.gif
        int index = src.lastIndexOf('/') + 1;
        String key = null;
        if (index > 0)
            key = src.substring(index);
        return getFaceCode(key);
    }

    /**
     * 获取单个图片的资源路径;
     *
     * @param src
     * @return
     */
    public static String getSingleImageResource(String src) {
        // Returns group 1 (the http URL) of the first matching `<img>` tag, or the input unchanged
        // when none matches.
        Matcher matcher = IMG_PATTERN.matcher(src);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return src;
        }
    }

    private static String getFaceCode(String key) {
        // Null or empty keys, and keys not in the map, all give "" rather than null.
        if (!TextUtils.isEmpty(key)) {
            if (_EmotionsMap.containsKey(key)) {
                return _EmotionsMap.get(key);
            }
        }
        return "";
    }

    // 转换Html特殊字符;
    private static HashMap<String, String> htmlCharMap = new HashMap<String, String>();

    static {
        htmlCharMap.put("&nbsp;", " ");
        htmlCharMap.put("&lt;", "<");
        htmlCharMap.put("&gt;", ">");
        htmlCharMap.put("&amp;", "&");
        htmlCharMap.put("&ldquo;", "“");
        htmlCharMap.put("&rdquo;", "”");
        htmlCharMap.put("&apos;", "\\");
        htmlCharMap.put("&quot;", "\"");
        htmlCharMap.put("&euro;", "€");
        htmlCharMap.put("&lsquo;", "‘");
        htmlCharMap.put("&rsquo;", "’");
        htmlCharMap.put("&yen;", "¥");
    }

    /**
     * 替换掉Html特殊字符;
     *
     * @param str
     * @return
     */
    public static String replaceHtmlChars(String str) {
        // Null is passed through as null; every other input has each entry replaced at every
        // occurrence.
        if (null == str)
            return null;
        // HashMap iteration order is unspecified, so the order of replacements is not fixed.
        // "&amp;lt;" may end as "&lt;" or "<" depending on which entry runs first.
        for (Map.Entry<String, String> entry : htmlCharMap.entrySet()) {
            str = str.replace(entry.getKey(), entry.getValue());
        }
        return str;
    }

    /**
     * 获取拼接前的字符;
     *
     * @param content
     * @return
     */
    public static String getOriginalCharSequence(String content) {
        // Image tags are converted before entities are decoded. Entity-encoded tags such as
        // "&lt;img" are therefore not turned into emotion codes.
        return replaceHtmlChars(getCharSequence(content));
    }

    /**
     * Returns true only for non-empty text of at most maxLength chars; null or empty text gives
     * false even when maxLength is 0 or more.
     */
    public static boolean checkStringLength(String text, int maxLength) {
        if (!TextUtils.isEmpty(text)) {
            if (text.length() > maxLength)
                return false;
            else
                return true;
        } else {
            return false;
        }
    }

    public static CharSequence getErrorText(String text) {
        // The text goes into the markup without escaping, so any tags or entities it holds are
        // parsed by Html.fromHtml as well.
        StringBuilder builder = new StringBuilder("<font color=#cc0000>");
        builder.append(text);
        builder.append("</font>");
        return Html.fromHtml(builder.toString());
    }

    /**
     * 把形如A0B1B9这样的16进制字符串转换为byte[]数组
     *
     * @param s
     * @return
     */
    public static byte[] toByteArray(String s) {
        // 进行数组初始化
        byte[] buf = new byte[s.length() / 2];
        int j = 0;
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) ((Character.digit(s.charAt(j++), 16) << 4) | Character
                    .digit(s.charAt(j++), 16));
        }
        return buf;

    }


    /**
     * 判断是否为中文
     *
     * @param str
     * @return
     */
    private static boolean isChinese(String str) {
        Pattern pat = Pattern.compile(regEx);
        String regEx = "[\\u4e00-\\u9fa5]";
        // Pattern.matches needs the whole string to match, so only a single char in U+4E00 to
        // U+9FA5 gives true; getLength passes one char at a time.
        return Pattern.matches(regEx, str);

    }

    /**
     * 功能描述：返回字符串的长度， 对于中文字符计算为2个单位。
     *
     * @param lastContent 任意字符序列
     * @return
     */
    public static int getLength(CharSequence lastContent) {
        int number = 0;
        // Counts CJK ideographs as 2 and every other char as 1: "a中b" gives 1 + 2 + 1 = 4. Each
        // char is wrapped in a String and tested with a regex compiled on every call.
        for (int i = 0; i < lastContent.length(); i++) {
            String flag = "" + lastContent.charAt(i);
            if (isChinese(flag)) {
                number += 2;
            } else {
                number += 1;
            }
        }
        return number;
    }

    public static String createMsgId(String from) {
        StringBuilder sb = new StringBuilder();
        // The id is the sender's hashCode, a dash and the current epoch milliseconds, e.g.
        // "-12345-1700000000000" for a negative hash; a null from throws.
        sb.append(from.hashCode()).append("-").append(System.currentTimeMillis());
        return sb.toString();
    }

    public static boolean hasFullChar(String str) {
        // Encodes with the platform default charset, UTF-8 on Android, so any non-ASCII char makes
        // the byte count exceed the char count and gives true.
        return str.getBytes().length != str.length();
    }

    // 中文字符范围的正则表达式
    private static final String regEx = "[\\u4e00-\\u9fa5]";

    /**
     * 判断消息类型;
     */
    public static int resolveChatType(String msgContent) {
        int msgType = 0;
        if (!TextUtils.isEmpty(msgContent)) {
            String str = msgContent;

            // 判断是图片消息还是普通消息;
            if ((str.indexOf("image-file") > 0) || (str.indexOf("message-img") > 0)) {
                getSingleImageResource(str);
            } else {
                getOriginalCharSequence(str);
            }
        }

        return msgType;
    }

    public static String paresMessageFileUrl(String msgContent) {
        // Null or empty input returns null; when the pattern finds no link, the whole input is
        // returned unchanged.
        String imagePath = null;
        if (TextUtils.isEmpty(msgContent))
            return imagePath;
        imagePath = msgContent;
        Matcher matcher = MESSAGE_FILE_PATTERN.matcher(msgContent);
        if (matcher.find()) {
            imagePath = matcher.group(1);
        }
        return imagePath;
    }

    /**
     * 解析app发出的图片消息;
     */
    public static List<PictureAndTextMessage> paresMessageChatWithPictureAndText(
            List<PictureAndTextMessage> list, String msgContent, int count) {
        // Caps recursion at 100 levels. Recursive calls ignore the returned value and work only
        // through the shared list, so null reaches the caller only when the first call already has
        // count of 100 or more.
        if (count >= 100) {
            return null;
        }
        // Empty content ends the recursion and returns the list as given, which is null if the
        // caller passed null and nothing was added.
        if (!TextUtils.isEmpty(msgContent)) {
            if (null == list) {
                list = new ArrayList<PictureAndTextMessage>();
            }
            // Detection runs on entity-decoded text, so extraction below uses decoded text when the
            // raw text holds no picture tag.
            if (isIncludePictureLinkLable(msgContent)) {
                if (!MESSAGE_CHAT_PICTURE_PATTERN.matcher(msgContent).find()) {
                    msgContent = replaceHtmlChars(msgContent);
                }
                // 包含图片消息;
                if (isStartWithPictureLinkLable(msgContent)) // 包含图片,并且是以图片开头的;
                {
                    String result = paresPictureLable(msgContent);
                    // PictureAndTextMessage is an inner class, so an enclosing StringUtils
                    // instance must be created to build one.
                    PictureAndTextMessage item = (new StringUtils()).new PictureAndTextMessage();
                    item.type = "image";
                    item.content = result;
                    list.add(item);
                    // replaceFirst removes the whole leading picture tag.
                    msgContent = MESSAGE_CHAT_PICTURE_PATTERN.matcher(msgContent).replaceFirst("");
                    paresMessageChatWithPictureAndText(list, msgContent, ++count);
                } else // 包含图片,并且没有以图片开头的;
                {
                    // Text before the first "<a" becomes a text item; replace then strips that
                    // text from the content before the next pass.
                    int pictureLableEnt = msgContent.indexOf("<a");
                    // 图片之前的文本;
                    String result = msgContent.substring(0, pictureLableEnt);
                    PictureAndTextMessage item = (new StringUtils()).new PictureAndTextMessage();
                    item.type = "text";
                    item.content = result;
                    list.add(item);
                    msgContent = msgContent.replace(result, "");
                    paresMessageChatWithPictureAndText(list, msgContent, ++count);
                }
            } else // 已经不包含图片消息了;
            {
                // Trailing content that is only whitespace adds no item; either way the content is
                // emptied, so the next call stops at the empty check.
                if (isHasValidChar(msgContent)) {
                    PictureAndTextMessage item = (new StringUtils()).new PictureAndTextMessage();
                    item.type = "text";
                    item.content = msgContent;
                    list.add(item);
                }
                msgContent = msgContent.replace(msgContent, "");
                paresMessageChatWithPictureAndText(list, msgContent, ++count);
            }
        }
        return list;
    }

    /**
     * 判断是否包含图片消息；
     */
    public static boolean isIncludePictureLinkLable(String msgContent) {
        boolean ret = false;
        if (!TextUtils.isEmpty(msgContent)) {
            // Detection works on entity-decoded text, so an entity-encoded picture tag such as
            // "&lt;a href=..." also counts.
            msgContent = replaceHtmlChars(msgContent);
            Matcher matcher = MESSAGE_CHAT_PICTURE_PATTERN.matcher(msgContent);
            if (matcher.find()) {
                String content = matcher.group(0);
                ret = true;
            }
        }
        return ret;
    }

    public static boolean isPictureMessage(String msgContent) {
        boolean ret = false;
        // Only checks for the "message-img" class marker; a null input throws.
        if (msgContent.contains("message-img"))
            ret = true;
        return ret;
    }

    public static boolean isStartWithPictureLinkLable(String msgContent) {
        boolean ret = false;
        if (!TextUtils.isEmpty(msgContent)) {
            // Decodes entities before checking, so "&lt;a" at the start also counts as a leading
            // picture tag.
            msgContent = replaceHtmlChars(msgContent);
            if (msgContent.startsWith("<a")) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 解析图片链接标签中倒数第二组的内容(去掉首尾引号);
     */
    public static String paresPictureLable(String msgContent) {
        String groupContent = null;
        if (!TextUtils.isEmpty(msgContent)) {
            Matcher matcher = MESSAGE_CHAT_PICTURE_PATTERN.matcher(msgContent);
            if (matcher.find()) {
                int gourpCount = matcher.groupCount();
                int groupIndex = gourpCount - 1;
                groupContent = matcher.group(groupIndex);
                if (!TextUtils.isEmpty(groupContent)) {
                    if (groupContent.startsWith("\"")) {
                        groupContent = groupContent.substring(1, groupContent.length());
                    }
                    if (groupContent.endsWith("\"")) {
                        groupContent = groupContent.substring(0, groupContent.length() - 1);
                    }
                }
            }
        }
        return groupContent;
    }

    public static boolean isIncludeShopLinkLable(String msgContent) {
        boolean ret = false;
        if (!TextUtils.isEmpty(msgContent)) {
            // Like the picture check, entities are decoded before matching.
            msgContent = replaceHtmlChars(msgContent);
            Matcher matcher = MESSAGE_CHAT_SHOP_PATTERN.matcher(msgContent);
            if (matcher.find()) {
                String content = matcher.group(0);
                ret = true;
            }
        }
        return ret;
    }


    /**
     * 解析shop链接url地址;
     */
    public static String paresShopLable(String msgContent) {
        String shopUrl = null;
        if (!TextUtils.isEmpty(msgContent)) {
            Matcher matcher = MESSAGE_CHAT_SHOP_PATTERN.matcher(msgContent);
            if (matcher.find()) {
                String content = matcher.group(0);
                shopUrl = matcher.group(0);

            }
        }
        return shopUrl;
    }


    public static final Pattern MESSAGE_FILE_PATTERN = Pattern.compile(MESSAGE_FILE_REGEX);
    public static final Pattern MESSAGE_CHAT_PICTURE_PATTERN =
            Pattern.compile(MESSAGE_CHAT_PICTURE_REGEX);
    public static final Pattern MESSAGE_CHAT_SHOP_PATTERN = Pattern.compile(MESSAGE_CHAT_SHOP_REGEX);



    public static long parseShopId(String shopUrl) {
        long shopId = 0;
        if (TextUtils.isEmpty(shopUrl))
            return shopId;

        int startIndex = shopUrl.indexOf("html");
        String tmpStr = null;
        if (startIndex > 0) {
            tmpStr = shopUrl.substring(0, startIndex - 1);// 去掉html这四个字母以及点;
        }
        if (!TextUtils.isEmpty(tmpStr)) {
            int position = tmpStr.lastIndexOf("/") + 1;
            String result = tmpStr.substring(position, tmpStr.length());
            if (!TextUtils.isEmpty(result)) {
                try {
                    shopId = Long.parseLong(result);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return shopId;
    }

    public static ArrayList<String> getLinkString(Context context, String data) {
        ArrayList<String> result = new ArrayList<String>();
        try {
            // Any exception, such as a bad resource pattern or null data, is swallowed and yields
            // whatever matches were collected, usually an empty list.
            Pattern p = Pattern.compile(context.getResources().getString(R.string.url_regular));
            Matcher m = p.matcher(data);
            while (m.find()) {
                result.add(m.group());
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean isHasLink(Context context, String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        // Empty data returns false before the pattern is compiled; otherwise it reports whether
        // any substring matches the resource URL pattern.
        Pattern p = Pattern.compile(context.getResources().getString(R.string.url_regular));
        Matcher m = p.matcher(data);
        return m.find();
    }

    public static String getUrlFromHtml(Context context, String html) {
        Pattern p = Pattern.compile(context.getResources().getString(R.string.html_url));
        Matcher m = p.matcher(html);
        if (m.find()) {
            // Returns the whole first match of the resource pattern, not a capture group, or null
            // when nothing matches.
            return m.group();
        }
        return null;
    }

    public static String getWidthFromHtml(Context context, String html) {
        Pattern p = Pattern.compile(context.getResources().getString(R.string.html_width));
        Matcher m = p.matcher(html);
        if (m.find()) {
            return m.group();
        }
        return null;
    }

    public static String getHeightFromHtml(Context context, String html) {
        Pattern p = Pattern.compile(context.getResources().getString(R.string.html_height));
        Matcher m = p.matcher(html);
        if (m.find()) {
            return m.group();
        }
        return null;
    }

    public static boolean isStringEquals(String src, String target) {
        // Null and "" count as equal to each other; one empty and one non-empty compare as
        // unequal.
        if (TextUtils.isEmpty(src) && TextUtils.isEmpty(target)) {
            return true;
        }
        if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(target)) {
            return src.equals(target);
        } else {
            return false;
        }
    }

    public static boolean isStringEqualsIgnoreCase(String src, String target) {
        // Same empty handling as isStringEquals, with a case-insensitive compare for two non-empty
        // strings.
        if (TextUtils.isEmpty(src) && TextUtils.isEmpty(target)) {
            return true;
        }
        if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(target)) {
            return src.equalsIgnoreCase(target);
        } else {
            return false;
        }
    }

    /**
     * 比较两个字符串是否不相等(忽略大小写);
     *
     * @param src
     * @param target
     * @return
     */
    public static boolean isStringNotEqualsIgnoreCase(String src, String target) {
        return !isStringEqualsIgnoreCase(src, target);
    }

    /**
     * 过滤字符串开头的空白字符
     *
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // Without MULTILINE, ^ anchors at the input start, so at most one leading whitespace char
        // is removed: "  a" becomes " a".
        String regEx = "^[\\s]"; //过滤开头的空白字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    /**
     * 判断字符串是否含有非空白字符
     *
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
    public static boolean isHasValidChar(String str) throws PatternSyntaxException {
        // True when at least one non-whitespace char exists; "" and " \t" give false.
        String regEx = "[^\\s]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * 判断字符串是否含有换行、制表符或非空白字符;
     *
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
    public static boolean isAllBlankChar(String str) throws PatternSyntaxException {
        // True when the string holds a newline, a tab or any non-whitespace char; only strings
        // made entirely of other whitespace, such as spaces, or empty strings give false.
        String regEx = "\\n|\\t|[^\\s]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }

    public static String stringFilterForJSS(String str) throws PatternSyntaxException {
        // Removes every listed char wherever it occurs: "a/b:c.jpg" becomes "abc.jpg".
        String regEx = "[/\\:*?<>=,&|\"\n\t]"; //过滤所有以下字符：/ : * ? " < > = , & |,\n,\t
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    public static boolean isGif(String url) {
        boolean ret = false;
        if (TextUtils.isEmpty(url)) {
            return ret;
        } else {
            String tmpUrl = null;
            if (isNewJSS(url)) {
                // For signed URLs the query from "?" on is cut off, so the ".gif" check
                // sees only the path.
                int urlEndPosition = url.indexOf("?");
                tmpUrl = urlEndPosition >= 0 ? url.substring(0, urlEndPosition) : url;
                if (!TextUtils.isEmpty(tmpUrl)) {
                    tmpUrl = tmpUrl.toLowerCase();
                }
            } else {
                // Unsigned URLs keep any query string, so "x.gif?a=1" gives false, while the
                // signed form is trimmed at "?" first.
                tmpUrl = url.toLowerCase();
            }
            if (tmpUrl.endsWith(".gif")) {
                ret = true;
            }
        }
        return ret;
    }

    public static boolean isNewJSS(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        // A URL counts as signed only when all three query markers appear, in any order and
        // anywhere in the string.
        if (url.contains("Expires=") && url.contains("AccessKey=") && url.contains("Signature="))
            return true;
        return false;
    }

    public static String getJdItemUrl(String pid) {
        if (TextUtils.isEmpty(pid)) {
            return null;
        } else {
            return String.format("http://item.jd.com/%s.html", pid);
        }
    }

    public static String getJdItemUrl(long pid) {
        if (pid < 0) {
            return null;
        } else {
            return String.format("http://item.jd.com/%d.html", pid);
        }
    }

    /**
     * 裁切摇一摇的指令;
     *
     * @param content
     */
    public static String trimYaoping(String content) {
        // Content equal to the bare prefix is returned unchanged. Otherwise every occurrence of
        // the prefix is removed and the result trimmed: "#E-yaoping hi" becomes "hi".
        if (!TextUtils.isEmpty(content) && content.startsWith(PREFIX_YAOPING)
                && content.length() > PREFIX_YAOPING.length()) {
            return content.replace(PREFIX_YAOPING, "").trim();
        }
        return content;
    }

    public static long getLongFromMap(Map<String, ? extends Object> map, String key, long defaultVal) {
        double d = getDoubleFromMap(map, key, defaultVal);
        // The cast truncates toward zero ("3.9" gives 3 and "-3.9" gives -3); passing through
        // double loses precision for values beyond 2^53.
        long ret = (long) d;
        return ret;
    }

    public static double getDoubleFromMap(Map<String, ? extends Object> map, String key, double defaultVal) {
        double ret = defaultVal;
        // A missing key, a null value or text that Double.parseDouble rejects all leave
        // defaultVal; the value's toString is parsed, so numbers and numeric strings both work.
        if (null != map && map.containsKey(key)) {
            Object obj = map.get(key);
            if (null != obj) {
                String raw = obj.toString();
                try {
                    ret = Double.parseDouble(raw);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * One ordered piece of a split message: type is "image", with the href URL as content, or
     * "text", with the raw text as content.
     */
    public class PictureAndTextMessage {
        public String type;
        public String content;

        PictureAndTextMessage() {
        }

        @Override
        public String toString() {
            return "PictureAndTextMessage [type=" + type + ", content=" + content + "]";
        }
    }
}
