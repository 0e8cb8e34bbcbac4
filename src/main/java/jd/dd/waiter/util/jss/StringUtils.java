/*
 * Static string helpers for chat message text. They turn emoticon image tags back into text codes,
 * decode HTML entities, and split mixed picture-and-text markup into an ordered list of
 * PictureAndTextMessage items. They also pull item ids and urls out of links, and provide
 * null-tolerant comparisons and whitespace or character filters. Emoticon tags pass through
 * getCharSequence, getFace and getFaceCode into the _EmotionsMap lookup, and
 * getOriginalCharSequence then runs replaceHtmlChars on that output. The picture parser calls
 * isIncludePictureLinkLable, isStartWithPictureLinkLable and paresPictureLable at each step and
 * appends to one list passed down its recursion. Shared state is limited to static maps and
 * patterns built once in static initializers and only read afterwards; several helpers compile
 * patterns from Android string resources on every call.
 */
package jd.dd.waiter.util.jss;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.util.SmilyParser;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.FileUtils;

public class StringUtils {

	/** jss图片地址匹配正则 */
	public static final String IMG_REGEX="<img.*?src=.*?(http.*?)\".*?>";
	/**
	 * Group 2 is the numeric item id; the dots in the host part are unescaped, so they match any
	 * character.
	 */
	public static final String MESSAGE_CHAT_SHOP_REGEX="(http|https)://item.jd.com/([0-9]+)\\.html";
	
	/**
	 * Group 1 is the href value and group 2 the src value, both captured with their surrounding
	 * quotes if present.
	 */
	public static final String MESSAGE_CHAT_PICTURE_REGEX="<a.*?href=(.*?)><img class=\"message-img\".*?src=(.*?)/></a>";
	public static final String MESSAGE_FILE_REGEX="<a.*?href=.*?(http.*?)\".*?>";
	public static final String MULTI_IMG_REGEX="<a.*?href=.*?(http.*?)\".*?><img.*?/></a>?";
	public static final String PREFIX_YAOPING = "#E-yaoping";
	
	/**
	 * Matches a single character in the CJK Unified Ideographs range U+4E00 to U+9FA5, used by
	 * isChinese through getLength.
	 */
	private static final String regEx="[\\u4e00-\\u9fa5]" ;
	/**
	 * Maps an emoticon gif file name to its text code; getFaceCode returns an empty string for
	 * names not listed here.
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
	public static final Pattern MULTI_IMG_PATTERN = Pattern.compile("<a.*?href=.*?(http.*?)\".*?><img.*?/></a>?");
	/**
	 * replaceAll treats each key as a regex and each value as a replacement string, so the
	 * two-backslash value for the apos entity produces one backslash in the output.
	 */
	private static HashMap<String,String> htmlCharMap = new HashMap<String, String>();
	static {
		htmlCharMap.put("&nbsp;", " ");
		htmlCharMap.put("&lt;", "<");
		htmlCharMap.put("&gt;", ">");
		htmlCharMap.put("&amp;", "&");
		htmlCharMap.put("&ldquo;", "“");
		htmlCharMap.put("&rdquo;", "”");
		htmlCharMap.put("&apos;", "\\\\");
		htmlCharMap.put("&quot;", "\"");
		htmlCharMap.put("&euro;", "€");
		htmlCharMap.put("&lsquo;", "‘");
		htmlCharMap.put("&rsquo;", "’");
		htmlCharMap.put("&yen;", "¥");
	}
	public static final Pattern MESSAGE_FILE_PATTERN = Pattern.compile("<a.*?href=.*?(http.*?)\".*?>");
	public static final Pattern MESSAGE_CHAT_PICTURE_PATTERN = Pattern.compile(MESSAGE_CHAT_PICTURE_REGEX);
	public static final Pattern MESSAGE_CHAT_SHOP_PATTERN = Pattern.compile(MESSAGE_CHAT_SHOP_REGEX);

