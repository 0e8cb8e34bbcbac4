/*
 * Static helpers for a chat client that sort stored chat messages into the row-type codes below
 * and prepare them for display through smiley parsing, image bubble sizing, thumbnail urls and
 * sender info. getMsgType is the main entry: it may rewrite a message through preCheckMsgType and
 * copy a product url into it, and checkAndFormatMsg later does per-type formatting from the code
 * kept in msg_type. Most lookups go through the shared AppConfig singleton for the current user
 * id, contacts, customers and bitmap helpers. The other members turn messages into short preview
 * labels, build and parse small JSON and bracketed list strings, map status codes to text and pick
 * hint strings for HTTP protocol results.
 */
package jd.dd.waiter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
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

import jd.cdyjy.jimcore.core.http.TBaseProtocol;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatInfo;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.cdyjy.jimcore.db.dbtable.TbCustomer;
import jd.cdyjy.jimcore.http.entities.IepCStatus;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.Info;
import jd.cdyjy.jimcore.tcp.protocol.up.get_card;
import jd.dd.waiter.http.uploadbitmap.TBitmapUploader;
import jd.dd.waiter.ui.ActivityFlash;
import jd.dd.waiter.ui.util.BitmapUtils;
import jd.dd.waiter.ui.util.SmilyParser;
import jd.dd.waiter.ui.web.WebUtils;
import jd.dd.waiter.util.DateUtils;
import jd.dd.waiter.util.FileUtils;
import jd.dd.waiter.util.NetUtils;
import jd.dd.waiter.util.imageloader.UrlImageViewHelper;
import jd.dd.waiter.util.jss.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and constants and keeps no mutable fields of its own; any shared state
 * it reads or writes lives in the AppConfig singleton.
 */
@SuppressLint("HandlerLeak")
public class CommonUtil
{
	private static final String TAG = CommonUtil.class.getName();   

	/**
	 * Row-type codes: 0 to 5 are the current user's own (right-side) messages and 6 to 11 are the
	 * same kinds from others (left side), so a code at or below MSG_TYPE_RIGHT_GOODS marks a
	 * right-side row, which isRightMsgAtMsgType relies on.
	 */
	public static final int MSG_TYPE_RIGHT_TEXT = 0;
	public static final int MSG_TYPE_RIGHT_IMAGE = 1;
	public static final int MSG_TYPE_RIGHT_VOICE = 2;
	public static final int MSG_TYPE_RIGHT_FILE = 3;
	public static final int MSG_TYPE_RIGHT_LINK = 4;
	public static final int MSG_TYPE_RIGHT_GOODS = 5;
	public static final int MSG_TYPE_LEFT_TEXT = 6;
	public static final int MSG_TYPE_LEFT_IMAGE = 7;
	public static final int MSG_TYPE_LEFT_VOICE = 8;
	public static final int MSG_TYPE_LEFT_FILE = 9;
	public static final int MSG_TYPE_LEFT_LINK = 10;
	public static final int MSG_TYPE_LEFT_GOODS = 11;
	/**
	 * Tip and shake rows have no side; MSG_TYPE_CUSTOMER_CONSULATION is the highest code and gets
	 * no extra formatting in checkAndFormatMsg.
	 */
	public static final int MSG_TYPE_TIP = 12;
	public static final int MSG_TYPE_SHAKE = 13;
	public static final int MSG_TYPE_CUSTOMER_CONSULATION = 14;

	/**
	 * MSG_TYPE_END equals 14, the largest code, while MSG_TYPE_INVALID lies outside the 0 to 14
	 * range.
	 */
	public final static int MSG_TYPE_END = MSG_TYPE_CUSTOMER_CONSULATION;
	public final static int MSG_TYPE_INVALID = -1;
	/**
	 * Values of a message's type field; getMsgType tests BASE_MSG_TYPE_TIP and BASE_MSG_TYPE_SHAKE
	 * before any other kind, so those two win over everything else.
	 */
	public static final String BASE_MSG_TYPE_TEXT = "text";
	public static final String BASE_MSG_TYPE_IMAGE = "image";
	public static final String BASE_MSG_TYPE_VOICE = "voice";
	public static final String BASE_MSG_TYPE_FILE = "file";
	public static final String BASE_MSG_TYPE_VIDEO = "video";
	public static final String BASE_MSG_TYPE_LINK = "link";
	public static final String BASE_MSG_TYPE_LOCATION = "location";
	public static final String BASE_MSG_TYPE_RISK = "risk";
	public final static String BASE_MSG_TYPE_SHAKE = "shake";
	public final static String BASE_MSG_TYPE_TIP = "msg_tip";

	/**
	 * Calls the full check with requestFocus set to true, so an empty field also takes focus.
	 */
	public static boolean verifyEditIsEmpty( final EditText et,final String errorMsg)
	{
		return verifyEditIsEmpty(et, errorMsg, true);
	}

	public static boolean verifyEditIsEmpty( final EditText et,
			final String errorMsg, boolean requestFocus)
	{
		boolean isEmpty = false;
		// The text is trimmed, so a field that holds only spaces counts as empty.
		final String _val = et.getText().toString().trim();
		if(TextUtils.isEmpty(_val))
		{
			if(requestFocus){
				et.requestFocus();
			}
			// A null or empty errorMsg suppresses the toast, but the field is still reported as
			// empty.
			if(!TextUtils.isEmpty(errorMsg))
			{
				Toast.makeText(et.getContext(),
					errorMsg, Toast.LENGTH_SHORT).show();
			}
			isEmpty =  true;
		}
		return isEmpty;
	}

	/**
	 * Formats a byte count with at most two decimals: below 1024 as B, below 1024*1024 as K,
	 * otherwise as M. Example: 1000 gives 1000 B, 1536 gives 1.5 K, and 3145728 gives 3 M.
	 */
	public static String formatSizeShow(final long longSize)
	{
		final double _dataBlock = longSize / 1024.0;
		double _formatDataBlock = 0;
		String _strDataBlock;
		if (_dataBlock < 1)
		{
			_strDataBlock = String.valueOf(longSize) + " B";
		}
		else
		{
			// The pattern #.## drops trailing zeros, so 2048 bytes shows as 2 K rather than 2.00
			// K.
			final DecimalFormat df = new DecimalFormat("#.##");
			_formatDataBlock = _dataBlock / 1024.0;

			if (_formatDataBlock < 1)
			{
				_strDataBlock = df.format(_dataBlock) + " K";
			}
			else
			{
				_strDataBlock = df.format(_formatDataBlock) + " M";
			}
		}
		return _strDataBlock;
	}

	/**
	 * Asks NetUtils about connectivity using the application context held by AppConfig.
	 */
	public static boolean isNetworkAvailable()
	{
		return NetUtils.isNetworkAvailable(AppConfig.getInst().mAppContext);
	}

