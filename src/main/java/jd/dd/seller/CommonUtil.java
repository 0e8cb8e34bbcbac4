/*
 * Static helpers shared across the chat client: input checks, byte-size text, downsampled bitmap
 * loading, launcher shortcut broadcasts, joining lists into delimited strings, sorting chat
 * messages into list row types, preview text for messages, wrapping and unwrapping chat content as
 * JSON, and mapping presence strings to labels and numeric codes. The message helpers share one
 * rule: a message is the user's own when its sender equals the pin in AppConfig's current-user
 * record. getMsgType combines the small kind and text predicates into one of the MSG_TYPE
 * constants. No method keeps state here; they read AppConfig, SmilyParser and StringUtils, and
 * isValidMsg may delete a row through DbHelper.
 */
package jd.dd.seller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbChatGroups;
import jd.dd.seller.db.dbtable.TbChatMessages;
import jd.dd.seller.db.dbtable.TbContact;
import jd.dd.seller.db.dbtable.TbCustomer;
import jd.dd.seller.http.entities.IepCStatus;
import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.json.lowjson.JSONHelper;
import jd.dd.seller.json.lowjson.JavaBeanFactory;
import jd.dd.seller.tcp.protocol.down.TcpDownMessageChat;
import jd.dd.seller.tcp.protocol.down.single_notice;
import jd.dd.seller.ui.ActivityFlash;
import jd.dd.seller.ui.util.SmilyParser;
import jd.dd.seller.util.DateUtils;
import jd.dd.seller.util.NetUtils;
import jd.dd.seller.util.jss.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CommonUtil 
{
    private static final String TAG = CommonUtil.class.getName();
    
	/**
	 * 对文字输入框进行输入检查
	 * @param _et 待检查输入框
	 * @param _error_msg 若为空，则取消错误提示气泡
	 * @return
	 */
	public static boolean verifyEditIsEmpty(EditText _et, String _error_msg) 
	{
		// Delegates with focus moved to the field on failure.
		return verifyEditIsEmpty(_et, _error_msg, true);
	}
	
	/**
	 * 对文字输入框进行输入检查
	 * @param _et 待检查输入框
	 * @param _error_msg 若为空，则取消错误提示气泡
	 * @param _must_focus 出错后，操作是否聚焦在当前输入项
	 * @return
	 */
	public static boolean verifyEditIsEmpty(EditText _et, String _error_msg, boolean _must_focus) 
	{
	    // True means the check failed: the trimmed text is empty, so input of only spaces such as
	    // "   " also returns true.
	    boolean ret = false;
	    String _val = _et.getText().toString().trim();    
	    if (TextUtils.isEmpty(_val))
	    {
	        if (_must_focus)
	        {
	            _et.requestFocus();
	        }	        
	        // A null or empty message skips the toast, so only the focus change happens.
	        if (!TextUtils.isEmpty(_error_msg))
	        {
	            Toast.makeText(_et.getContext(), _error_msg, Toast.LENGTH_SHORT).show();
	        }	        
	        ret = true;
	    }
	    return ret;
	}
	
	public static String formatSizeShow(long size)
	{
	    String ret = null;
	    // Units step by 1024: 500 gives "500 B", 1536 gives dB 1.5 and "1.5 K", 3145728 gives dM 3
	    // and "3 M". Anything of 1024 M or more stays in M, so 2 GB shows as "2048 M".
	    double dB = size / 1024.0;
	    if (dB < 1)
	    {
	        ret = String.valueOf(size) + " B";
	    }
	    else
	    {
	        // "#.##" keeps at most two decimals and drops trailing zeros, so 1.50 prints as "1.5".
	        DecimalFormat df = new DecimalFormat("#.##");
	        double dM = dB / 1024.0;
	        if (dM < 1)
	        {
	            ret = df.format(dB) + " K";
	        }
	        else
	        {
	            ret = df.format(dM) + " M";
	        }
	    }	  
	    return ret;
	}
	
	/** 判断网络连接是否可用 */
    public static boolean isNetworkAvailable() 
    {   
        // Reads the application context held by AppConfig, so callers need no Context of their
        // own.
        return NetUtils.isNetworkAvailable(AppConfig.getInst().mAppContext);
    }
    
    /**
     * 根据文件名读取图片
     *
     * @param filename 文件名
     * @return  返回bitmap
     */
    public static Bitmap loadBitmapFromStream(String filename, int out_width, int out_height) 
    {
        InputStream input = null;
        Bitmap bitmap = null;
        try 
        {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // First pass fills only outWidth and outHeight without allocating pixels.
            opt.inJustDecodeBounds = true;
            input = new BufferedInputStream(new FileInputStream(filename), 8192);
            BitmapFactory.decodeStream(input, null, opt);
            // The first stream has been read by the bounds pass, so it is closed and a fresh one
            // is opened for the real decode.
            input.close();
            
            int scale = 0;
            // Finds the smallest power of two that brings both sides within the target. Example:
            // 4000x3000 into 1000x1000 gives 4000>1000 at scale 0, 2000>1000 at 1, then 1000 and
            // 750 pass at 2, so inSampleSize is 4.
            while ((opt.outWidth >> scale) > out_width
                    || (opt.outHeight >> scale) > out_height)
            {
                scale++;
            }           
            
            BitmapFactory.Options opt2 = new BitmapFactory.Options();           
            opt2.inSampleSize = 1<<scale;
            input = new BufferedInputStream(new FileInputStream(filename), 8192);
            bitmap = BitmapFactory.decodeStream(input, null, opt2);
        } 
        catch (FileNotFoundException e) 
        {
        } 
        catch (IOException e) 
        {
        }
        catch(Exception e)
        {
        	e.toString();
        }
        finally 
        {
            // Closes whichever stream is still open, including the first one if an exception
            // struck before its own close.
            if (input != null) 
            {
                try 
                {
                    input.close();
                } 
                catch (IOException e) 
                {
                }
            }
        }
        return bitmap;
    }
    
    static public boolean hasShortcut2(Context cx,String name)
    {      
      boolean result = false;
      final String uriStr;
      
      // The launcher favorites provider authority is chosen by API level: below 8 the older
      // launcher authority, otherwise the launcher2 one.
      if (Build.VERSION.SDK_INT < 8)
      {
        uriStr = "content://com.android.launcher.settings/favorites?notify=true";
      } 
      else 
      {
        uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
      }
      final Uri CONTENT_URI = Uri.parse(uriStr);
      final Cursor c = cx.getContentResolver().query(CONTENT_URI, null, "title=?", new String[]{ name }, null);
      // Only rows whose title matches the given name are counted.
      if (c != null&&c.getCount() > 0)
      {
        result = true;
      }
      // True when the provider returned at least one row; a null cursor counts as no shortcut.
      return result;
    }
	
    /**
    *
    * 判断快捷方式是否存在
    * @param context
    * @param shortcutName
    * @return
    */
    static public boolean hasShortcut(Context context, String shortcutName)
    {
	     boolean isInstallShortcut = false;
	     ContentResolver cr = context.getContentResolver();
	     final String AUTHORITY = "com.android.launcher.settings";
	     final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY+ "/favorites?notify=true");
	     // The name is trimmed before matching, and only the older launcher authority is queried
	     // regardless of API level.
	     Cursor c = cr.query(CONTENT_URI,new String[] { "title", "iconResource" },"title=?", new String[]{ shortcutName.trim() }, null);	     
	     if (c != null&&c.getCount() > 0)
	     {
	    	 isInstallShortcut = true;
	     }
	     return isInstallShortcut;
    }
    
    static public boolean delShortcut(Activity activity, String shortcutName)
    {  
		// Uninstall is requested by broadcast, identified by the shortcut name and a launch intent
		// for ActivityFlash.
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");// 删除行为	     

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);// 快捷方式的名称
	     
	    Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(activity, ActivityFlash.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		activity.sendBroadcast(shortcut);	    
	     // The broadcast gives no reply, so true only means it was sent.
	     return true;
    }
    
    static public void createShortCut(Context context, TbChatGroups g)
    {
    	// A null group sends nothing.
    	if (null != g)
    	{
			Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// The "duplicate" extra set to false asks the launcher not to add a second shortcut
			// with the same name.
			shortcutintent.putExtra("duplicate", false);

			// The label falls back to the group id when the group has no name.
			if (!TextUtils.isEmpty(g.name))
			{
				shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, g.name);
			}
			else
			{
				shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, g.gid);
			}
			
			Parcelable icon = null;
			// The icon depends only on whether kind equals "discussion_group"; every other kind,
			// including null, takes the second icon.
			if ("discussion_group".equals(g.kind))
			{
				icon = Intent.ShortcutIconResource.fromContext(context, R.drawable.pic_normal_group_f);
			}
			else
			{
				icon = Intent.ShortcutIconResource.fromContext(context, R.drawable.pic_discussion_group_f);
			}
			
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClass(context, ActivityFlash.class);
			// Both launch extras carry the group id, which ActivityFlash receives when the
			// shortcut is tapped.
			intent.putExtra("start_uid", g.gid);
			intent.putExtra("start_gid", g.gid);

			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

			context.sendBroadcast(shortcutintent);
    	}
    }
    
    /**
     * 将ArrayList中内容转换成使用特定分隔符和括号分隔的字符创返回 (值为整型)
     * @param _array
     * @param _split
     * @param _left
     * @param _right
     * @return
     */
    public static String makeToArrayLong(ArrayList<Long> _array, String _split, String _left, String _right)
    {
        // A null list returns "" with no brackets; an empty list returns just _left and _right,
        // e.g. "[]". Example: [1,2,3] with ",", "[" and "]" gives "[1,2,3]".
        StringBuffer sb = new StringBuffer();
        if (null != _array)
        {
            sb.append(_left);
            int count = _array.size();
            for (int i = 0; i < count; i++)
            {
                try
                {
                    // Unboxing a null element throws, the catch swallows it and the element is
                    // skipped, so [1,null,3] gives "[1,3]".
                    long _val = _array.get(i);
                sb.append(_val);
                sb.append(_split);
                }
                catch (Exception e)
                {
                    e.toString();
                }
                
            }
            // This drops the trailing separator when any entry was appended. Entries that throw
            // inside the loop are skipped without a separator.
            dropTrailingSplit(sb, _split, _left);
            sb.append(_right);
        }
        return sb.toString();
    }
    
    /**
     * 将ArrayList中内容转换成使用特定分隔符和括号分隔的字符创返回 (值为整型)
     * @param _array
     * @param _split
     * @param _left
     * @param _right
     * @return
     */
    public static String makeToArray(ArrayList<Integer> _array, String _split, String _left, String _right)
    {
        // Same layout as makeToArrayLong for Integer values: [7] with ";", "(" and ")" gives
        // "(7)".
        StringBuffer sb = new StringBuffer();
        if (null != _array)
        {
            sb.append(_left);
            int count = _array.size();
            for (int i = 0; i < count; i++)
            {
                try
                {
                	// A null element fails on unboxing and is skipped, leaving no separator
                	// behind.
                	int _val = _array.get(i);
	                sb.append(_val);
	                sb.append(_split);
                }
                catch (Exception e)
                {
                	e.toString();
                }
                
            }
            // Same trimming rule as makeToArrayLong: the trailing separator is dropped when any
            // entry was appended.
            dropTrailingSplit(sb, _split, _left);
            sb.append(_right);
        }
        return sb.toString();
    }
    
    /**
     * 将ArrayList中内容转换成使用特定分隔符和括号分隔的字符创返回 (值为字符串)
     * @param _array
     * @param _split
     * @param _left
     * @param _right
     * @return
     */
    public static String makeToArrayString(ArrayList<String> _array, String _split, String _left, String _right)
    {
        StringBuffer sb = new StringBuffer();
        if (null != _array)
        {
            sb.append(_left);
            for (String str : _array) 
            {    
                // Each entry is wrapped in double quotes with no escaping, so ["a","b"] with ","
                // gives ["a","b"]; a null entry becomes "null" inside quotes, and a quote inside
                // an entry is left as is.
                sb.append("\"");
                sb.append(str);  
                sb.append("\"");
                sb.append(_split); 
            } 
            // This removes the trailing separator when any entry was appended. A null
            // array returns "".
            dropTrailingSplit(sb, _split, _left);
            sb.append(_right); 
        }
        return sb.toString();
    }
    
    /**
     * 将ArrayList中内容转换成使用特定分隔符和括号分隔的字符创返回 (值为数值类型的字符串)
     * @param _array
     * @param _split
     * @param _left
     * @param _right
     * @return
     */
    public static String makeToArrayNumber(ArrayList<String> _array, String _split, String _left, String _right)
    {
        StringBuffer sb = new StringBuffer();
        if (null != _array)
        {
            sb.append(_left);
            for (String str : _array) 
            {    
                // Entries are appended unquoted, so ["1","2"] with ",", "[" and "]" gives "[1,2]".
                sb.append(str);  
                sb.append(_split); 
            } 
            // This removes the trailing separator when any entry was appended.
            dropTrailingSplit(sb, _split, _left);
            sb.append(_right); 
        }
        return sb.toString();
    }
    
    /**
     * Drops the trailing separator when any entry was appended after _left.
     */
    private static void dropTrailingSplit(StringBuffer sb, String _split, String _left)
    {
        // Assumes the buffer holds only _left followed by entries each ending in _split.
        // String.valueOf matches StringBuffer, which appends "null" for a null string, so lengths
        // agree even with a null _left or _split. Example: "[1,2," has length 5, above 1, so one
        // character is cut to "[1,2".
        if (sb.length() > String.valueOf(_left).length())
        {
            sb.setLength(sb.length() - String.valueOf(_split).length());
        }
    }
    
    /**
     * 隐藏键盘
     */
    public static void hideImm(Context context, View view)
    {
        // A null context or view does nothing.
        if (null != context && null != view)
        {
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was forced open with SHOW_FORCED.
            im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * 判断是否为自己发出的消息
     * @param msg 消息
     * @return true:自己发出，false:别人发来
     */
    public static boolean isMyMsg(TbChatMessages msg)
    {
        // from2 must be non-null, since equals is called on it.
        return msg.from2.equals(AppConfig.getInst().mMy.pin);
    }
    
    /**
     * 判断消息是否用显示在右侧
     * @param msg
     * @return
     */
    public static boolean isRightMsg(TbChatMessages msg)
    {
        // Uses the same sender test as isMyMsg: the user's own messages sit on the right.
        return msg.from2.equals(AppConfig.getInst().mMy.pin);
    }
    
    /**
     * 是否为聊天消息，当前始终返回true
     * @param msg 消息
     * @return true
     */
    public static boolean isChatMsg(TbChatMessages msg)
    {
        // Since this is always true, the first test in getMsgType reduces to the tip flag.
        return true;
    }
    
    /**
     * 是否为提示消息
     * @param msg
     * @return
     */
    public static boolean isTipMsg(TbChatMessages msg)
    {
        return msg.tip;
    }
    
    /**
     * 判断是为语音消息
     */
    public static boolean isVoiceMsg(TbChatMessages msg)
    {
        return 2 == msg.kind;
    }

    /**
     * 是否为商品咨询消息
     * @param msg 消息
     * @return
     */
    public static boolean isGoodChatMsg(TbChatMessages msg)
    {
        return (1001 == msg.kind || 1002 == msg.kind);
    }
    
    /**
     * 是否为文字聊天消息(不含图片消息)
     * @param msg
     * @return
     */
    public static boolean isTextChatMsg(TbChatMessages msg)
    {
        boolean ret = false;
        // Any kind but 2 and 3 counts as text, so goods kinds 1001 and 1002 pass too; getMsgType
        // therefore tests goods before text.
        if (2 != msg.kind && 3 != msg.kind)
        {
            ret = true;
        }
        return ret;
    }
    
    /**
     * 是否为图片消息
     * @param msg
     * @return
     */
    public static boolean isImageMsg(TbChatMessages msg)
    {
        // Image detection looks at the text for a picture-link label, not at kind.
        return StringUtils.isIncludePictureLinkLable(msg.msgtext);
    }
    
    /**
     * 是否显示商品信息
     * @param pid 商品id
     * @return
     */
    public static boolean isShowGoodsInfo(long pid)
    {
        // Three pid values hide goods info; any other value, including negatives, shows it.
        return (0 != pid && 100 != pid && 1000000000 != pid);
    }
    
    public static boolean isShowOrderInfo(long kind)
    {
    	return kind > 0;
    }
    
    public static boolean isTipsMsg(int msg_type)
    {
        // Every type except the two goods types and 1000 counts as tips, e.g. MSG_TYPE_RIGHT_TEXT
        // (2) returns true.
        if (MSG_TYPE_GOODS_LEFT != msg_type
                && MSG_TYPE_GOODS_RIGHT != msg_type
                && 1000 != msg_type)
        {
            return true;
        }
        return false;
    }
    /**
     * Row type codes returned by getMsgType; they run 0 through 8 without gaps.
     */
    public static final int MSG_TYPE_GOODS_LEFT = 0;
    public static final int MSG_TYPE_GOODS_RIGHT = 1;
    public static final int MSG_TYPE_RIGHT_TEXT = 2;
    public static final int MSG_TYPE_RIGHT_IMAGE = 3;
    public static final int MSG_TYPE_RIGHT_VOICE = 4;
    public static final int MSG_TYPE_LEFT_TEXT = 5;
    public static final int MSG_TYPE_LEFT_IMAGE = 6;
    public static final int MSG_TYPE_LEFT_VOICE = 7;  
    public static final int MSG_TYPE_TIP = 8; 
    
    public static int getMsgType(TbChatMessages msg)
    {
        // Tip messages and anything no branch matches stay MSG_TYPE_TIP.
        int ret = MSG_TYPE_TIP;
        if(isChatMsg(msg) && !isTipMsg(msg))
        {
            if(isRightMsg(msg))
            {
                // Image rows win first: a picture link, or text carrying a "#E-j" or "#E-b" marker
                // that SmilyParser reports as only a big smiley.
                if(isImageMsg(msg) || 
                        ((msg.msgtext != null && (msg.msgtext.contains("#E-j") || 
                        msg.msgtext.contains("#E-b"))) && SmilyParser.getInstance().isOnlyBigSmily(msg.msgtext)))
                {
                    ret = MSG_TYPE_RIGHT_IMAGE;
                }
                else 
                {                    
                    // Goods must be tested before text because goods kinds also pass
                    // isTextChatMsg. Voice (kind 2) fails the text test and reaches the voice
                    // branch; kind 3 without a picture label matches nothing and stays TIP.
                    if(isGoodChatMsg(msg))
                    {
                        ret = MSG_TYPE_GOODS_RIGHT;
                    }
                    else if(isTextChatMsg(msg))
                    {
                        ret = MSG_TYPE_RIGHT_TEXT;
                    }
                    else if (isVoiceMsg(msg))
                    {
                        ret = MSG_TYPE_RIGHT_VOICE;
                    }                   
                }                
            }
            else if(!isRightMsg(msg))
            {
                
                if(isGoodChatMsg(msg))
                {
                    ret = MSG_TYPE_GOODS_LEFT;
                }
                else  if (!TextUtils.isEmpty(msg.msgtext))
                {
                    if(isImageMsg(msg) ||  
                            ((msg.msgtext.contains("#E-j") || 
                            msg.msgtext.contains("#E-b")) && SmilyParser.getInstance().isOnlyBigSmily(msg.msgtext)))
                    {
                        ret = MSG_TYPE_LEFT_IMAGE;
                    }
                    else if(isTextChatMsg(msg))
                    {
                         ret = MSG_TYPE_LEFT_TEXT;
                    }
                    else if(isVoiceMsg(msg))
                    {
                        ret = MSG_TYPE_LEFT_VOICE;
                    }
                }
            }
        }
        return ret;
    }
    
    /**
     * 检查消息的有效性
     * @param _msg 消息
     * @return true:消息有效 false:消息无效，本地移除
     */
    public static boolean isValidMsg(TbChatMessages _msg)
    {
        // Both sender and receiver must be non-empty, or the message is invalid.
        boolean ret  = false;
        
        // 检查收发方
        if(!TextUtils.isEmpty(_msg.from2) && !TextUtils.isEmpty(_msg.to2))
        {
            // 检查内容 & 类型
            if(null == _msg.msgtext)
            {
                // A text-kind message with null text is deleted from the local store and reported
                // invalid; kinds 2 and 3 get "" and stay valid. The message object is changed in
                // place.
                if(CommonUtil.isTextChatMsg(_msg))
                {
                    DbHelper.deleteChatMessages(AppConfig.getInst().mMy.pin, _msg.msgid);
                }
                else
                {
                    _msg.msgtext = "";
                    ret = true;
                }
            }
            else
            {
                ret = true;
            }
        }
        return ret;
    }
    
    /**
     * 获得系统通知消息的内容
     * @param _msg
     * @return
     */
    public static String formatSystemNoticeMsgContent(single_notice _msg)
    {
        String ret = null;
        if(null != _msg.mBody)
        {
            // The body is cast to single_notice.Body and its content is used even when that
            // content is null.
            single_notice.Body body = (single_notice.Body)_msg.mBody;
            ret = body.content;
        }
        else
        {
            ret = "您收到一条系统通知信息";
        }
       return ret;
    }
    
    /**
     * 获得文件消息内容
     * @param _msg
     * @return
     */
    public static String formatFileMsg(TbChatMessages _msg)
    {
        // Returns a fixed bracketed label whatever the message holds; with no format arguments
        // String.format returns the string unchanged. The voice, image and card formatters below
        // work the same way with their own labels.
        return String.format("[文件]");
    }
    
    /**
     * 根据语音消息附加信息，构造消息内容
     * @param _msg 消息
     * @return 消息内容
     */
    public static String formatVoiceMsgContent(TbChatMessages _msg)
    {
        return String.format("[语音]");
    }
    
    /**
     * 根据图片消息附加信息，格式化图片的内容
     * @param _msg 消息
     * @return 图片消息的显示内容
     */
    public static String formatImageMsgContent(TbChatMessages _msg)
    {
        return String.format("[图片]");
    }
    
    /**
     * 根据名片消息 附加信息，格式化名片的内容
     * @param _msg 消息
     * @return 名片内容
     */
    public static String formatBussinesCardMsgContent(TbChatMessages _msg)
    {
        return String.format("[名片]");
    }
    
    public static String formatRawMsgContent(Context context, TbChatMessages _msg)
    {
	    // Delegates to formatRawMsgContent2, which swaps in a link label.
	    return formatRawMsgContent2(context, _msg);
    }
    
    public static String formatRawRecentMsg(TbChatMessages _msg)
    {
    	String content = _msg.msgtext;
        String ret = null;
        
        // Voice is tested before image, so a kind-2 message is shown as voice even if its text
        // carries a picture label. Other text is returned as given by SmilyParser.isIncludeSmiley.
        if(isVoiceMsg(_msg))
        {
            ret = formatVoiceMsgContent(_msg);
        }
        else if (isImageMsg(_msg))
        {
            ret = formatImageMsgContent(_msg);
        }
        else
        {
        	ret = SmilyParser.getInstance().isIncludeSmiley(_msg.msgtext);	
        }
        return ret;
    }
    
    public static String formatRawMsgContent2(Context context, TbChatMessages _msg)
    {
    	String content = _msg.msgtext;
        String ret = null;
        if(isVoiceMsg(_msg))
        {
            ret = formatVoiceMsgContent(_msg);
        }
        else if (isImageMsg(_msg))
        {
            ret = formatImageMsgContent(_msg);
        }
        else
        {
        	// Text that StringUtils finds a link in is replaced by a fixed link label; other text
        	// is returned unchanged, null included.
        	if (StringUtils.isHasLink(context, content))
        	{
        		content = "[链接]";
        	}
        	else
        	{
        		 content = _msg.msgtext;
        		
        	}
        	ret = content;
        }
        return ret;
    }
    
    public static String formatRawMsgContentForMsg(Context context, TbChatMessages _msg)
    {
    	String content = _msg.msgtext;
        String ret = null;
        
        if(isVoiceMsg(_msg))
        {
            ret = formatVoiceMsgContent(_msg);
        }
        else if (isImageMsg(_msg))
        {
            ret = formatImageMsgContent(_msg);
        }
        else
        {
        	 // Unlike formatRawMsgContent2, text is returned raw, with no link substitution.
        	 ret = _msg.msgtext;
        }
        
        return ret;
    }
    
    public static String formtChatMsgContentToJSONString(String content)
    {
    	JSONObject jsonObject = new JSONObject();
    	try
		{
			// Wraps content under key "D"; getContentFromJSONString reads it back. Example: "hi"
			// gives {"D":"hi"}.
			jsonObject.put("D", content);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
    	return jsonObject.toString();
    }
    
    public static String  formtWorkMateChatMsgContentToJSONString(String content)
    {
    	JSONObject jsonObject = new JSONObject();
    	try
		{
			// Co-worker messages use the lowercase key "d", which getContentFromJSONString handles
			// as a separate case.
			jsonObject.put("d", content);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
    	return jsonObject.toString();
    }
    
    public static String getContentFromJSONString(String contentString)
    {
    	String content = null;
    	// Null or empty input returns null and skips HTML unescaping.
    	if(TextUtils.isEmpty(contentString))
    	{
    		return null;
    	}
    	try
		{
			JSONObject jsonObject = new JSONObject(contentString);
			// "D" is checked before "d", so an object holding both yields the "D" value.
			if(isJsonValid(jsonObject, "D"))
			{
			   content = jsonObject.getString("D");
			}
			else if(isJsonValid(jsonObject, "d"))
			{
				content =  jsonObject.getString("d");
				if(!TextUtils.isEmpty(content))
				{
				    // Content beginning with "#A" becomes a transfer-success sentence built from
				    // the "pin" field; a missing "pin" throws into the catch below.
				    if(content.startsWith("#A"))
				    {
				        content = "用户" + jsonObject.getString("pin") + "已成功转接";
				    }
				}
				
				// 转接消息：f 为转出的同事，pin 为客户，r 为转接原因
			    if(isJsonValid(jsonObject, "fN"))
			    {
			        String fromName = null;
			        TbContact selfUser = AppConfig.getInst().getMyContact(jsonObject.getString("f"));
			        if(null != selfUser && !TextUtils.isEmpty(selfUser.nickname))
		            {
			            fromName = selfUser.nickname;
		            }
			        else
			        {
			            fromName = jsonObject.getString("f");
			        }
			        
			        String customerName = null;
			        TbCustomer customer = AppConfig.getInst().getMyCustomer(jsonObject.getString("pin"));
			        if(null != customer && !TextUtils.isEmpty(customer.nickname))
			        {
			        	customerName = customer.nickname;
			        }
			        else
			        {
			        	customerName = jsonObject.getString("pin");
			        }
                    
			        content = "您的同事" + fromName 
			                + "将客户" +customerName
			                + "转接给您!转接原因："+jsonObject.getString("r");

			    }
			}
			else
			{
				// Valid JSON with neither key is returned as the original string.
				content = contentString;
			}
		}
		catch (JSONException e1)
		{
			// Input that is not JSON, such as "hello", is returned unchanged.
			content = contentString;
		}
    	if(!TextUtils.isEmpty(content))
    	{
    		// HTML character replacement runs on every non-empty result, whichever branch produced
    		// it.
    		content = StringUtils.replaceHtmlChars(content);
    	}    	
    	return content;
    }
    
    public static boolean isJsonValid(JSONObject object,String key)
	   {  
	       boolean result = false;  
	       /**
	        * 字段存在时get正常返回，不存在则抛出异常。
	        */ 
	       try
	       {  
              // get throws only when the key is absent, so a key mapped to JSON null still counts
              // as present.
              object.get(key);  
               result = true;  
            }
	       catch (JSONException e){  }  
	       return result;  
	   } 
    
    
    public static TcpDownMessageChat.Chatinfo getChatinfoFromJson(String json)
    {
        // Parses the string into a Chatinfo bean through JSONObjectProxy and JavaBeanFactory;
        // fromatChatinfoToJSONString does the reverse.
        JSONObjectProxy chatJsonObjectProxy = new JSONObjectProxy(json);
        TcpDownMessageChat.Chatinfo chatinfo = JavaBeanFactory.parseJSON2Object(chatJsonObjectProxy, TcpDownMessageChat.Chatinfo.class);
        return chatinfo;
    }
    
    public static String fromatChatinfoToJSONString(TcpDownMessageChat.Chatinfo chatinfo)
    {
    	JSONObjectProxy chatJsonObjectProxy = new JSONObjectProxy();
    	JSONHelper.putToJson(chatJsonObjectProxy, chatinfo);
    	return chatJsonObjectProxy.toString();
    }
    
    public static String getStateTextByState(String status)
    {
    	// Six presence strings map to labels; empty or unknown strings give "".
    	String state = "";
    	if(TextUtils.isEmpty(status))
    	{
    		return state;
    	}
    	if(status.equals("chat"))
    	{
    		state = "在线";
    	}
    	else if(status.equals("away"))
    	{
    		state = "离开";
    	}
    	else if(status.equals("busy"))
    	{
    		state = "繁忙";
    	}
    	else if(status.equals("dnd"))
    	{
    		state = "请勿打扰";
    	}
    	else if(status.equals("hide"))
    	{
    		state = "隐身" ;
    	}
    	else if(status.equals("off"))
    	{
    		state = "离线" ;
    	}
	    return state;
    }
    
    public static String getWorkMateStatus(int status)
    {
    	String workMateStatus="";
    	// Codes 1, 3 and 6 get labels; every other code, including 0, gives the offline label.
    	switch (status)
		{
		case 1:
			workMateStatus = "在线";
			break;
        case 3:
		    workMateStatus = "挂起";
			break; 
		case 6:
			workMateStatus = "离开";
			break;

		default:
			workMateStatus = "离线" ;
			
			break;
		}
    	return workMateStatus;
    }
    
    public static boolean IsCustomerOnline(IepCStatus.CStatus customerStatus)
    {
    	boolean isOnline = false;
    	
    	// Pc, mobile and web statuses are checked in that order and the first non-empty value
    	// other than "off" or "hide" counts as online. Example: pc "off" and mobile "chat" gives
    	// true. customerStatus must be non-null.
    	if(!TextUtils.isEmpty(customerStatus.pcStatus) && !customerStatus.pcStatus.equals("off")
    			&& !customerStatus.pcStatus.equals("hide"))
    	{
    		return true;
    	}
    	else if(!TextUtils.isEmpty(customerStatus.mobileStatus) && !customerStatus.mobileStatus.equals("off")
    			&& !customerStatus.mobileStatus.equals("hide"))
    	{
    		return true;
    	}
    	else if(!TextUtils.isEmpty(customerStatus.webStatus) && !customerStatus.webStatus.equals("off")
    			&& !customerStatus.webStatus.equals("hide"))
    	{
    		return true;
    	}
    	
    	return isOnline;
    }
    
    public static boolean IsCustomerOnline(String status)
    {
    	boolean isOnline = false;
    	if(TextUtils.isEmpty(status))
    	{
    		return isOnline;
    	}
    	// Any non-empty value other than "hide" or "off" counts as online, including "away" and
    	// unknown strings.
    	isOnline = !status.equals("hide") && !status.equals("off");
    		
    	return isOnline;
    }
    
    public static int formatCustomerStatus(String status)
    {
    	// Uses the codes getWorkMateStatus reads: "chat" is 1, "busy" and "dnd" are 3, "away" is
    	// 6. Empty, "off", "hide" and unknown strings give 0.
    	int customerStatus = 0;
    	
    	if(TextUtils.isEmpty(status) || status.equals("off"))
    	{
    		customerStatus = 0;
    	}
    	else if(status.equals("chat"))
    	{
    		customerStatus = 1;
    	}
    	else if(status.equals("away"))
    	{
    		customerStatus = 6;
    	}
    	else if(status.equals("busy"))
    	{
    		customerStatus = 3;
    	}
    	else if(status.equals("dnd"))
    	{
    		customerStatus = 3;
    	}
    	else if(status.equals("hide"))
    	{
    		customerStatus = 0;
    	}
    	return customerStatus;
    }
    
    /**
     * 判断客户信息是否需要重新获取
     * @param buyerPin 用户pin
     * @return boolean 是否需要重新获取
     */
    public static boolean isNeedReLoadInfo(String buyerPin)
    {
    	boolean reLoad = true;
    	TbCustomer customer = AppConfig.getInst().getMyCustomer(buyerPin);
    	// No cached customer means the info must be loaded.
    	if(null == customer)
    		return reLoad;
    	// The cache is kept only when DateUtils.compareDatetimeBetweenOneDay returns true for the
    	// record's datetime against AppConfig's synchronized time.
    	if(DateUtils.compareDatetimeBetweenOneDay(customer.datetime, AppConfig.getInst().getSynchronizedTime()))
    	{
    		reLoad = false;
    	}
    	return reLoad;
    }

    
    /**
     *  计算语音view的长短
     * @param screenWith
     * @param length
     * @param maxVaule
     * @return
     */
    public static float getVoiceLayoutWith(float screenWith,float length,float maxVaule)
    {
    	// Scales 80% of the screen width by length/maxVaule: screen 1000, length 30 and max 60
    	// give 400. Lengths above max go past 80%; a max of 0 gives Infinity, or NaN when length
    	// is also 0, since this is float division.
    	float layoutWith  = screenWith*0.8f*length/maxVaule;
    	return layoutWith;
    }
    
}