	/**
	 * Each img tag is replaced by the code for the gif named at the end of its captured url. For
	 * example, in a<img src="…/good.gif"/>b, group 1 ends in /good.gif, getFace yields good.gif,
	 * and the result is a#E-很棒b. Tags for unknown images are removed entirely. Input with no
	 * "<img" is returned unchanged, and null throws.
	 */
	public static String getCharSequence(String sequence) {
		Matcher matcher = IMG_PATTERN.matcher(sequence);
		if (sequence.indexOf("<img") >= 0) {
			StringBuilder builder = new StringBuilder();
			int i = 0;
			// i tracks the end of the previous match, so the text between tags is copied before
			// each code is appended.
			for (; matcher.find(); i = matcher.end()) {
				int preIdx = matcher.start();
				String img = matcher.group(1);
				if (i != preIdx) {
					builder.append(sequence.subSequence(i, preIdx));
				}
				builder.append(getFace(img));
			}
			if (i != sequence.length())
			builder.append(sequence.substring(i));
			sequence = builder.toString();
		}
		return sequence;
	}

	/**
	 * With no slash, idx is 0 and str stays null, so getFaceCode returns an empty string.
	 */
	private static String getFace(String src) {
		int idx = src.lastIndexOf('/') + 1;
		String str = null;
		if (idx > 0) {
			str = src.substring(idx);
		}
		return getFaceCode(str);
	}
	//单张图片加载资源url
	public static String getSingleImageResource(String src) {
		Matcher matcher = IMG_PATTERN.matcher(src);
		if (matcher.find()) {
			src = matcher.group(1);
		}
		return src;
	}

	private static String getFaceCode(String src) {
		if (!TextUtils.isEmpty(src) && _EmotionsMap.containsKey(src)) {
			return _EmotionsMap.get(src);
		}
		return "";
	}

	/**
	 * Each replacement runs on the output of the previous one, in HashMap iteration order, so an
	 * entity such as &amp;lt; can decode once or twice depending on that order.
	 */
	public static String replaceHtmlChars(String content) {
		if (content != null) {
			Iterator<Map.Entry<String, String>> iterator = htmlCharMap.entrySet().iterator();
			while(iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				content = content.replaceAll(entry.getKey(), entry.getValue());
			}
		}
		return content;
	}
	
	/** 获取表情和html符号还原后得结果*/
	public static String getOriginalCharSequence(String charSequence) {
		charSequence = getCharSequence(charSequence);
		charSequence = replaceHtmlChars(charSequence);
		return charSequence;
	}

	public static boolean checkStringLength(String content, int maxLength) {
		boolean ret = true;
		// Null, empty and over-long content all fail; a string exactly maxLength long passes.
		if (TextUtils.isEmpty(content) || content.length() > maxLength) {
			ret = false;
		}
		return ret;
	}

	// 设置表单提示信息文本.
	public static CharSequence getErrorText(String text) {
		Spanned errMsg = Html.fromHtml("<font color=#cc0000>" + text + "</font>");
		return errMsg;
	}

	/**
	 * Reads two hex characters per byte, high nibble first; "1f" gives 1<<4 | 15 = 31. With an odd
	 * length, the last character is ignored.
	 */
	public static byte[] toByteArray(String hexString) {
		byte[] byteArray = new byte[hexString.length() / 2];
		int k = 0;
		for (int i = 0; i < byteArray.length; i++) { // 因为是16进制，最多只会占用4位，转换成字节需要两个16进制的字符，高位在先
			byte high = (byte) (Character.digit(hexString.charAt(k), 16) & 0xff);
			byte low = (byte) (Character.digit(hexString.charAt(k + 1), 16) & 0xff);
			byteArray[i] = (byte) (high << 4 | low);
			k += 2;
		}
		return byteArray;
	}

	/**
	 * 判断是否是中文
	 * 
	 * @param str
	 */
	private static boolean isChinese(String str) {
		Pattern p = Pattern.compile(regEx);
		return Pattern.matches(regEx, str);
	}

	/**
	 * Characters in the regEx range count as 2 and all others as 1, so "ab中" gives 4. A new String
	 * is built and matched for every character.
	 */
	public static int getLength(CharSequence content) {
		int number = 0;
		for (int i = 0; i < content.length(); i++) {
			if (isChinese(content.charAt(i) + ""))
				number += 2;
			else
				number++;
		}
		return number;
	}

	/**
	 * The session hash can be negative, giving an id such as -123-<millis>; two calls for the same
	 * session within the same millisecond return the same id.
	 */
	public static String createMsgId(String sessionId) {
		StringBuilder conversationId = new StringBuilder();
		conversationId.append(sessionId.hashCode()).append("-");
		conversationId.append(String.valueOf(System.currentTimeMillis()));
		return conversationId.toString();
	}