	/**
	 * Decodes the image file, halving its size until it fits into the given bounds.
	 * @return the bitmap, or null on failure
	 */
	public static Bitmap loadBitmapFromStream(final String filename,
			final int width, final int height)
	{
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass decodes only the header, which fills outWidth and outHeight without
		// allocating pixels.
		opts.inJustDecodeBounds = true;
		InputStream is = null;
		try
		{
			is = new BufferedInputStream(
					new FileInputStream(filename), 8192);
			BitmapFactory.decodeStream(is, null, opts);
			is.close();
			// scale counts halvings, and each shift halves both sides. Example: a 3000x2000 file
			// with bounds 800x600 becomes 1500x1000 at shift 1 and 750x500 at shift 2, which fits,
			// so inSampleSize is 4.
			int scale = 0;
			while (true)
			{
				if ((opts.outWidth >> scale <= width)
						&& (opts.outHeight >> scale <= height))
				{
					break;
				}
				scale++;
			}
			final BitmapFactory.Options actualOpts = new BitmapFactory.Options();
			actualOpts.inSampleSize = 1 << scale;
			is = new BufferedInputStream(
					new FileInputStream(filename), 8192);
			return BitmapFactory.decodeStream(is, null,
					actualOpts);
		}
		catch (final FileNotFoundException e)
		{
		}
		catch (final IOException e)
		{
		}
		catch (final Exception e)
		{
		}
		finally
		{
			// Closes whichever stream is current; on the normal path the first stream was already
			// closed after the header pass.
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (final IOException e)
				{
				}
			}
		}
		// Any exception, including a missing file, ends here with null.
		return null;
	}

	/**
	 * Looks in the launcher's favorites provider for an entry whose title equals funName, and the
	 * provider authority changes at SDK level 8. A null cursor or an empty result counts as no
	 * shortcut.
	 */
	public static boolean hasShortcut2(final Context cx,final String funName) {
		String uriStr;
		if (Build.VERSION.SDK_INT < 8) {
			uriStr = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		final Uri CONTENT_URI = Uri.parse(uriStr);
		final ContentResolver resolver = cx.getContentResolver();
		final Cursor c = resolver.query(CONTENT_URI, null, "title=?", new String[] {funName }, null);
		if(c!=null&&c.getCount()>0)
        {
            return true;
        }
		return false;
	}

	/**
	 * Does the same lookup against the older launcher authority only, matching the trimmed name
	 * and asking for the title and icon columns; funName must be non-null because it is trimmed.
	 */
	public static boolean hasShortcut(final Context context,final String funName)
	{
		boolean isInstallShortcut=false;
		final ContentResolver cr = context.getContentResolver();

		final Uri CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
		final Cursor c =  cr.query(CONTENT_URI, new String[] {"title","iconResource" },
                "title=?",
                new String[] {funName.trim() }, null);
		if(c!=null&&c.getCount()>0)
		{
		    isInstallShortcut = true;
		}
		return isInstallShortcut;
	}

	/**
	 * The shortcut is named by funName together with a main-action intent aimed at ActivityFlash.
	 * The method returns true as soon as the broadcast is sent, whatever the launcher does with
	 * it.
	 */
	public static boolean delShortcut(final Activity activity,final String funName)
	{
		final Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,funName );
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(activity, ActivityFlash.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		activity.sendBroadcast(shortcut);
		return true;
	}

	/**
	 * Joins the values with the separator and wraps them in the brackets.
	 */
	public static String makeToArrayLong(final ArrayList<Long> array,
			final String splitTag, final String startTag, final String endTag)
	{
		final StringBuffer sb = new StringBuffer();
		// A null or empty list gives an empty string with no brackets, whereas makeToArray still
		// writes startTag and endTag for an empty list.
		if (array != null && !array.isEmpty())
		{
			sb.append(startTag);

			final int count = array.size();
			for (int i = 0; i < count; i++)
			{
				try
				{
					// Unboxing a null element throws; the catch skips that element, and the
					// remaining elements are still joined.
					final long _val = array.get(i);
					sb.append(_val).append(
							splitTag);
				}
				catch (final Exception e)
				{
					e.toString();
				}
			}
			// Only one trailing character is removed, so splitTag is expected to be a single
			// character. Example: [1, 2] with "," "[" "]" gives [1,2].
			sb.deleteCharAt(sb.length() - 1);
			sb.append(endTag);
		}
		return sb.toString();
	}

	/**
	 * Works like makeToArrayLong for Integer values, except that a non-null empty list gives
	 * startTag followed by endTag, such as "[]", and only a null list gives an empty string.
	 */
	public static String makeToArray(final ArrayList<Integer> array,
			final String splitTag, final String startTag,final String endTag)
	{
		final StringBuffer sb = new StringBuffer();
		if (array != null)
		{
			sb.append(startTag);

			final int count = array.size();
			for (int i = 0; i < count; i++)
			{
				try
				{
					final int _val = array.get(i);
					sb.append(_val).append(splitTag);
				}
				catch (final Exception e)
				{
					e.toString();
				}
			}
			// Guarded by count so that an empty list does not lose the last character of startTag.
			if (count > 0) sb.deleteCharAt(sb.length() - 1);
			sb.append(endTag);
		}
		return sb.toString();
	}

	/**
	 * Joins the values as quoted strings with the separator and wraps them in the brackets.
	 */
	public static String makeToArrayString(final ArrayList<String> array,
			final String splitTag, final String startTag, final String endTag)
	{
		final StringBuffer sb = new StringBuffer();
		if (array != null)
		{
			sb.append(startTag);
			for (final String item : array)
			{
				// Each item is written as it stands between double quotes, so [a, b] with ","
				// gives ["a","b"]; a null item is appended as the text null inside quotes.
				sb.append("\"").append(item).append("\"").append(splitTag);
			}
			if (!array.isEmpty()) sb.deleteCharAt(sb.length() - 1);
			sb.append(endTag);
		}
		return sb.toString();
	}

    /**
     * Works like makeToArrayString but leaves items unquoted, so numeric strings come out bare:
     * items 1 and 2 with "," "[" "]" give [1,2].
     */
    public static String makeToArrayNumber(final ArrayList<String> array,
            final String splitTag, final String startTag, final String endTag)
    {
        final StringBuffer sb = new StringBuffer();
        if (array != null)
        {
            sb.append(startTag);
            for (final String item : array)
            {
                sb.append(item).append(splitTag);
            }
            if (!array.isEmpty()) sb.deleteCharAt(sb.length() - 1);
            sb.append(endTag);
        }
        return sb.toString();
    }

	/**
	 * Returns false for a null argument; otherwise it returns what the input method manager
	 * reports for hiding the keyboard tied to the view's window. HIDE_NOT_ALWAYS leaves a keyboard
	 * that was shown with the forced flag.
	 */
	public static boolean hideImm(final Context context,final View view) {
		if(context==null||view==null)
			return false;
		final InputMethodManager im = (InputMethodManager)context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		return im.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Compares the sender with the current user id; from2 must be non-null.
	 */
	public static boolean isMyMsg(TbChatMessages msg) {
		return msg.from2.equals(AppConfig.getInst().getUid());
	}

	/**
	 * Reads the msg_type already assigned to the message, not its participants.
	 */
	public static boolean isRightMsgAtMsgType(TbChatMessages msg) {
		return msg.msg_type<=MSG_TYPE_RIGHT_GOODS;
	}

	/**
	 * When the current user is either party, the message is on the right only if that user sent
	 * it. When the user is neither party, the message is on the right if its app matches the
	 * client app for the current core mode.
	 */
	public static boolean isRightMsg(TbChatMessages msg) {
		String pin = AppConfig.getInst().getUid();
		if(StringUtils.isStringEquals(msg.from2, pin) || StringUtils.isStringEquals(msg.to2, pin)) {
			if(StringUtils.isStringEquals(msg.from2, pin)) {
				return true;
			}
			return false;
		}
		return TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE].equals(msg.app);
	}

	/**
	 * For wire messages only the sender pin is compared, so msg.from and its pin must be set.
	 */
	public static boolean isRightMsg(BaseMessage msg) {
		String pin = AppConfig.getInst().getUid();
		return msg.from.pin.equals(pin);
	}

	public static boolean isChatMsg(TbChatMessages msg) {
		return true;
	}

	/**
	 * The constant is the receiver of equals, so a null type gives false instead of throwing.
	 */
	public static boolean isImageMsg(TbChatMessages msg) {
		return BASE_MSG_TYPE_IMAGE.equals(msg.type);
	}

	public static boolean isVoiceMsg(TbChatMessages msg) {
		return BASE_MSG_TYPE_VOICE.equals(msg.type);
	}

	/**
	 * Goods info is shown for any pid except the three excluded values; negative ids also pass.
	 */
	public static boolean isShowGoodsInfo(long pid) {
		if(0 != pid && 100 != pid && 1000000000 != pid) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the same exclusions and also hides goods info whenever an order is present, so order
	 * info takes precedence.
	 */
	public static boolean isShowGoodsInfo(long pid, long orderid) {
		if(0 != pid && 100 != pid && 1000000000 != pid && !isShowOrderInfo(orderid)) {
			return true;
		}
		return false;
	}

	/**
	 * Only positive order ids count as an order; zero and negative values do not.
	 */
	public static boolean isShowOrderInfo(long orderid) {
		return orderid > 0;
	}

	/**
	 * Everything except right-side text, right-side image and code 1000 counts as a tip, so
	 * left-side text with code 6 returns true.
	 */
	public static boolean isTipsMsg(int msg_type) {
		return !(MSG_TYPE_RIGHT_TEXT == msg_type
				|| MSG_TYPE_RIGHT_IMAGE == msg_type
				|| 1000 == msg_type
				);
	}

	/**
	 * Turns a product message that carries a shop link label into a link message.
	 * @param msg
	 */
	private static void preCheckMsgType(TbChatMessages msg) {
		TbChatInfo chatInfo = msg.chatinfo;
		if(chatInfo != null) {
			long orderId = 0;
			long pid = 0;
			// Empty ids stay 0, and a non-numeric id makes parseLong throw NumberFormatException
			// out through getMsgType.
			if(!TextUtils.isEmpty(chatInfo.orderId)) {
				orderId = Long.parseLong(chatInfo.orderId);
			}
			if(!TextUtils.isEmpty(chatInfo.pid)) {
				pid = Long.parseLong(chatInfo.pid);
			}
			// Only product messages without an order are rewritten. Example: pid "123", an empty
			// orderId and content holding a shop link label turn into a link message whose content
			// and url are the parsed link.
			if (orderId <= 0 && pid > 0) {
				String content = msg.content;
				if(StringUtils.isIncludeShopLinkLable(content)) {
					String url = StringUtils.paresShopLable(content);
					if(!TextUtils.isEmpty(url)) {
						msg.type = BASE_MSG_TYPE_LINK;
						msg.content = url;
						msg.url = url;
						msg.pid = pid;
						// Clearing chatinfo makes any later pass return at once, so the rewrite
						// happens only once per message.
						msg.chatinfo = null;
					}
				}
			}
		}
	}

	/**
	 * Image messages and messages made up only of big smileys are shown as images.
	 */
	private static boolean pictrueImageMessage(TbChatMessages msg) {
		// The cheap substring checks for the two smiley markers run first, and the full parse runs
		// only when one of them is present.
		return isImageMsg(msg)
				|| (!TextUtils.isEmpty(msg.content)
						&& (msg.content.contains("#E-j") || msg.content.contains("#E-b"))
						&& SmilyParser.getInstance().isOnlyBigSmily(msg.content));
	}

	/**
	 * Maps a message to a row-type code and may change the message: preCheckMsgType can rewrite
	 * its type, content and url, and content that WebUtils treats as a product url is copied into
	 * msg.url. The side comes from isRightMsg, and the kind is then picked in fixed order: empty
	 * type as text, image or big-smiley-only as image, text (or link for a product url), voice,
	 * file, and any other type as link.
	 */
	public static int getMsgType(TbChatMessages msg)
	{
		int type = MSG_TYPE_LEFT_TEXT;
		if(isChatMsg(msg)) {
			if(BASE_MSG_TYPE_TIP.equals(msg.type)) {
				type = CommonUtil.MSG_TYPE_TIP;
			} else if(BASE_MSG_TYPE_SHAKE.equals(msg.type)) {
				type = CommonUtil.MSG_TYPE_SHAKE;
			} else {
				// Runs before content is read, so a rewritten message is classified by its new
				// link type and its url content.
				preCheckMsgType(msg);
				String content = msg.content;
				boolean isSKuUrl = WebUtils.isSkuUrl(content);
				if(isSKuUrl) {
					msg.url = content;
				}
				boolean isRightMsg = isRightMsg(msg);
				if(!isRightMsg) {
					if (TextUtils.isEmpty(msg.type)) {
						type = CommonUtil.MSG_TYPE_LEFT_TEXT;
					} else if (pictrueImageMessage(msg)) {
						type = CommonUtil.MSG_TYPE_LEFT_IMAGE;
					} else if (BASE_MSG_TYPE_TEXT.equals(msg.type)) {
						if (isSKuUrl) {
							type = CommonUtil.MSG_TYPE_LEFT_LINK;
						} else {
							type = CommonUtil.MSG_TYPE_LEFT_TEXT;
						}
					} else if (BASE_MSG_TYPE_VOICE.equals(msg.type)) {
						type = CommonUtil.MSG_TYPE_LEFT_VOICE;
					} else if (BASE_MSG_TYPE_FILE.equals(msg.type)) {
						type = CommonUtil.MSG_TYPE_LEFT_FILE;
					} else {
						// Link, location, video, risk and any unrecognised type all land here.
						type = CommonUtil.MSG_TYPE_LEFT_LINK;
					}
				} else {
					if (TextUtils.isEmpty(msg.type)) {
						type = CommonUtil.MSG_TYPE_RIGHT_TEXT;
					} else if (pictrueImageMessage(msg)) {
						type = CommonUtil.MSG_TYPE_RIGHT_IMAGE;
					} else if (BASE_MSG_TYPE_TEXT.equals(msg.type)) {
						if (isSKuUrl) {
							type = CommonUtil.MSG_TYPE_RIGHT_LINK;
						} else {
							type = CommonUtil.MSG_TYPE_RIGHT_TEXT;
						}
					} else if (BASE_MSG_TYPE_VOICE.equals(msg.type)) {
						type = CommonUtil.MSG_TYPE_RIGHT_VOICE;
					} else if (BASE_MSG_TYPE_FILE.equals(msg.type)) {
						type = CommonUtil.MSG_TYPE_RIGHT_FILE;
					} else {
						type = CommonUtil.MSG_TYPE_RIGHT_LINK;
					}
				}
			}
		} else {
			type = CommonUtil.MSG_TYPE_TIP;
		}
		return type;
	}

	/**
	 * Gives the same classification as getMsgType(msg) but takes the side from the caller instead
	 * of isRightMsg, so both overloads must change together when a kind is added.
	 */
	public static int getMsgType(TbChatMessages msg, boolean isRightMsg)
	{
		int type = MSG_TYPE_LEFT_TEXT;
		if(isChatMsg(msg)) {
			if(BASE_MSG_TYPE_TIP.equals(msg.type)) {
				type = CommonUtil.MSG_TYPE_TIP;
			} else if(BASE_MSG_TYPE_SHAKE.equals(msg.type)) {
				type = CommonUtil.MSG_TYPE_SHAKE;
			} else {
				preCheckMsgType(msg);
				String content = msg.content;
				boolean isSKuUrl = WebUtils.isSkuUrl(content);
				if(isSKuUrl) {
					msg.url = content;
				}
				if(!isRightMsg) {
					if (TextUtils.isEmpty(msg.type)) {
						type = CommonUtil.MSG_TYPE_LEFT_TEXT;
					} else if (pictrueImageMessage(msg)) {
						type = CommonUtil.MSG_TYPE_LEFT_IMAGE;
					} else if (BASE_MSG_TYPE_TEXT.equals(msg.type)) {
						if (isSKuUrl) {
							type = CommonUtil.MSG_TYPE_LEFT_LINK;
						} else {
							type = CommonUtil.MSG_TYPE_LEFT_TEXT;
						}
					} else if (BASE_MSG_TYPE_VOICE.equals(msg.type)) {
						type = CommonUtil.MSG_TYPE_LEFT_VOICE;
					} else if (BASE_MSG_TYPE_FILE.equals(msg.type)) {
						type = CommonUtil.MSG_TYPE_LEFT_FILE;
					} else {
						type = CommonUtil.MSG_TYPE_LEFT_LINK;
					}
				} else {
					if (TextUtils.isEmpty(msg.type)) {
						type = CommonUtil.MSG_TYPE_RIGHT_TEXT;
					} else if (pictrueImageMessage(msg)) {
						type = CommonUtil.MSG_TYPE_RIGHT_IMAGE;
					} else if (BASE_MSG_TYPE_TEXT.equals(msg.type)) {
						if (isSKuUrl) {
							type = CommonUtil.MSG_TYPE_RIGHT_LINK;
						} else {
							type = CommonUtil.MSG_TYPE_RIGHT_TEXT;
						}
					} else if (BASE_MSG_TYPE_VOICE.equals(msg.type)) {
						type = CommonUtil.MSG_TYPE_RIGHT_VOICE;
					} else if (BASE_MSG_TYPE_FILE.equals(msg.type)) {
						type = CommonUtil.MSG_TYPE_RIGHT_FILE;
					} else {
						type = CommonUtil.MSG_TYPE_RIGHT_LINK;
					}
				}
			}
		} else {
			type = CommonUtil.MSG_TYPE_TIP;
		}
		return type;
	}

	/*
	 * A message is valid when sender and receiver are set; text messages
	 * without content are deleted, other messages get empty content.
	 */
	public static boolean isValidMsg(TbChatMessages msg)
	{
		if (!TextUtils.isEmpty(msg.from2)
				&& !TextUtils.isEmpty(msg.to2))
		{
			if (msg.content == null)
			{
				if (BASE_MSG_TYPE_TEXT.equals(msg.type))
				{
					// The check is not read-only: the row is deleted from the current user's store
					// by msgid before false is returned.
					DbHelper.deleteChatMessages(AppConfig.getInst().getUid(), msg.msgid);
					return false;
				}
				else
				{
					// Non-text messages are fixed in place, so later string work on content sees
					// an empty string instead of null.
					msg.content = "";
				}
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Each label method returns a fixed bracketed label whatever the message holds; String.format
	 * with no arguments simply returns the pattern.
	 */
	public static String formatFileMsg(TbChatMessages msg) {
		return String.format("[\u6587\u4ef6]");
	}

	public static String formatVoiceMsgContent(TbChatMessages msg) {
		return String.format("[\u8bed\u97f3]");
	}

	public static String formatImageMsgContent(TbChatMessages msg) {
		return String.format("[\u56fe\u7247]");
	}
	public static String formatBussinesCardMsgContent(TbChatMessages msg) {
		return String.format("[\u540d\u7247]");
	}

	/**
	 * Delegates to formatRawMsgContent2, which also checks for links.
	 */
	public static String formatRawMsgContent(Context context,TbChatMessages msg)
	{
		return formatRawMsgContent2(context, msg);
	}
	/**
	 * Builds the preview for the recent list: voice and image get their labels, and any other
	 * content is passed through the smiley parser's isIncludeSmiley, whose result becomes the
	 * preview.
	 */
	public static String formatRawRecentMsg(TbChatMessages msg)
	{
		String val = msg.content;
		if (BASE_MSG_TYPE_VOICE.equals(msg.type))
		{
			val = formatVoiceMsgContent(msg);
		}
		else if (isImageMsg(msg))
		{
			val = formatImageMsgContent(msg);
		}
		else
		{
			val = SmilyParser.getInstance().isIncludeSmiley(msg.content);
		}
		return val;
	}

	/**
	 * Voice and image are checked before the link test; content that StringUtils reports as
	 * containing a link becomes a fixed link label, and other content is returned unchanged.
	 */
	public static String formatRawMsgContent2(Context context,TbChatMessages msg)
	{
		String val = msg.content;
		if (BASE_MSG_TYPE_VOICE.equals(msg.type))
		{
			val = formatVoiceMsgContent(msg);
		}
		else if (isImageMsg(msg))
		{
			val = formatImageMsgContent(msg);
		}
		else if(StringUtils.isHasLink(context,val))
		{
			val = "[\u94fe\u63a5]";
		}
		else
		{
			val = msg.content;
		}
		return val;
	}
	/**
	 * Same as formatRawMsgContent2 without the link check, so content holding a link is kept as it
	 * is.
	 */
	public static String formatRawMsgContentForMsg(Context context,TbChatMessages msg)
	{
		String val = msg.content;
		if (BASE_MSG_TYPE_VOICE.equals(msg.type))
		{
			val = formatVoiceMsgContent(msg);
		}
		else if (isImageMsg(msg))
		{
			val = formatImageMsgContent(msg);
		}
		else
		{
			val = msg.content;
		}
		return val;
	}

	/**
	 * Wraps the text as {"D": message}, and getContentFromJSONString reads the uppercase key
	 * first. A null message leaves the key out, because JSONObject.put with null removes the
	 * mapping.
	 */
	public static String formtChatMsgContentToJSONString(String message){
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("D", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Uses the lowercase key "d", which getContentFromJSONString handles with its
	 * colleague-specific rewriting.
	 */
	public static String formtWorkMateChatMsgContentToJSONString(String message){
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("d", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Pulls display text out of a stored payload: the value under uppercase D is returned as is,
	 * the value under lowercase d may be replaced by fixed text built from other keys, and other
	 * JSON or non-JSON input comes back unchanged. Every non-empty result has its HTML characters
	 * replaced.
	 */
	public static String getContentFromJSONString(String jsonString){
		if(TextUtils.isEmpty(jsonString))
			return null;
		String content=null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if(CommonUtil.isJsonValid(jsonObject, "D")){
				content=jsonObject.getString("D");
			}else if(CommonUtil.isJsonValid(jsonObject, "d")){
				content=jsonObject.getString("d");
				if(!TextUtils.isEmpty(content)){
					// Content starting with #A is replaced by fixed text around the pin value; a
					// missing pin throws JSONException, and the raw input is returned instead.
					if(content.startsWith("#A")){
						content = "\u7528\u6237"+jsonObject.getString("pin")+"\u5df2\u6210\u529f\u8f6c\u63a5";
					}
				}
				// The presence of fN, whatever its value, replaces any earlier text with a notice
				// naming the colleague from f and the customer from pin, each shown by nickname
				// when one is known, plus the r value. A missing f, pin or r makes the whole call
				// return the raw input.
				if(CommonUtil.isJsonValid(jsonObject, "fN")){
					TbContactUser colleague =  AppConfig.getInst().getContactInfo(jsonObject.getString("f"));

					String othername = "";
					if(colleague == null || TextUtils.isEmpty(colleague.nickname))
					{
						othername = jsonObject.getString("f");
					} else
					{
						othername = colleague.nickname;
					}
					TbCustomer user = AppConfig.getInst().getMyCustomer(jsonObject.getString("pin"));
					String myname = "";
					if(user == null || TextUtils.isEmpty(user.nickname))
					{
						myname = jsonObject.getString("pin");
					} else
					{
						myname = user.nickname;
					}
					content=
							"\u60a8\u7684\u540c\u4e8b"+
									othername+"\u5c06\u5ba2\u6237"+ myname+
									"\u8f6c\u63a5\u7ed9\u60a8!"+
									"\u8f6c\u63a5\u539f\u56e0\uff1a"+jsonObject.getString("r");

				}
			}else{
				// Valid JSON that has neither key is returned whole.
				content = jsonString;
			}
		} catch (JSONException e) {
			// Input that is not JSON, such as a plain text message, falls back to the raw string.
			content = jsonString;
		}
		if(!TextUtils.isEmpty(content)){
			content=StringUtils.replaceHtmlChars(content);
		}
		return content;
	}

	/**
	 * True when get finds the key; a missing key makes get throw JSONException, which gives false.
	 */
	public static boolean isJsonValid(final JSONObject jsonObject, final String key){
		boolean isValid=false;
		try {
			jsonObject.get(key);
			isValid=true;
		} catch (JSONException e) {
			isValid=false;
		}
		return isValid;
	}

	/**
	 * Maps the codes "0" to "4" and "6" to fixed labels; null, empty, "5" and any other code give
	 * an empty string.
	 */
	public static String getStateTextByState(String state) {
		String status = "";
		if(TextUtils.isEmpty(state)) {
			return status;
		}
		if(state.equals("1")) {
			status = "\u5728\u7ebf";
		} else if (state.equals("6")) {
			status = "\u79bb\u5f00";
		} else if (state.equals("2")) {
			status = "\u7e41\u5fd9";
		} else if (state.equals("3")) {
			status = "\u8bf7\u52ff\u6253\u6270";
		} else if (state.equals("4")) {
			status = "\u9690\u8eab";
		} else if (state.equals("0")) {
			status = "\u79bb\u7ebf";
		}
		return status;
	}

	/**
	 * Same labels keyed by SellerConstant values plus the literal 4; unknown codes give an empty
	 * string.
	 */
	public static String getStateTextByState(int state) {
		String status = "";
		switch (state) {
			case SellerConstant.STATUS_OFFLINE:
				status = "\u79bb\u7ebf";
				break;
			case SellerConstant.STATUS_ONLINE:
				status = "\u5728\u7ebf";
				break;
			case SellerConstant.STATUS_BUSY:
				status = "\u7e41\u5fd9";
				break;
			case SellerConstant.STATUS_DND:
				status = "\u8bf7\u52ff\u6253\u6270";
				break;
			case 4:
				status = "\u9690\u8eab";
				break;
			case SellerConstant.STATUS_AWAY:
				status = "\u79bb\u5f00";
				break;
			default:
				break;
		}
		return status;
	}

	/**
	 * Colleague presence uses its own table: 1, 3 and 6 have their own labels, and every other
	 * value, including 0, gets the default label.
	 */
	public static String getWorkMateStatus(int state){
		String status;
		switch (state) {
			case 1:
				status = "\u5728\u7ebf";
				break;
			case 3:
				status = "\u6302\u8d77";
				break;
			case 6:
				status = "\u79bb\u5f00";
				break;
			default:
				status = "\u79bb\u7ebf";
		}

		return status;
	}

    /**
     * Online if the pc, mobile or web status is non-empty and neither off nor hide, tested in that
     * order with the first match winning; all three empty means offline, and status itself must be
     * non-null.
     */
    public static boolean IsCustomerOnline(IepCStatus.CStatus status){
		boolean isCustomerOnline = false;
        if (!TextUtils.isEmpty(status.pcStatus) &&
                !status.pcStatus.equals("off")&&
                        !status.pcStatus.equals("hide")){
            isCustomerOnline = true;
        }else if (!TextUtils.isEmpty(status.mobileStatus)
                && !status.mobileStatus.equals("off")
                        && !status.mobileStatus.equals("hide")){
            isCustomerOnline = true;
        }else if (!TextUtils.isEmpty(status.webStatus)
                && !status.webStatus.equals("off")
                        && !status.webStatus.equals("hide")){
            isCustomerOnline = true;
        }
        return isCustomerOnline;
    }

    /**
     * Every non-empty code except "4" and "0" counts as online, so unknown codes count as online
     * too.
     */
    public static boolean IsCustomerOnline(String status){
		boolean isCustomerOnline = false;

		if(TextUtils.isEmpty(status)){
			return isCustomerOnline;
		}
		if(!status.equals("4") && !status.equals("0")){
			isCustomerOnline = true;
		}
        return isCustomerOnline;
    }

	/**
	 * Null, empty or non-numeric input gives 0. Example: "6" gives 6 and "x" gives 0.
	 */
	public static int formatCustomerStatus(String status){
    	int statusInt = 0;
		if(!TextUtils.isEmpty(status)){
			try{
				statusInt = Integer.valueOf(status);
			}catch (Exception e) {
				statusInt = 0;
			}
		}
		return statusInt;
	}

	/**
	 * Customer info needs reloading unless it was synchronized within one day.
	 * @param pin
	 * @return
	 */
	public static boolean isNeedReLoadInfo(String pin){
		boolean needLoadInfo = true;
		// A customer not found in AppConfig always needs loading.
		TbCustomer info = AppConfig.getInst().getMyCustomer(pin);
		if(info != null){
			// DateUtils compares the customer's stored datetime with the app's last
			// synchronization time.
			boolean syncedWithinOneDay = DateUtils.compareDatetimeBetweenOneDay(info.datetime, AppConfig.getInst().getSynchronizedTime());
			if(syncedWithinOneDay){
				needLoadInfo = false;
			}
		}
		return needLoadInfo;
	}

	/**
	 * Width of the voice bubble: up to 80% of the screen, in proportion to the voice length.
	 */
	public static float getVoiceLayoutWith(float ScreenDisplayWidth, float VoiceFileLength,  float VoiceFileMaxLength){
		// Example: screen width 1080 and length 30 of a maximum 60 give 0.8*1080*0.5 = 432. The
		// length is not clamped, so a length above the maximum gives a width over 80%.
		return 0.8F * ScreenDisplayWidth * VoiceFileLength /  VoiceFileMaxLength;
	}
	/**
	 * Sets the bubble size of an image message. It starts with a default 50 dp square in pixels,
	 * replaces it with a size scaled from the thumbnail file's real dimensions when that file can
	 * be read, then loads the local image at that size through the shared BitmapUtils.
	 */
	public static void computerImageViewSize(TbChatMessages entity)
	{
		// Density is rounded to the nearest whole number: 2.75 becomes 3, so the default bubble is
		// 150x150 pixels.
		int density = (int) (AppConfig.getInst().getDensity() + 0.5);
		entity.thumbnail_img_width = density * 50;
		entity.thumbnail_img_height = density * 50;
		if (!TextUtils.isEmpty(entity.ThumbnailPath))
		{
			try
			{
				int[] size = BitmapUtils.getBtimapWidthAndHeight(entity.ThumbnailPath);
				if (size != null)
				{
					System.out.println(String.format(
							"image message->fillImgMsg->\u52a0\u5165\u5230\u754c\u9762\u4e2d\u65f6\u683c\u5f0f\u5316\u6570\u636e.size.width=%d # height=%d",
							size[0], size[1]));
					// Scales against AppConfig.THUMBNAIL_HEIGHT using the thumbnail's measured
					// width and height; any failure keeps the default square.
					PointF point = BitmapUtils.computerDisplayScaleSize(
							AppConfig.THUMBNAIL_HEIGHT, size[0],
							size[1]);
					entity.thumbnail_img_width = (int) (point.x);
					entity.thumbnail_img_height = (int) (point.y);
					System.out.println(String.format(
							"image message->fillImgMsg->\u52a0\u5165\u5230\u754c\u9762\u4e2d\u65f6\u683c\u5f0f\u5316\u6570\u636e.size.thumbnail_width=%d # thumbnail_height=%d",
							entity.thumbnail_img_width,
							entity.thumbnail_img_height));
				}
			}
			catch (Exception e)
			{
			}
			// preload the original image, falling back to the thumbnail
			Bitmap bit = AppConfig.getInst().mBitmapUtils.getRawBitmap(
					entity.localFilePath, entity.thumbnail_img_width,
					entity.thumbnail_img_height);
			if (bit == null)
			{
				AppConfig.getInst().mBitmapUtils.getRawBitmap(entity.ThumbnailPath,
						entity.thumbnail_img_width,
						entity.thumbnail_img_height);
			}
		}
	}

	/**
	 * Only image messages are changed, and the same object is returned so calls can be chained.
	 */
	public static TbChatMessages formatMessageType(TbChatMessages message){
		if(isImageMsg(message)){
			formatDownloadThumbnailUrl(message);
		}
		return message;
	}

	/**
	 * Fills in the download url and local paths of the image and its thumbnail
	 * when neither file exists locally yet.
	 * @param entity
	 */
	public static void formatDownloadThumbnailUrl(TbChatMessages entity) {
		System.out.println("image message->fillImgMsg.entity=" + entity.toString());
		System.out.println("image message->fillImgMsg.raw-url="+entity.url);
		// If either the full image or the thumbnail is already on disk, nothing is filled in.
		boolean isExist = FileUtils.isFileExist(entity.localFilePath);
		if(!isExist){
			isExist = FileUtils.isFileExist(entity.ThumbnailPath);
		}
		if(!isExist){
			// A missing url is taken from the HTML in the content.
			if(TextUtils.isEmpty(entity.url)){
				entity.url = StringUtils.getUrlFromHtml(AppConfig.getInst().mAppContext, entity.content);
				System.out.println("image message->fillImgMsg.prase.url="+entity.url);
			}
			if(!TextUtils.isEmpty(entity.url)){
				// An existing local path is kept, and only an empty one is derived from the url.
				if(TextUtils.isEmpty(entity.localFilePath)){
					entity.localFilePath = UrlImageViewHelper.getFullFilePathForUrl(AppConfig.getInst().mAppContext, entity.url);
					System.out.println("image message->fillImgMsg.entity.raw local path="+entity.localFilePath);
				}

				// thumbnail_url is worked out once; when it is already set, only a missing
				// ThumbnailPath is derived from it.
				if(TextUtils.isEmpty(entity.thumbnail_url)){
					// size and dimensions of the original image are not known here
					int orgW=0;
					int orgH=0;
					String orgName = null;
					int orgFileSize = 0;
					System.out.println("image message->fillImgMsg.\u6587\u4ef6\u5927\u5c0f(\u5b57\u8282)="+orgFileSize);
					System.out.println("image message->fillImgMsg.\u6269\u5c55\u540d="+orgName);
					System.out.println("image message->fillImgMsg.\u5bbd(\u50cf\u7d20)="+orgW+"  #  "+"\u9ad8(\u50cf\u7d20)="+orgH);
					System.out.println("image message->fillImgMsg.THUMBNAIL_WIDTH="+AppConfig.THUMBNAIL_WIDTH +"  #  THUMBNAIL_HEIGHT="+AppConfig.THUMBNAIL_HEIGHT);

					// The request box starts at the configured thumbnail width and height.
					int downloadW = AppConfig.THUMBNAIL_WIDTH;
					int downloadH = AppConfig.THUMBNAIL_HEIGHT;
					// With known dimensions, files under 20480 bytes use the original (0x0),
					// landscape images swap the box sides, an image smaller than the box on both
					// sides also uses the original, and any other image gets its size from
					// computerDownloadScaleSize.
					if(orgFileSize > 0 && orgW > 0 && orgH > 0){
						System.out.println("image message->fillImgMsg.orgFileSizeK="+formatSizeShow(orgFileSize));
						if(orgFileSize < (1024 * 20)){
							System.out.println("image message->fillImgMsg.\u5c0f\u4e8e20K\u76f4\u63a5\u4e0b\u8f7d\u539f\u56fe");
							downloadW = 0;
							downloadH = 0;
						}else{
							if(orgW > orgH){
								System.out.println("image message->fillImgMsg.\u8f6c\u6362\u6a2a\u56fe\u5bf9\u6bd4\u53c2\u6570");
								downloadW = AppConfig.THUMBNAIL_HEIGHT;
								downloadH = AppConfig.THUMBNAIL_WIDTH;
							}

							if(orgW < downloadW && orgH < downloadH){
								System.out.println("image message->fillImgMsg.\u539f\u56fe\u672c\u8eabsize\u5bbd\u9ad8\u5927\u5c0f\u6bd4\u9700\u8981\u4e0b\u8f7d\u7684\u7f29\u7565\u56fe\u8fd8\u8981\u5c0f\uff0c\u76f4\u63a5\u4e0b\u539f\u56fe");
								downloadW = 0;
								downloadH = 0;
							}else{
								PointF hwPoint = BitmapUtils.computerDownloadScaleSize(orgW,orgH,downloadW,downloadH);
								downloadW = (int)hwPoint.x;
								downloadH = (int)hwPoint.y;
								System.out.println("image message->fillImgMsg.\u8ba1\u7b97\u540e\u7f29\u7565\u56fe W="+downloadW +"  #  "+ "H ="+downloadH);
							}
						}
					}
					System.out.println("image message->fillImgMsg.\u683c\u5f0f\u5316\u540eW="+downloadW +"  #  "+ "H-"+downloadH);
					// A positive size asks TBitmapUploader.splitUrl for a sized variant of the
					// url; a size of zero makes the original url serve as the thumbnail.
					if(downloadW > 0 && downloadH > 0){
						entity.thumbnail_url = TBitmapUploader.splitUrl(entity.url,downloadW,downloadH);
					}else{
						// download the original image
						entity.thumbnail_url = entity.url;
					}
					System.out.println("image message->fillImgMsg.thumbnail_url="+entity.thumbnail_url);
					// ThumbnailPath comes from thumbnail_url, so the path and the download refer
					// to the same cached file.
					entity.ThumbnailPath = UrlImageViewHelper.getFullFilePathForUrl(AppConfig.getInst().mAppContext, entity.thumbnail_url);
					System.out.println("image message->fillImgMsg.ThumbnailPath="+entity.ThumbnailPath);
				}else if(TextUtils.isEmpty(entity.ThumbnailPath)){
					entity.ThumbnailPath =  UrlImageViewHelper.getFullFilePathForUrl(AppConfig.getInst().mAppContext, entity.thumbnail_url);
				}
			}
		}else{
			System.out.println("image message->fillImgMsg->\u7f29\u7565\u56fe\u6587\u4ef6\u5b58\u5728\uff0c\u4e0d\u7528\u52a0\u8f7d");
		}
	}

	/**
	 * Returns false only for a null message. It reads msg_type as stored, so msg_type must already
	 * hold a code such as getMsgType returns; text rows get smileyMsg, image rows get their bubble
	 * size, and all other codes are left unchanged.
	 */
	public static boolean checkAndFormatMsg(TbChatMessages message)
	{
		boolean ret = false;
		if(message != null)
		{
			ret = true;
			switch (message.msg_type)
			{
				case CommonUtil.MSG_TYPE_CUSTOMER_CONSULATION:

					break;
				case CommonUtil.MSG_TYPE_LEFT_TEXT:
				case CommonUtil.MSG_TYPE_RIGHT_TEXT:
					// If the parser returns null the raw content is used, so every text row ends
					// up with smileyMsg set.
					CharSequence seq = StringUtils.parseSmily(message.content);
					if(seq != null)
					{
						message.smileyMsg = seq;
					} else{
						message.smileyMsg = message.content;
					}
					break;
				case CommonUtil.MSG_TYPE_LEFT_IMAGE:
				case CommonUtil.MSG_TYPE_RIGHT_IMAGE:
					CommonUtil.computerImageViewSize(message);
					break;
				case CommonUtil.MSG_TYPE_LEFT_FILE:
				case CommonUtil.MSG_TYPE_RIGHT_FILE:

					break;
				case CommonUtil.MSG_TYPE_LEFT_LINK:
				case CommonUtil.MSG_TYPE_RIGHT_LINK:

					break;
				case CommonUtil.MSG_TYPE_LEFT_GOODS:
				case CommonUtil.MSG_TYPE_RIGHT_GOODS:

					break;
				case CommonUtil.MSG_TYPE_LEFT_VOICE:
				case CommonUtil.MSG_TYPE_RIGHT_VOICE:

					break;
				case CommonUtil.MSG_TYPE_SHAKE:

					break;
				case CommonUtil.MSG_TYPE_TIP:

					break;
				default:

					break;
			}
		}
		return ret;
	}

	/**
	 * Requests the user's card over tcp.
	 * @param contactInfo
	 */
	private static void refreshUserInfo(Info contactInfo)
	{
		if (contactInfo != null)
		{
			// Sends a one-item get_card request with the contact's app and pin through the shared
			// ServiceManager.
			ArrayList<get_card.Body> list = new ArrayList<get_card.Body>();
			get_card.Body bbItem = new get_card.Body();
			bbItem.app = contactInfo.app;
			bbItem.pin = contactInfo.pin;
			list.add(bbItem);

			ServiceManager.getInstance().sendGetCard(list);
		}
	}

	/**
	 * Fills in the sender info of the message.
	 * @param entity
	 */
	public static void formatChatUserInfo(TbChatMessages entity) {
		// The sender info comes from one of three sources: the current user, a customer from
		// another app, or a colleague contact.
		String pin = AppConfig.getInst().getUid();
		String clientApp = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
		// Uses the message's own mypin when no user id is available.
		if (TextUtils.isEmpty(pin)) {
			pin = entity.mypin;
		}
		// The match ignores case, and from2 must be non-null.
		if (entity.from2.equalsIgnoreCase(pin)) {
			// sent by the current user
			if (AppConfig.getInst().mAccountInfo == null) {
				// Without account info, a minimal Info is built from the current user id and the
				// client app.
				Info info = new Info();
				info.app = clientApp;
				info.pin = AppConfig.getInst().getUid();
				info.app_pin = CommonUtil.formatAppPin(info.pin, info.app);

				entity.userInfo = info;
			} else {
				entity.userInfo = AppConfig.getInst().mAccountInfo.fillInfoByAccount();
			}
		} else {
			// A message counts as from a customer when it came from another app and its msg_type
			// is not a right-side code; otherwise it is handled as coming from a contact.
			if (!clientApp.equals(entity.app) && !isRightMsgAtMsgType(entity)) {
				// sent by a customer
				TbCustomer info = AppConfig.getInst().getMyCustomer(entity.app_pin);
				// An unknown customer gets an Info filled from the message itself, and nothing is
				// stored for it.
				if (info != null)
				{
					entity.userInfo = info;
				} else
				{
					Info selfInfo = new Info();
					selfInfo.fillSelfByChat(entity);
					entity.userInfo = selfInfo;
				}

			} else {
				// sent by a contact
				TbContactUser contactInfo = AppConfig.getInst().getContactInfo(entity.from2);
				if(contactInfo == null)
				{
					// store a default contact and request the latest info
					entity.userInfo = new Info();
					entity.userInfo.app = clientApp;
					entity.userInfo.pin = entity.from2;
					entity.userInfo.app_pin = CommonUtil.formatAppPin(entity.userInfo.pin, entity.userInfo.app);
					contactInfo = new TbContactUser();
					contactInfo.fillUserByInfo(entity.userInfo);
					// The placeholder contact is stored before refreshUserInfo sends the card
					// request for it.
					AppConfig.getInst().putContactInfo(contactInfo);

					refreshUserInfo(entity.userInfo);
				}
				else
				{
					// A known contact supplies its own Info through fillInfoBySelf.
					entity.userInfo = contactInfo.fillInfoBySelf();
				}
			}
		}
	}
	/**
	 * Lowercases the pin and adds _app unless the app text already occurs in it; a null or empty
	 * pin or app gives null. Example: ("Ab12", "x") gives ab12_x, while ("ab12_x", "x") stays
	 * ab12_x.
	 */
	public static String formatAppPin(String pin,String app) {
		if(!TextUtils.isEmpty(pin) && !TextUtils.isEmpty(app)) {
			pin = pin.toLowerCase();
			if(!pin.contains(app)) {
				pin += "_" + app;
			}
		} else {
			pin = null;
		}
		return pin;
	}

	/**
	 * True when the recipient pin ends with the app text; a null msg, null msg.to, empty app or
	 * empty pin gives false.
	 */
	public static boolean isMsgToHasApp(TbChatMessages msg, String app) {
		boolean hasApp = false;
		if(msg != null && !TextUtils.isEmpty(app) && msg.to != null) {
			String pin = msg.to.pin;
			if(!TextUtils.isEmpty(pin)) {
				hasApp = pin.endsWith(app);
			}
		}
		return hasApp;
	}

	/**
	 * Removes every occurrence of _app, not just a suffix. Example: ("ab12_x", "x") gives ab12,
	 * and empty input gives null.
	 */
	public static String getPinFromAppPin(String apppin,String app) {
		String pin = null;
		if(!TextUtils.isEmpty(apppin) && !TextUtils.isEmpty(app)) {
			pin = apppin.replace("_"+app, "");
		}
		return pin;
	}

	/**
	 * Cuts off the character before the last occurrence of app, together with everything after it;
	 * if app is missing or sits at index 0, the input is returned unchanged. Example: ("ab12_x",
	 * "x") finds x at index 5 and returns ab12.
	 */
	public static String getPinFromAppPinAtApp(String apppin,String app) {
		if(!TextUtils.isEmpty(apppin) && !TextUtils.isEmpty(app)) {
			int indexApp = apppin.lastIndexOf(app)-1;
			if(indexApp >= 0) {
				apppin = apppin.substring(0, indexApp);
			}
		}
		return apppin;
	}

	/**
	 * Chooses text for a protocol code: the aid_invalidate string for code 2 when the url contains
	 * the first host fragment or code 3 when it contains the second, the success string for code
	 * 1, then the server's msg, and finally the protocol's code as text.
	 */
	public static String getMessageAtCode(TBaseProtocol protocall,int code) {
		String msg = "";
		String url = protocall.mUrl;

		if (url.contains("client.example") && code == 2) {
			msg = App.string(R.string.aid_invalidate);
		} else if(url.contains("plugin.example") && code == 3) {
			msg = App.string(R.string.aid_invalidate);
		} else {
			switch (code) {
				case 1: {
					msg = App.string(R.string.suceess);
					break;
				}
				case 6: {

				}
				break;
			}
		}

		// fall back to the server's message, then to the code
		if(TextUtils.isEmpty(msg)) {
			msg = protocall.msg;
		}
		if(TextUtils.isEmpty(msg)) {
			msg = String.valueOf(protocall.code);
		}
		return msg;

	}

	/**
	 * A null protocol or a zero response code gives the network-failure string; a failed HTTP
	 * request shows its formatted response code; a successful request shows success or the
	 * code-specific message. An empty result at any step also falls back to the network-failure
	 * string.
	 */
	public static String getHintMessageFromTBaseProtocol(TBaseProtocol protocall) {
		String hintMessage;
		if (protocall == null || protocall.mResponsCode == 0) {
			hintMessage = App.string(R.string.net_failed);
		} else {
			if (protocall.requestSuccess()) {
				if(protocall.responseSuccess()) {
					hintMessage = App.string(R.string.suceess);
				} else {
					hintMessage = getMessageAtCode(protocall, protocall.code);
				}
			}else{
				hintMessage = App.stringWithFormat(R.string.fmt_http_error_code, protocall.mResponsCode);
			}
		}
		if(TextUtils.isEmpty(hintMessage)) {
			hintMessage = App.string(R.string.net_failed);
		}
		return hintMessage;
	}
}