	public static boolean hasFullChar(String csequence) {
		boolean ret = false;
		String str = csequence;
		// getBytes uses the platform default charset (UTF-8 on Android), so any character encoded
		// in more than one byte makes the counts differ; "a中" is 4 bytes against 2 chars.
		if (str.getBytes().length != str.length()) {
			ret = true;
		}
		return ret;
	}
        
    // string聊天内容类型解析
	public static int resolveChatType(String msgContent) {
		int msgType = 0;
		if (!TextUtils.isEmpty(msgContent)) {
			if (msgContent.indexOf("image-file") > 0 || msgContent.indexOf("message-img") > 0) {
				getSingleImageResource(msgContent);
			} else {
				getOriginalCharSequence(msgContent);
			}
		}
		return msgType;
	}

    // message-file 解析
	public static String paresMessageFileUrl(String content) {
		String ret = content;
		if (TextUtils.isEmpty(content)) {
			ret = null;
		} else {
			Matcher matcher = MESSAGE_FILE_PATTERN.matcher(content);
			if (matcher.find()) {
				ret =matcher.group(1);
			}
		}
		return ret;
	}
	
	// 处理<a> 标签混合在一起的消息
	public static List<PictureAndTextMessage> paresMessageChatWithPictureAndText(List<PictureAndTextMessage> pictureAndTextMessages,String content, int dropCount) {
		//规定最多只能发送100处文字或图片
		if(dropCount>=100){
			pictureAndTextMessages =null;
		}else if (!TextUtils.isEmpty(content)) {
			if(pictureAndTextMessages == null){
				pictureAndTextMessages = new ArrayList<PictureAndTextMessage>();
			}
			if(isIncludePictureLinkLable(content)){
				// Detection runs on decoded text, so the parse goes on with decoded text when the
				// raw text holds no picture tag.
				if(!MESSAGE_CHAT_PICTURE_PATTERN.matcher(content).find()){
					content = replaceHtmlChars(content);
				}
				if(isStartWithPictureLinkLable(content)){
					String contentStr = paresPictureLable(content);
					PictureAndTextMessage pictureMessage= new StringUtils().new PictureAndTextMessage();
					pictureMessage.type ="image";
					pictureMessage.content = contentStr;
					pictureAndTextMessages.add(pictureMessage);
					// replaceFirst removes the whole leading picture tag.
					content =MESSAGE_CHAT_PICTURE_PATTERN.matcher(content).replaceFirst("");
					paresMessageChatWithPictureAndText(pictureAndTextMessages,content,++dropCount);
				}else{
					// The picture tag is known to exist but not at the start, so the text up to
					// the first "<a" becomes a text item.
					int lableIndex = content.indexOf("<a");
					String contentStr = content.substring(0, lableIndex);
					PictureAndTextMessage pictureMessage= new StringUtils().new PictureAndTextMessage();
					pictureMessage.type ="text";
					pictureMessage.content = contentStr;
					pictureAndTextMessages.add(pictureMessage);
					// replace removes every occurrence of that text, not only the leading one.
					content =content.replace(contentStr, "");
					paresMessageChatWithPictureAndText(pictureAndTextMessages,content,++dropCount);
				}
			}else{
				//非图片 去掉全部空格之后 还有其它字符 才添加
				if(isHasValidChar(content)){
					PictureAndTextMessage pictureMessage= new StringUtils().new PictureAndTextMessage();
					pictureMessage.type ="text";
					pictureMessage.content = content;
					pictureAndTextMessages.add(pictureMessage);
				}
				// Empties the content so the next call hits the empty check and the recursion
				// ends.
				content =content.replace(content, "");
				paresMessageChatWithPictureAndText(pictureAndTextMessages,content,++dropCount);
			}
		}
		return pictureAndTextMessages;

	}
	//是否包含图文链接<a></a>
	public static boolean isIncludePictureLinkLable(String content){
		boolean ret = false;
		if (TextUtils.isEmpty(content)) {
			
		} else {
			content = replaceHtmlChars(content);
			Matcher matcher = MESSAGE_CHAT_PICTURE_PATTERN.matcher(content);
			if (matcher.find()) {
				content =matcher.group(0);
				ret = true;
			}
		}
		return ret;
	}
	//是否图片消息
	public static boolean isPictureMessage(String content){
		boolean ret = false;
		if(content.contains("message-img")){
			ret= true;
		}
		return ret;
	}
	//是否<a>开头
	public static boolean isStartWithPictureLinkLable(String content){
		boolean ret = false;
		if (!TextUtils.isEmpty(content)) {
			content = replaceHtmlChars(content);
			if(content.startsWith("<a")){
				ret = true;
			}
		}
		return ret;
	}
	//解析图文链接<a></a>
	public static String paresPictureLable(String content) {
		String ret = null;
		if (TextUtils.isEmpty(content)) {
			ret = null;
		} else {
			Matcher matcher = MESSAGE_CHAT_PICTURE_PATTERN.matcher(content);
			if (matcher.find()) {
				int gourpCount = matcher.groupCount();
				ret =matcher.group(gourpCount-1);
				if(!TextUtils.isEmpty(ret)){
					if(ret.startsWith("\"")){
						ret = ret.substring(1, ret.length());
					}
					if(ret.endsWith("\"")){
						ret = ret.substring(0, ret.length()-1);
					}
				}
			}
		}
		return ret;
	}
	//是否是商品链接
	public static boolean isIncludeShopLinkLable(String content){
		boolean ret = false;
		if (TextUtils.isEmpty(content)) {
			
		} else {
			content = replaceHtmlChars(content);
			Matcher matcher = MESSAGE_CHAT_SHOP_PATTERN.matcher(content);
			if (matcher.find()) {
				content =matcher.group(0);
				ret = true;
			}
		}
		return ret;
	}
	//解析商品链接
	public static String paresShopLable(String content) {
		String ret = null;
		if (!TextUtils.isEmpty(content)) {
			Matcher matcher = MESSAGE_CHAT_SHOP_PATTERN.matcher(content);
			if (matcher.find()) {
				matcher.group(0);
				ret =matcher.group(0);
				
			}
		}
		return ret;
	}
	//返回商品id
	public static long parseShopId(String url){
		long shopId =0;
		if(TextUtils.isEmpty(url)){
			
		}else{
			int index = url.indexOf("html");
			String tmpStr = null;
			if(index >0){
				tmpStr = url.substring(0, index-1);
			}
			if(!TextUtils.isEmpty(tmpStr)){
				tmpStr = tmpStr.substring(tmpStr.lastIndexOf("/")+1, tmpStr.length());
				if(!TextUtils.isEmpty(tmpStr)){
					try{
						shopId = Long.parseLong(tmpStr);
					}catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return shopId;
	}

	public static CharSequence parseSmily(String content) {
		CharSequence spannable = null;
		if (TextUtils.isEmpty(content)) {

		} else {
			SmilyParser sp = SmilyParser.getInstance();
			if (sp != null) {
				if (content.startsWith("http://")) {
					spannable = sp.addSmileySpansByUrl(content);
					if (spannable != null) {

					} else {
						spannable = sp.addSmileySpans(content);
					}
				} else {
					spannable = sp.addSmileySpans(content);
				}
			}
		}
		return spannable;
	}

	/** 功能：提取字符串中的链接地址 **/
	public static ArrayList<String> getLinkString(Context context, String urlStr) {
		ArrayList<String> links = new ArrayList<String>();
		try {
			Pattern p = Pattern.compile(context.getResources().getString(R.string.url_regular));
			Matcher m = p.matcher(urlStr);
			while (m.find()) {
				links.add(m.group());
			}
		} catch (Exception e) {
		}
		return links;
	}

	public static boolean isHasLink(Context context, String urlStr) {
		if (TextUtils.isEmpty(urlStr)) {
			return false;
		}
		Pattern p = Pattern.compile(context.getResources().getString(R.string.url_regular));
		Matcher m = p.matcher(urlStr);
		return m.find();
	}

	/**
	 * Each link found is replaced in order with a fixed placeholder label. The rebuilt text is
	 * rendered through Html.fromHtml, so any markup in it is interpreted. Without links, the text
	 * goes through parseSmily instead.
	 */
	public static void showLintText(Context context, TextView v, String content) {
		if (!TextUtils.isEmpty(content) && isHasLink(context, content)) {
			ArrayList<String> links = getLinkString(context, content);
			StringBuffer show = new StringBuffer();
			for (String link : links) {
				// Searching only the remaining tail keeps links in order, even when the same url
				// appears twice.
				int index = content.indexOf(link);
				show.append(content.substring(0, index));
				show.append("[链接]");
				content = content.substring(index + link.length());
			}
			if (content.length() > 0) {
				show.append(content);
			}
			v.setText(Html.fromHtml(show.toString()));
		} else {
			CharSequence content_text = parseSmily(content);
			v.setText(content_text);
		}
	}

	// 从串中获取url
	public static String getUrlFromHtml(Context context, String htmlStr) {
		Pattern p = Pattern.compile(context.getResources().getString(R.string.html_url));
		Matcher m = p.matcher(htmlStr);
		if (m.find()) {
			return m.group();
		} else {
			return null;
		}
	}

	// 从串中获取width
	public static String getWidthFromHtml(Context context, String htmlStr) {
		Pattern p = Pattern.compile(context.getResources().getString(R.string.html_width));
		Matcher m = p.matcher(htmlStr);
		if (m.find()) {
			return m.group();
		} else {
			return null;
		}
	}

	// 从串中获取height
	public static String getHeightFromHtml(Context context, String htmlStr) {
		Pattern p = Pattern.compile(context.getResources().getString(R.string.html_height));
		Matcher m = p.matcher(htmlStr);
		if (m.find()) {
			return m.group();
		} else {
			return null;
		}
	}

	// 是否包含缩略图目录的path
	public static boolean isHasThumbnailPath(String str) {
		// The check is a plain substring test against the absolute path of the thumbnail
		// directory.
		String path = FileUtils.getThumbnailFileDir().getAbsolutePath();
		return (!TextUtils.isEmpty(str)) && str.contains(path);
	}

	/**
	 * @title 判断字符串是否相等.
	 * @return TRUE : if all isEmpty or equals, otherwise FALSE
	 */
	public static boolean isStringEquals(String src, String target) {
		// null and "" are treated as equal to each other.
		if (TextUtils.isEmpty(src) && TextUtils.isEmpty(target)) {
			return true;
		} else if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(target)) {
			return src.equals(target);
		} else {
			return false;
		}
	}

	/**
	 * @title 判断字符串是否忽略大小写相等.
	 * @return TRUE : if isEmpty or equalsIgnoreCase, otherwise FALSE
	 */
	public static boolean isStringEqualsIgnoreCase(String src, String target) {
		if (TextUtils.isEmpty(src) && TextUtils.isEmpty(target)) {
			return true;
		} else if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(target)) {
			return src.equalsIgnoreCase(target);
		} else {
			return false;
		}
	}

	/**
	 * @title 判断字符串是否忽略大小写不等.
	 * @return TRUE : if not EqualsIgnoreCase, otherwise FALSE
	 */
	public static boolean isStringNotEqualsIgnoreCase(String src, String target) {
		return !isStringEqualsIgnoreCase(src, target);
	}

	/**
	 * @title 字符串过滤掉开始的空格
	 * @throws PatternSyntaxException
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {
		String regEx = "^[\\s]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}

	/**
	 *过滤的空格，换行，Tab等有无
	 * @throws PatternSyntaxException
	 */
	public static boolean isHasValidChar(String str) throws PatternSyntaxException {
		String regEx = "[^\\s]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.find();
	}

	/**
	 *过滤的空格，换行，Tab等有无
	 * @throws PatternSyntaxException
	 */
	public static boolean isAllBlankChar(String str) throws PatternSyntaxException {
		String regEx = "\\n|\\t|[^\\s]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.find();
	}
	/**
	 * @title 字符串过滤JSS上传中的特殊字符
	 * @throws PatternSyntaxException
	 */
	public static String stringFilterForJSS(String fileName) throws PatternSyntaxException {
		// Within the class, \: is an escaped colon, so the removed characters are / : * ? < > = ,
		// & | " newline and tab; "a/b:c.png" becomes "abc.png".
		String regEx = "[/\\:*?<>=,&|\"\n\t]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(fileName);
		return m.replaceAll("");
	}
	
	/**
	 * For signed JSS urls, the query starting at "?" is cut off before the ".gif" check,
	 * so the signature parameters do not hide the extension. The check ignores case.
	 */
	public static boolean isGif(String url) {
		boolean ret = false;
		
		if (TextUtils.isEmpty(url)) {

		} else {
			String tmpUrl = url;
			if(isNewJSS(tmpUrl)){
				int urlEndPosition =  tmpUrl.indexOf("?");
				// A url with no "?" is kept whole, so ".../x.GIF" still lowercases to end in
				// ".gif".
				tmpUrl = urlEndPosition >= 0 ? tmpUrl.substring(0, urlEndPosition) : tmpUrl;
				if(!TextUtils.isEmpty(tmpUrl)){
					tmpUrl = tmpUrl.toLowerCase();
				}
			}else{
				tmpUrl = url.toLowerCase();
			}
			if (tmpUrl.endsWith(".gif")) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 检测是否为新JSS地址
	 * @param url
	 * @return
	 */
	public static boolean isNewJSS(String url){
		boolean ret = false;
		if(!TextUtils.isEmpty(url)){
			// All three parameter names must appear somewhere in the url; their position and
			// values are not checked.
			if(url.contains("Expires=")&&url.contains("AccessKey=")&&url.contains("Signature=")){
				ret = true;
			}
		}
		return ret;
	}
	/**
	 * 商品链接
	 * @param pid 商品编号
	 * @return
	 */
	public static String getJdItemUrl(String pid) {
	    String ret = null;
	    if (!TextUtils.isEmpty(pid)) {
	        ret = String.format("http://item.jd.com/%s.html", pid);
	    }
	    return ret;
	}
	
	public static String getJdItemUrl(long pid) {
	    String ret = null;
	    // Zero is accepted; only negative ids give null.
	    if (pid >=0) {
	        ret = String.format("http://item.jd.com/%d.html", pid);
	    }
	    return ret;
	}
	
	public static String trimYaoping(String content) {
		String ret = content;
		// A string equal to the prefix alone is returned unchanged. Otherwise every occurrence of
		// the prefix is removed and the result is trimmed, so "#E-yaoping hi" becomes "hi".
		if (!TextUtils.isEmpty(content) && content.startsWith(PREFIX_YAOPING)
				&& content.length() > PREFIX_YAOPING.length()) {
			ret = content.replace(PREFIX_YAOPING, "").trim();
		}
		return ret;
	}
	
    /**
     * Goes through getDoubleFromMap, so "3.9" gives 3 by truncation toward zero, and values beyond
     * 2^53 can lose precision.
     */
    public static long getLongFromMap(Map<String,?> json, String key, long defaultVal) {
        double dret = getDoubleFromMap(json, key, defaultVal);
        return (long)dret;
    }
	
    /**
     * The value's toString is parsed, so an Integer 5 and the string "5" both give 5.0. A missing
     * key, a null value or unparseable text returns defaultVal.
     */
    public static double getDoubleFromMap(Map<String,?> json, String key, double defaultVal) {
        double ret = defaultVal;
        if (json != null && json.containsKey(key)) {
            Object obj = json.get(key);
            if (obj != null) {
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
     * An inner class that is not static, so each instance needs an enclosing StringUtils, which is
     * why the parser calls new StringUtils().new. type is set to "image" or "text" by the parser.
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

    /**
     * 拷贝文本内容至剪贴板
     * @param context
     * @param content
     */
    public static void copyContent(Context context ,String content){
    	// Copies only when the context is an Activity and AsyncUtils.checkInValid reports false
    	// for it; the clip label is empty and a success toast follows.
    	if (!TextUtils.isEmpty(content) && context instanceof Activity) {
    		Activity activity = (Activity) context;
			if (!AsyncUtils.checkInValid(activity)) {
				ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData myClip = ClipData.newPlainText("", content);
				myClipboard.setPrimaryClip(myClip);
			    Toast.makeText(context, App.string(R.string.copy_success),Toast.LENGTH_SHORT).show();
			}
		}
    	
    }
    
    /**
     * 某种字符串是否DD登录二维码
     * @param code
     * @return
     */
    public static boolean isDDQRCode(String code) {
    	boolean ret = false;
    	if (!TextUtils.isEmpty(code)) {
			// Only the length is checked: any 32-character string passes.
			if (code.length() == 32) {
				ret = true;
			}
		}
    	return ret;
    }
    
}
