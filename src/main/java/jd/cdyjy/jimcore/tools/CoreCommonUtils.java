package jd.cdyjy.jimcore.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jd.cdyjy.commonlib.JDNDKToolUtil;
import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.R;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.ImageUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatInfo;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.cdyjy.jimcore.db.dbtable.TbCustomer;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.Info;
import jd.cdyjy.jimcore.tcp.protocol.up.get_card;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局静态常用工具方法类
 *
 */
@SuppressLint("HandlerLeak")
public class CoreCommonUtils {
	private static final String TAG = CoreCommonUtils.class.getName();

	/** start of 消息类型 */
	/** 消息类型 - 右文本 (用户的文本消息) */
	public final static int MSG_TYPE_RIGHT_TEXT = 0;
	/** 消息类型 - 右图片 (用户的图片消息) */
	public final static int MSG_TYPE_RIGHT_IMAGE = 1;
	/** 消息类型 - 右语音 (用户端的语音消息) */
	public final static int MSG_TYPE_RIGHT_VOICE = 2;
	/** 消息类型 - 右文件 (用户端的文件消息) */
	public final static int MSG_TYPE_RIGHT_FILE = 3;
	/** 消息类型 - 右链接 */
	public final static int MSG_TYPE_RIGHT_LINK = 4;
	/** 消息类型 - 右商品 (用户端某个商品消息) */
	public final static int MSG_TYPE_RIGHT_GOODS = 5;
	/** 消息类型 - 左文本 (非用户的文本消息) */
	public final static int MSG_TYPE_LEFT_TEXT = 6;
	/** 消息类型 - 左图片 (非用户的图片消息) */
	public final static int MSG_TYPE_LEFT_IMAGE = 7;
	/** 消息类型 - 左语音 (非用户的语音消息) */
	public final static int MSG_TYPE_LEFT_VOICE = 8;
	/** 消息类型 - 左文件 (非用户的文件消息) */
	public final static int MSG_TYPE_LEFT_FILE = 9;
	/** 消息类型 - 左链接 (非用户的链接消息) */
	public final static int MSG_TYPE_LEFT_LINK = 10;
	/** 消息类型 - 左商品 (非用户的商品消息) */
	public final static int MSG_TYPE_LEFT_GOODS = 11;
	/** 消息类型 - tip消息 (所有的tips消息) */
	public final static int MSG_TYPE_TIP = 12;
	/** 消息类型 - shake消息 */
	public final static int MSG_TYPE_SHAKE = 13;
	/** 消息类型 - 咨询客户 (客户端的咨询客户消息辅助) */
	public final static int MSG_TYPE_CUSTOMER_CONSULATION = 14;
	/** 消息类型 - 非法消息 (用于内部处理) */
	public final static int MSG_TYPE_INVALID = -1;
	/** end of 消息类型 */

	/** 最后消息的类型以及结尾 */
	public final static int MSG_TYPE_END = MSG_TYPE_CUSTOMER_CONSULATION;

	/** start of 消息体类型 */
	/** 消息类型 - 文本 (普通的文本消息类型) */
	public final static String BASE_MSG_TYPE_TEXT = "text";
	/** 消息类型 - 图片 (图片类型普通消息体) */
	public final static String BASE_MSG_TYPE_IMAGE = "image";
	/** 消息类型 - 语音 (语音类型普通消息体) */
	public final static String BASE_MSG_TYPE_VOICE = "voice";
	/** 消息类型 - 文件 (文件类型普通消息体) */
	public final static String BASE_MSG_TYPE_FILE = "file";
	/** 消息类型 - 链接 (链接类型普通消息体) */
	public final static String BASE_MSG_TYPE_LINK = "link";
	/** 消息类型 - 地理位置 (地理位置类型普通消息体) */
	public final static String BASE_MSG_TYPE_LOCATION = "location";
	/** 消息类型 - tips (tips类型普通消息体) */
	public final static String BASE_MSG_TYPE_TIP = "msg_tip";
	/** 消息类型 - shake (shake类型普通消息体) */
	public final static String BASE_MSG_TYPE_SHAKE = "shake";
	/** 消息类型 - 视频 (视频类型普通消息体) */
	public final static String BASE_MSG_TYPE_VIDEO = "video";
	/** 消息类型 - 风控 (风控消息类型普通消息体) */
	public final static String BASE_MSG_TYPE_RISK = "risk";
	/** end of 消息体类型 */

	/**
	 * 时间间隔区间
	 */
	public final static int INTERVAL_UNIT_SECOND = 1000;
	public final static int INTERVAL_UNIT_MINUTE = 60 * INTERVAL_UNIT_SECOND;
	public final static int INTERVAL_UNIT_HOUR = 60 * INTERVAL_UNIT_MINUTE;
	public final static int INTERVAL_UNIT_DAY = 24 * INTERVAL_UNIT_HOUR;

	public static String REGEX_CHAT_MSG_LABLE = "<@ uid=\"%s\"></@>";

	/**
	 * 检测editext中输入信息.
	 * @param editText  : 当前的edittext
	 * @param errorMsg  : 如果为空，提示信息
	 * @return if the edittext is empty : true . if the edittext is not empty : false.
	 */
	public static boolean verifyEditIsEmpty(EditText editText, String errorMsg) {
		return verifyEditIsEmpty(editText, errorMsg, true);
	}

	/**
	 * 检测editext中输入信息.
	 * @param editText  : 当前的edittext
	 * @param errorMsg  : 如果为空，提示信息
	 * @param requestFocus true if the edittext request focus , false otherwise
	 * @return
	 */
	public static boolean verifyEditIsEmpty(final EditText editText, String errorMsg, boolean requestFocus) {
		// Whitespace-only input counts as empty. Throws if editText is null.
		String user_name_string = editText.getText().toString().trim();
		if (TextUtils.isEmpty(user_name_string)) {
			if (requestFocus) {
				editText.requestFocus();
			}
			// No toast for a null or empty errorMsg; the return value still reports emptiness.
			if (!TextUtils.isEmpty(errorMsg)) {

				Toast.makeText(editText.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		return false;
	}

	/**
	 * 格式化图片大小提示
	 *
	 * @param size 图片大小
	 * @return
	 */
	public static String formatSizeShow(final long size) {
		String sizeFormat;
		double sizeK = size / 1024.0d;
		// Sizes under 1024 bytes are shown as bytes. Otherwise up to two decimals in K or M.
		// Example: 1536 gives "1.5 K", and 1048576 gives "1 M".
		if (sizeK < 1) {
			sizeFormat = String.valueOf(size) + " B";
		} else {
			DecimalFormat df = new DecimalFormat("#.##");
			double sizeM = sizeK / 1024.0d;
			if (sizeM < 1) {
				sizeFormat = df.format(sizeK) + " K";
			} else {
				sizeFormat = df.format(sizeM) + " M";
			}
		}
		return sizeFormat;
	}

	/**
	 * 加载压缩的图片: 使用此方法可以有效的防止加载图片OOM.(用完Bitmap之后，务必使用Bitmap.recycle()释放资源)
	 * @param filename 文件完整路径
	 * @param requiredWidth  需要的宽
	 * @param requiredHeight 需要的高
	 * @return decoded
	 */
	public static Bitmap loadBitmapFromStream(String filename, int requiredWidth, int requiredHeight) {
		Bitmap decoded = null;
		InputStream in = null;
		try {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the bounds into outWidth/outHeight without allocating
			// pixels, so the stream must be closed and reopened for the real decode.
			options.inJustDecodeBounds = true;
			in = new BufferedInputStream(new FileInputStream(filename), 8 * 1024);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			// Find the correct scale value. It should be the power of 2.
			int scale = 0;
			// Doubles the shift until both halves fit, so inSampleSize is always a power of two.
			// Example: a 4000x3000 image with a 1000x1000 request stops at scale 2, giving
			// inSampleSize 4 and roughly 1000x750. A request of 0 keeps shifting until the
			// dimension reaches 0.
			while ((options.outWidth >> scale) > requiredWidth || (options.outHeight >> scale) > requiredHeight) {
				scale++;
			}

			final BitmapFactory.Options inOptions = new BitmapFactory.Options();
			inOptions.inSampleSize = 1 << scale;
			in = new BufferedInputStream(new FileInputStream(filename), 8 * 1024);
			decoded = BitmapFactory.decodeStream(in, null, inOptions);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// Returns null when the file is missing or cannot be decoded, because every exception is
		// swallowed. The finally block closes only the second stream; the first was closed before
		// the reassignment.
		return decoded;
	}

	/**
	 * 把集合类型的数据拼接成模块字符串(main method)
	 *
	 * @param list 需要拼接的数值集合
	 * @param cms  分隔符
	 * @param lpm  开始符号
	 * @param rpm  结束符号
	 * @return
	 */
	public static String makeToArrayLong(ArrayList<Long> list, String cms, String lpm, String rpm) {
		StringBuffer sb = new StringBuffer();
		// Null and empty lists both return "", so the deleteCharAt below never sees an empty
		// buffer here.
		if (list == null || list.isEmpty()) {
			return sb.toString();
		} else {
			sb.append(lpm);
			int size = list.size();
			for (int i = 0; i < size; i++) {
				try {
					long value = list.get(i);
					sb.append(value).append(cms);
				} catch (Exception e) {
					e.toString();
				}
			}
			// Removes exactly one character, the trailing separator, so only a one-character cms
			// gives a clean result. Example: [1,2] with "," "[" "]" gives "[1,2]".
			sb.deleteCharAt(sb.length() - 1);
			sb.append(rpm);
		}
		return sb.toString();
	}

	/**
	 * 把集合类型的数据拼接成模块字符串(main method)
	 *
	 * @param list 需要拼接的数值集合
	 * @param cms  分隔符
	 * @param lpm  开始符号
	 * @param rpm  结束符号
	 * @return
	 */
	public static String makeToArray(ArrayList<Integer> list, String cms, String lpm, String rpm) {
		StringBuffer sb = new StringBuffer();
		// Only null returns "". An empty list gives just lpm and rpm, for example "[]".
		if (list == null) {
			return sb.toString();
		} else {
			sb.append(lpm);
			int size = list.size();
			for (int i = 0; i < size; i++) {
				try {
					// Unboxing a null element throws; it is caught, that element is dropped, and
					// no separator is added for it.
					int value = list.get(i);
					sb.append(value).append(cms);
				} catch (Exception e) {
					e.toString();
				}
			}
			if (!list.isEmpty()) sb.deleteCharAt(sb.length() - 1);
			sb.append(rpm);
		}
		return sb.toString();
	}

	/**
	 * 把集合类型的数据拼接成模块字符串(main method)
	 *
	 * @param list 需要拼接的数值集合
	 * @param cms  分隔符
	 * @param lpm  开始符号
	 * @param rpm  结束符号
	 * @return
	 */
	public static String makeToArrayString(List<String> list, String cms, String lpm, String rpm) {
		StringBuffer sb = new StringBuffer();
		if (list == null) {
			return sb.toString();
		} else {
			sb.append(lpm);
			for (String str : list) {
				// Each element is wrapped in double quotes with no escaping, so a string
				// containing a quote yields malformed output. Example: ["a","b"] gives ["a","b"]
				// with the quotes kept.
				sb.append("\"").append(str).append("\"").append(cms);
			}
			if (!list.isEmpty()) sb.deleteCharAt(sb.length() - 1);
			sb.append(rpm);
		}
		return sb.toString();
	}

	/**
	 * 把集合类型的数据拼接成模块字符串(main method)
	 *
	 * @param list 需要拼接的数值集合
	 * @param cms  分隔符
	 * @param lpm  开始符号
	 * @param rpm  结束符号
	 * @return
	 */
	public static String makeToArrayNumber(ArrayList<String> list, String cms, String lpm, String rpm) {
		StringBuffer sb = new StringBuffer();
		if (list == null) {
			return sb.toString();
		} else {
			sb.append(lpm);
			for (String p : list) {
				// Elements are appended raw, so callers must pass values that are already valid
				// numbers. A null element appends the text "null".
				sb.append(p).append(cms);
			}
			if (!list.isEmpty()) sb.deleteCharAt(sb.length() - 1);
			sb.append(rpm);
		}
		return sb.toString();
	}

	/**
	 * 隐藏输入面板
	 *
	 * @param focusView
	 * @return
	 */
	public static boolean hideImm(Context ctx, View focusView) {
		boolean status = false;
		if (ctx != null && focusView != null) {
			InputMethodManager mgr = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Returns false when either argument is null or when the window token no longer
			// matches.
			status = mgr.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return status;
	}

	/**
	 * 判断消息是否为我自己的消息
	 *
	 */
	public static boolean isMyMsg(TbChatMessages msg) {
		// Throws if from2 is null or MyInfo.mMy is not set; isMySendMsg is the null-tolerant
		// variant.
		return msg.from2.equals(MyInfo.mMy.pin);
	}

	/**
	 *
	 * 消息类型(仅仅从msg_type中判断是否为右侧)
	 * int type = 0; // 消息类型
		 * type == 0 text 右 <br>
		 * type == 1 图片 右 <br>
		 * type == 2 语音 右 <br>
		 * type == 3 文件 右 <br>
		 * type == 4 链接 右 <br>
		 * type == 5 商品 右 <br>
		 * type == 6 文本 左 <br>
		 * type == 7 图片 左 <br>
		 * type == 8 语音 左 <br>
		 * type == 9 文件 左 <br>
		 * type == 10 链接 左 <br>
		 * type == 11 商品 左 <br>
		 * type == 12 消息提示 tips <br>
		 *
		 */
	public static boolean isRightMsgAtMsgType(TbChatMessages msg) {
		// Relies on constant ordering: every right-side type is 0..5, so values at or below
		// MSG_TYPE_RIGHT_GOODS count as right. MSG_TYPE_INVALID (-1) also passes this test.
		return msg.msg_type <= MSG_TYPE_RIGHT_GOODS;
	}

	/**
	 * 判断消息是否为右侧消息
	 * (from2 或 to2 为我自己时，from2 == 我自己 为右侧消息；否则根据消息的 app 是否为当前客户端判断)
	 *
	 */
	public static boolean isRightMsg(TbChatMessages msg) {
		String mine = MyInfo.mMy.pin;
        // When the current user is a party to the message, the side depends only on whether the
        // user is the sender. Otherwise the message's app is compared with the client app for the
        // current CORE_MODE.
        boolean isRightMsg = (msg.from2.equals(mine) || msg.to2.equals(mine)) ? (msg.from2.equals(mine))
                : (TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE].equals(msg.app));
		return isRightMsg;
	}

	/**
	 * 根据新协议判定是否是右侧消息
	 * @return
	 */
	public static boolean isRightMsg(BaseMessage msg) {
		// from is me.
		return msg.from.pin.equals(MyInfo.mMy.pin);
	}

	/**
	 * 为方便传入参数类型区分，所以新增该方法
	 * @param msg
	 * @return
	 */
	public static boolean isChatMsg(TbChatMessages msg) {
		// Always true, so the else branches in getMsgType that return MSG_TYPE_TIP are never
		// reached.
		return true;
	}

	/**
	 * 是否是图片消息
	 *
	 */
	public static boolean isImageMsg(TbChatMessages msg) {
		return BASE_MSG_TYPE_IMAGE.equals(msg.type);
	}

	/**
	 * 根据商品id决定是否需要显示商品
	 *
	 * @param pid 当前的商品的id
	 * @return 是否需要显示商品
	 */
	public static boolean isShowGoodsInfo(long pid) {
		// The values 0, 100 and 1000000000 are treated as "no product"; any other id, including
		// negatives, shows the product.
		return TbChatMessages.NO_GOODS != pid && TbChatMessages.NO_GOODS_1 != pid && TbChatMessages.NO_GOODS_2 != pid;
	}

	/**
	 * 根据商品id和订单id决定是否需要显示商品
	 *
	 * @param pid     当前的商品的id
	 * @param orderid
	 * @return 是否需要显示商品
	 */
	public static boolean isShowGoodsInfo(long pid, long orderid) {
		return TbChatMessages.NO_GOODS != pid && TbChatMessages.NO_GOODS_1 != pid && TbChatMessages.NO_GOODS_2 != pid && !isShowOrderInfo(orderid);
	}

	/**
	 * 是否需要显示订单信息，根据订单id判断
	 *
	 * @param orderid
	 * @return 是否需要显示订单信息., orderid > 0 return true, orderid <= 0 return false.
	 */
	public static boolean isShowOrderInfo(long orderid) {
		return orderid > 0;
	}

	/**
	 * 判断msg_type 是否是提示消息
	 *
	 * @param type
	 * @return 是否是提示消息., type == （0,1,1000）， return false, type != （0,1,1000）， return true.
	 */
	public static boolean isTipsMsg(int type) {
		// Everything except 0, 1 and 1000 counts as a tip, including negative values.
		return !(type == 0 || type == 1 || type == 1000);
	}

	/**
	 * 预处理消息类型 - 商品分享消息判断
	 *
	 * 没有订单id且有商品id时，如果content中包含商品分享标签，
	 * 则把消息转为链接消息：
	 *  → type = link
	 *  → content = url = 标签解析出的URL
	 *  → pid = 商品id
	 *  → chatinfo = null
	 *
	 */
	private static void preCheckMsgType(TbChatMessages msg) {
		TbChatInfo chatinfo = msg.chatinfo;

		if(chatinfo != null) {
			long orderid = 0;
			long pid = 0;
			if (!TextUtils.isEmpty(chatinfo.orderId)) {
				// Long.parseLong throws NumberFormatException on a non-numeric orderId or pid, and
				// that exception propagates out of getMsgType.
				orderid = Long.parseLong(chatinfo.orderId);
			}
			if (!TextUtils.isEmpty(chatinfo.pid)) {
				pid = Long.parseLong(chatinfo.pid);
			}

			// Rewriting happens only for a product without an order. Clearing chatinfo makes a
			// second call a no-op, so repeated classification is idempotent.
			if (orderid <= 0 && pid > 0) {
				String content = msg.content;
				if (StringUtils.isIncludeShopLinkLable(content)) {
					String parseURL = StringUtils.paresShopLable(content);
					if (!TextUtils.isEmpty(parseURL)) {
						msg.type = "link";
						msg.content = parseURL;
						msg.url = parseURL;

						msg.pid = pid;
						msg.chatinfo = null;
					}
				}
			}
		}
	}

	public static int getMsgType(TbChatMessages msg) {
		// The initial value 4 (MSG_TYPE_RIGHT_LINK) is returned for a right-side message whose
		// type is non-empty but matches none of the branches, such as location or video. The left
		// branch instead falls back to LEFT_LINK explicitly.
		int type = 4; // 消息类型
		if (isChatMsg(msg)) {// 聊天消息
			// Tip and shake are checked before preCheckMsgType, so those messages are never
			// mutated.
			if (BASE_MSG_TYPE_TIP.equals(msg.type)) {
				return MSG_TYPE_TIP;
			}
			if (BASE_MSG_TYPE_SHAKE.equals(msg.type)) {
				return MSG_TYPE_SHAKE;
			}
			// Must run before reading content, because it may replace content and type with a
			// parsed link.
			preCheckMsgType(msg);
			String content = msg.content;
			// Has a side effect: a SKU url in content is copied into msg.url whatever the final
			// type.
			boolean isSkuUrl = WebUtils.isSkuUrl(content);
			if (isSkuUrl) {
				msg.url = content;
			}
			if (isRightMsg(msg)) {// 右侧消息
				if (TextUtils.isEmpty(msg.type)) {
					type = MSG_TYPE_RIGHT_TEXT;
				} else if (isImageMsg(msg) || (!TextUtils.isEmpty(msg.content) && (msg.content != null
						&& ((msg.content.contains("#E-j")
						|| msg.content.contains("#E-b")) && SmileyUtils
						.getInstance().isOnlyBigSmily(msg.content))))) {
					type = MSG_TYPE_RIGHT_IMAGE;
				} else if (BASE_MSG_TYPE_TEXT.equals(msg.type)) {// 文本消息
					if (isSkuUrl) {
						type = MSG_TYPE_RIGHT_LINK;
					} else {
						type = MSG_TYPE_RIGHT_TEXT;
					}

				} else if (BASE_MSG_TYPE_VOICE.equals(msg.type)) {// 语音
					type = MSG_TYPE_RIGHT_VOICE;
				} else if (BASE_MSG_TYPE_FILE.equals(msg.type)) {// 文件
					type = MSG_TYPE_RIGHT_FILE;
				}
			} else {
				if (TextUtils.isEmpty(msg.type)) {
					type = MSG_TYPE_LEFT_TEXT;
				} else if (isImageMsg(msg) || (!TextUtils.isEmpty(msg.content) && (msg.content != null
						&& ((msg.content.contains("#E-j")
						|| msg.content.contains("#E-b")) && SmileyUtils
						.getInstance().isOnlyBigSmily(msg.content))))) {
					type = MSG_TYPE_LEFT_IMAGE;
				} else if (BASE_MSG_TYPE_TEXT.equals(msg.type)) {// 文本消息
					if (isSkuUrl) {
						type = MSG_TYPE_LEFT_LINK;
					} else {
						type = MSG_TYPE_LEFT_TEXT;
					}
				} else if (BASE_MSG_TYPE_VOICE.equals(msg.type)) {// 语音
					type = MSG_TYPE_LEFT_VOICE;
				} else if (BASE_MSG_TYPE_FILE.equals(msg.type)) {// 文件
					type = MSG_TYPE_LEFT_FILE;
				} else {
					type = MSG_TYPE_LEFT_LINK;
				}
			}

		} else {
			type = MSG_TYPE_TIP;
		}
		return type;
	}


	/**
	 * Same classification as getMsgType(msg), but the caller supplies the side instead of it being
	 * derived from pins and app. Keep the two bodies in sync.
	 */
	public static int getMsgType(TbChatMessages msg, boolean isRight) {
		int type = 4; // 消息类型
		if (isChatMsg(msg)) {// 聊天消息
			if (BASE_MSG_TYPE_TIP.equals(msg.type)) {
				return MSG_TYPE_TIP;
			}
			if (BASE_MSG_TYPE_SHAKE.equals(msg.type)) {
				return MSG_TYPE_SHAKE;
			}
			preCheckMsgType(msg);
			String content = msg.content;
			boolean isSkuUrl = WebUtils.isSkuUrl(content);
			if (isSkuUrl) {
				msg.url = content;
			}
			if (isRight) {// 右侧消息
				if (TextUtils.isEmpty(msg.type)) {
					type = MSG_TYPE_RIGHT_TEXT;
				} else if (isImageMsg(msg) || (!TextUtils.isEmpty(msg.content) && (msg.content != null
						&& ((msg.content.contains("#E-j")
						|| msg.content.contains("#E-b")) && SmileyUtils
						.getInstance().isOnlyBigSmily(msg.content))))) {
					type = MSG_TYPE_RIGHT_IMAGE;
				} else if (BASE_MSG_TYPE_TEXT.equals(msg.type)) {// 文本消息
					if (isSkuUrl) {
						type = MSG_TYPE_RIGHT_LINK;
					} else {
						type = MSG_TYPE_RIGHT_TEXT;
					}

				} else if (BASE_MSG_TYPE_VOICE.equals(msg.type)) {// 语音
					type = MSG_TYPE_RIGHT_VOICE;
				} else if (BASE_MSG_TYPE_FILE.equals(msg.type)) {// 文件
					type = MSG_TYPE_RIGHT_FILE;
				}
			} else {
				if (TextUtils.isEmpty(msg.type)) {
					type = MSG_TYPE_LEFT_TEXT;
				} else if (isImageMsg(msg) || (!TextUtils.isEmpty(msg.content) && (msg.content != null
						&& ((msg.content.contains("#E-j")
						|| msg.content.contains("#E-b")) && SmileyUtils
						.getInstance().isOnlyBigSmily(msg.content))))) {
					type = MSG_TYPE_LEFT_IMAGE;
				} else if (BASE_MSG_TYPE_TEXT.equals(msg.type)) {// 文本消息
					if (isSkuUrl) {
						type = MSG_TYPE_LEFT_LINK;
					} else {
						type = MSG_TYPE_LEFT_TEXT;
					}
				} else if (BASE_MSG_TYPE_VOICE.equals(msg.type)) {// 语音
					type = MSG_TYPE_LEFT_VOICE;
				} else if (BASE_MSG_TYPE_FILE.equals(msg.type)) {// 文件
					type = MSG_TYPE_LEFT_FILE;
				} else {
					type = MSG_TYPE_LEFT_LINK;
				}
			}

		} else {
			type = MSG_TYPE_TIP;
		}
		return type;
	}

	/**
	 * 判断消息是否为有效消息
	 * @return
	 */
	public static boolean isValidMsg(TbChatMessages msg) {
		boolean isValid = false;

		// Without both endpoints the message is invalid. With them, null content is allowed only
		// for non-text types and is normalised to "".
		if (!TextUtils.isEmpty(msg.from2) && !TextUtils.isEmpty(msg.to2)) {
			if (msg.content == null) {
				if (BASE_MSG_TYPE_TEXT.equals(msg.type)) {
					// Has a side effect: a text message with null content is deleted from the
					// database as well as being reported invalid.
					DbHelper.deleteChatMessages(MyInfo.mMy.pin, msg.msgid);
					return isValid;
				} else {
					msg.content = "";
				}
			}
			isValid = true;
		}

		return isValid;
	}

	/**
	 * 根据文件消息内容获得实际的消息文字对应内容
	 *
	 * @param msg
	 * @return 文件对应的文本信息
	 */
	public static String formatFileMsg(TbChatMessages msg) {
		return String.format("[文件]");
	}

	/**
	 * 格式语音消息内容
	 * @param msg
	 * @return
	 */
	public static String formatVoiceMsgContent(TbChatMessages msg) {
		return String.format("[语音]");
	}

	/**
	 * 格式图片消息内容
	 *
	 * @param msg
	 * @return
	 */
	public static String formatImageMsgContent(TbChatMessages msg) {
		return String.format("[图片]");
	}

	/**
	 * 格式名片消息内容
	 *
	 * @param msg
	 * @return
	 */
	public static String formatBussinesCardMsgContent(TbChatMessages msg) {
		return String.format("[名片]");
	}

	/**
	 * 格式化消息内容,判断当前消息类型,进行匹配格式
	 * @param context 当前上下文
	 * @param msg  聊天消息
	 * @return 格式化后的内容
	 */
	public static String formatRawMsgContent(Context context, TbChatMessages msg) {

		return formatRawMsgContent2(context, msg);
	}

	public static String formatRawRecentMsg(TbChatMessages msg) {
		String content = msg.content;
		if (BASE_MSG_TYPE_VOICE.equals(msg.type)) {// 语音
			content = formatVoiceMsgContent(msg);
		} else if (isImageMsg(msg)) {// 图片类型消息
			content = formatImageMsgContent(msg);
		} else {
			content = SmileyUtils.getInstance().isIncludeSmiley(msg.content);
		}
		return content;
	}

	/** 格式化消息内容 **/
	public static String formatRawMsgContent2(Context context, TbChatMessages msg) {
		String content = msg.content;
		if (BASE_MSG_TYPE_VOICE.equals(msg.type)) {// 语音
			content = formatVoiceMsgContent(msg);
		} else if (isImageMsg(msg)) {// 图片类型消息
			content = formatImageMsgContent(msg);
		} else if (StringUtils.isHasLink(context, content)) {// 含有链接
			content = "[链接]";
		} else {// 一般文本消息
			content = msg.content;
		}
		return content;
	}

	public static String formatRawMsgContentForMsg(Context context, TbChatMessages msg) {
		String content = msg.content;
		if (BASE_MSG_TYPE_VOICE.equals(msg.type)) {// 语音
			content = formatVoiceMsgContent(msg);
		} else if (isImageMsg(msg)) {// 图片类型消息
			content = formatImageMsgContent(msg);
		} else {// 一般文本消息
			content = msg.content;
		}
		return content;
	}

	/**
	 * 格式化消息内容为JSON字符串
	 * @param content  当前content原始数据
	 * @return string json
	 */
	public static String formtChatMsgContentToJSONString(String content) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("D", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * 对已经生成的json串序列化
	 */
	public static String formtWorkMateChatMsgContentToJSONString(String content) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("d", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * @param json 当前jsonObject
	 * @param key  当前key
	 * @return true if exist and if the key is valid , false if not exist.
	 */
	public static boolean isJsonValid(JSONObject json, String key) {
		boolean isValid = false;

		try {
			// JSONObject.get throws for a missing key rather than returning null. A key holding
			// JSONObject.NULL still counts as valid.
			Object result = json.get(key);
			if (result != null) {
				isValid = true;
			}
		} catch (JSONException e) {
		}

		return isValid;
	}

	/**
	 * 根据状态码获得显示的状态文字信息
	 * @param state : 0 离线 , 1 在线, 2 繁忙 ,3 请勿打扰, 4 隐身, 6 离开.
	 * @return 返回当前转义后的状态文字信息
	 */
	public static String getStateTextByState(String state) {
		String stateText = "";
		if (TextUtils.isEmpty(state)) {
			return stateText;
		}
		// An unknown state returns an empty string, not offline.
		if (state.equals("1")) {
			stateText = "在线";
		} else if (state.equals("6")) {
			stateText = "离开";
		} else if (state.equals("2")) {
			stateText = "繁忙";
		} else if (state.equals("3")) {
			stateText = "请勿打扰";
		} else if (state.equals("4")) {
			stateText = "隐身";
		} else if (state.equals("0")) {
			stateText = "离线";
		}

		return stateText;
	}

	/**
	 * int 类型的状态
	 * @param state
	 * @return
	 */
	public static String getStateTextByState(int state) {
		String stateText = "";
		switch (state) {
			case 0:
				stateText = "离线";
				break;
			case 1:
				stateText = "在线";
				break;
			case 2:
				stateText = "繁忙";
				break;
			case 3:
				stateText = "请勿打扰";
				break;
			case 4:
				stateText = "隐身";
				break;
			case 6:
				stateText = "离开";
				break;
		}
		return stateText;
	}

	/**
	 * 同事的状态文字
	 * @param state
	 * @return
	 */
	public static String getWorkMateStatus(int state) {
		// Unlike getStateTextByState, unknown states map to offline, and 3 means suspended here.
		String stateText;
		switch (state) {
			case 1:
				stateText = "在线";
				break;
			case 3:
				stateText = "挂起";
				break;
			case 6:
				stateText = "离开";
				break;
			default:
				stateText = "离线";
				break;
		}
		return stateText;
	}

	/**
	 * 设置语音控件的长度
	 * @param screenWidth 当前屏幕的宽度
	 * @param seconds 当前语音的时长大小
	 * @param allseconds  总计时长
	 * @return
	 */
	public static float getVoiceLayoutWith(float screenWidth, float seconds, float allseconds) {
		float voiceWidth;
		// Scales linearly to at most 80% of the screen width. Example: 10s of 60s on a 1080px
		// screen gives 144. When allseconds is 0 the result is Infinity or NaN.
		voiceWidth = ((screenWidth * 0.8f) * seconds) / allseconds;
		return voiceWidth;
	}

	/**
	 * 根据状态码获得英文的状态标识
	 * @param state : 1 chat, 3 dnd, 6 away, 其余 off.
	 * @return 英文状态标识
	 */
	public static String getEnStatus(int state) {
		// Values 2 and 4 have no English label and map to "off", like every unlisted value.
		String en = "off";
		switch (state) {
			case 0:
				en = "off";
				break;
			case 1:
				en = "chat";
				break;
			case 3:
				en = "dnd";
				break;
			case 6:
				en = "away";
				break;
		}
		return en;
	}

	/**
	 * 组装APPKEY
	 *
	 * @param pin
	 * @param app
	 * @return
	 */
	public static String formatAppPin(String pin, String app) {
		String app_pin = null;
		if (!TextUtils.isEmpty(pin) && !TextUtils.isEmpty(app)) {
			// The pin is lowercased but app is not. If the lowercased pin already contains app
			// anywhere, the pin is returned without a suffix. Example: ("Bob","ee") gives
			// "bob_ee".
			app_pin = pin.toLowerCase();
			if (!app_pin.contains(app)) {
				app_pin = pin.toLowerCase() + "_" + app;
			}
		}
		return app_pin;
	}

	/**
	 * 判断消息的目的地址是否以指定的app结尾
	 *
	 * @param msg    当前发送的消息
	 * @param mobile 当前匹配的app后缀（模式匹配判定）
	 * @return true: 该消息发送给 mobile版本的客户端, false: 反之.
	 */
	public static boolean isMsgToHasApp(TbChatMessages msg, String mobile) {
		boolean result = false;
		if (msg != null && !TextUtils.isEmpty(mobile)) {
			BaseMessage.Uid uid = msg.to;
			if (uid != null) {
				String to = uid.pin;
				if (!TextUtils.isEmpty(to)) {
					result = to.endsWith(mobile);
				}
			}
		}
		return result;
	}

	/**
	 * 返回当前的app_pin中的pin
	 *
	 * @param app_pin 数据库app_pin字段值
	 * @param app     当前的app类型
	 * @return pin
	 */
	public static String getPinFromAppPin(String app_pin, String app) {
		String result = null;
		if (!TextUtils.isEmpty(app_pin) && !TextUtils.isEmpty(app)) {
			// Removes every occurrence of "_"+app, not only the trailing one.
			result = app_pin.replace("_" + app, "");
		}
		return result;
	}

	/**
	 * 截掉app_pin最后面的app及其前面的分隔符，返回pin
	 *
	 * @param pin
	 * @param app 对应的app
	 * @return
	 */
	public static String getPinFromAppPinAtApp(String pin, String app) {

		String result = pin;

		if (!TextUtils.isEmpty(pin) && !TextUtils.isEmpty(app)) {
			// Cuts at the last occurrence of app and drops the one character before it, assumed to
			// be a separator. Example: ("bob_ee","ee") gives "bob". When app is not found, the
			// index is -2 and the pin is returned unchanged.
			int i_index = pin.lastIndexOf(app) - 1;
			if (i_index >= 0) {
				result = pin.substring(0, i_index);
			}
		}

		return result;
	}

	/**
	 * 根据不同的消息类型，对其部分属性修改，以展示不同的条目。
	 * @param entity
	 * @return
	 */
	public static TbChatMessages formatMessageType(TbChatMessages entity) {
		if (isImageMsg(entity)) {// 图片消息
			CoreCommonUtils.formatDownloadThumbnailUrl(entity);
		}
		return entity;
	}

	/**
	 * 为了减少耗时检验，采用系统File API .
	 * @param path
	 * @return true , file is exist, false, file is not exist.
	 */
	public static boolean isFileExist(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return new File(path).exists();
	}

	/**
	 * 判断该img是否是gif图片.
	 * @param url
	 * @return
	 */
	public static boolean isGifImg(String url) {
		// Matching is on the ".gif" suffix only, so urls with query strings are not detected.
		return !TextUtils.isEmpty(url) && url.toLowerCase().endsWith(".gif");
	}


	/**
	 * 判断当前图片是否需要缩略图. <br>
	 * gif图片不需要缩略图，直接使用原图链接作为缩略图链接. <br>
	 */
	private static boolean checkNeedImageThumbnail(TbChatMessages entity) {
		boolean isNeed = true;

		if (CoreCommonUtils.isGifImg(entity.url)) {
			entity.thumbnail_url = entity.url;
			isNeed = false;
		}
		return isNeed;
	}

	/**
	 * 从HTML格式中获得图片的链接地址
	 *
	 * @param context
	 * @param htmlText
	 * @return
	 */
	public static String getUrlFromHtml(Context context, String htmlText) {
		// A null htmlText makes matcher() throw; the first regex match is returned.
		Pattern p = Pattern.compile(context.getResources().getString(R.string.ddtl_regular_expression_rules_url));
		Matcher m = p.matcher(htmlText);

		if (m.find()) {
			return m.group();
		} else {
			return null;
		}
	}

	/**
	 * 生成图片消息的缩略图链接。<br>
	 * 1.gif图片不生成缩略图. <br>
	 * 2.本地原图或缩略图已存在时不生成. <br>
	 * 3.有url且还没有缩略图链接时生成缩略图链接. <br>
	 *<p/>
	 * (操作会修改entity 里面的 <br>
	 *          1. url. <br>
	 *          2. thumbnail_url. <br>
	 *          3. thumbnail_img_width / thumbnail_img_height.
	 */
	public static void formatDownloadThumbnailUrl(TbChatMessages entity) {

		/** 添加url属性 */
		if (TextUtils.isEmpty(entity.url)) {
			// Only fills url when it is empty; getUrlFromHtml returns null when nothing matches,
			// so url may stay null.
			entity.url = CoreCommonUtils.getUrlFromHtml(App.getAppContext(), entity.content);
		}

		// GIFs set thumbnail_url to the original url and return early; this early return skips the
		// finally block, so computerImageViewSize is not run for them.
		if (!checkNeedImageThumbnail(entity)) {
			return;
		}

		try {
			// When a local original or thumbnail file exists, no thumbnail url is built, but the
			// finally block still computes the display size.
			if (CoreCommonUtils.isFileExist(entity.localFilePath) || CoreCommonUtils.isFileExist(entity.ThumbnailPath)) {
				return;
			}


			/**
			 * 当前存在有效的url. 并且没有获取过有效的缩略图.
			 */
			if (!TextUtils.isEmpty(entity.url) && TextUtils.isEmpty(entity.thumbnail_url)) {
				/**
				 * 默认值
				 */
				int or_size = 0;
				int or_width = 0;
				int or_height = 0;

				int thumbnail_width = ImageUtils.THUMBNAIL_WIDTH;
				int thumbnail_height = ImageUtils.THUMBNAIL_HEIGHT;
				// With these sizes fixed at 0 this block never runs, so the thumbnail always uses
				// the default THUMBNAIL_WIDTH and THUMBNAIL_HEIGHT.
				if (or_size > 0 && or_width > 0 && or_height > 0) {
					// 判定压缩点
					if (or_size < 20 * 1024) {// 小于20k 不压缩
						thumbnail_width = 0;
						thumbnail_height = 0;
					} else {
						PointF hwPoint;
						//横图，宽大于高
						if (or_width > or_height) {
							// For landscape images the width and height bounds are swapped so the
							// longer side gets the larger bound.
							thumbnail_width = ImageUtils.THUMBNAIL_HEIGHT;
							thumbnail_height = ImageUtils.THUMBNAIL_WIDTH;
						}

						// 判定图片是否压缩
						if (or_width < thumbnail_width && or_height < thumbnail_height) {
							// 不压缩
							thumbnail_width = 0;
							thumbnail_height = 0;
						} else {
							hwPoint = ImageUtils.computerDownloadScaleSize(
									or_width, or_height, thumbnail_width, thumbnail_height);
							thumbnail_width = (int) hwPoint.x;
							thumbnail_height = (int) hwPoint.y;
						}

					}
				}

				// 宽高无效时直接使用原图链接
				if (thumbnail_width > 0 && thumbnail_height > 0) {
					entity.thumbnail_url = ImageUtils.splitUrl(entity.url, thumbnail_width, thumbnail_height);
				} else {
					entity.thumbnail_url = entity.url;
				}
			}
		} finally {
			// 设置ImageView的缩略图大小
			computerImageViewSize(entity);
		}
	}

	/**
	 * 计算图片在显示区域中要显示的缩略图大小，而不是下载大小. <br/>
	 * 默认显示大小为 50dp x 50dp，本地缩略图存在时按其宽高计算显示大小. <br/>
	 */
	public static void computerImageViewSize(TbChatMessages entity) {
		/**
		 * 显示需要把dp -> px
		 */
		int display_width;
		int display_height;

		/**
		 * 初始化显示控件区域
		 */
		int default_display = (int) (ImageUtils.mDensity + 0.5);
		entity.thumbnail_img_width = default_display * 50;
		entity.thumbnail_img_height = default_display * 50;


		if (!TextUtils.isEmpty(entity.ThumbnailPath)) {
			try {
				/**
				 * 默认值
				 */
				int or_width = 0;
				int or_height = 0;
				PointF hwPoint;
				// Decode failures are swallowed, leaving the 50dp default size in place.
				int[] wh = ImageUtils.getBtimapWidthAndHeight(entity.ThumbnailPath);
				if (wh != null) {
					or_width = wh[0];
					or_height = wh[1];
					hwPoint = ImageUtils.computerDisplayScaleSize(or_width, or_height);
					display_width = (int) hwPoint.x;
					display_height = (int) hwPoint.y;

					entity.thumbnail_img_width = display_width;
					entity.thumbnail_img_height = display_height;
				}
			} catch (Exception e) {

			}
		}

	}

	/**
	 * 请求刷新userinfo信息.
	 * @param info 当前的用户信息
	 */
	private static void refreshUserInfo(Info info) {
		if (info != null) {
			ArrayList<get_card.Body> datas = new ArrayList<get_card.Body>();
			get_card.Body data = new get_card.Body();
			data.app = info.app;
			data.pin = info.pin;
			datas.add(data);

			// Sends a single-entry get_card request built from app and pin.
			ServiceManager.getInstance().sendGetCard(datas);
		}
	}

	/**
	 * @see {@link JDNDKToolUtil#getTimlineKey()}
	 */
	public static String getKey() {
		return JDNDKToolUtil.getTimlineKey();
	}

	/**
	 * 是否是我自己发出的消息.
	 *
	 * @param msg 当前传入消息.
	 * @return true if the msg is my msg , false otherwise.
	 */
	public static boolean isMySendMsg(TbChatMessages msg) {
		// Returns false when msg is null or from2 is empty, instead of throwing like isMyMsg.
		return msg != null && !TextUtils.isEmpty(msg.from2) ? msg.from2.equals(MyInfo.mMy.pin) : false;
	}

	/**
	 *
	 * 格式化字符串
	 *
	 * @param resId
	 * @param args
	 * @return
	 */
	public static String stringWithFormat(@StringRes int resId, Object... args) {

		String format = "";
		try {
			if (resId != 0) {
				Resources res = App.getAppContext().getResources();
				// Returns "" when resId is 0 or the resource is missing. A format mismatch in args
				// throws IllegalFormatException, which is not caught.
				format = String.format(res.getString(resId), args);

			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

		return format;
	}

	/**
	 * 提取已经格式化的json串中的content
	 *
	 * @param jsonChatMsgContentStr
	 * @return
	 */
	public static String getContentFromJSONString(String jsonChatMsgContentStr) {
		String realContentStr = null;

		if (TextUtils.isEmpty(jsonChatMsgContentStr)) {
			realContentStr = null;
		} else {
			try {
				JSONObject json = new JSONObject(jsonChatMsgContentStr);
				// "D" holds plain wrapped content (see formtChatMsgContentToJSONString). "d" holds
				// workmate content that may need rewriting. Input that is not JSON falls through
				// unchanged.
				if (isJsonValid(json, "D")) {
					realContentStr = json.getString("D");
				} else if (isJsonValid(json, "d")) {
					realContentStr = json.getString("d");
					if(!TextUtils.isEmpty(realContentStr)
							&&realContentStr.startsWith("#A")){
						// Content starting with "#A" is replaced by a transfer notice, and this
						// needs a "pin" key. A missing key throws JSONException, which is caught,
						// so the raw input string is returned.
						realContentStr = "用户"+json.getString("pin") +"已成功转接";
					}
					// When "fN" is present, the notice is rebuilt from "f", "pin" and "r", using
					// local nicknames when they exist. Any missing key makes the whole result fall
					// back to the raw input.
					if (isJsonValid(json, "fN")) {
						String from;
						TbContactUser contact = DbHelper.getContactuser(json.getString("f"));
						if (contact != null && !TextUtils.isEmpty(contact.nickname)) {
							from = contact.nickname;
						} else {
							from = json
									.getString("f");
						}
						String pin;
						TbCustomer customer = DbHelper.getCustomer(json.getString("pin"));
						if (customer != null && !TextUtils.isEmpty(customer.nickname)) {
							pin = customer.nickname;
						} else {
							pin = json
									.getString("pin");
						}
						realContentStr = "您的同事" + from +
								"将客户" + pin + "转接给您!转接原因："
								+ json.getString("r");
					}
				} else {
					realContentStr = jsonChatMsgContentStr;
				}
			} catch (JSONException e) {
				realContentStr = jsonChatMsgContentStr;
			}

			if (!TextUtils.isEmpty(realContentStr)) {
				// HTML characters are replaced on every non-empty result, including the raw
				// fallback.
				realContentStr = StringUtils.replaceHtmlChars(realContentStr);
			}
		}

		return realContentStr;
	}

	/**
	 * 当前账号的客服类型是否为 pop
	 * @return true 是 pop 类型, false 否或当前没有登录信息
	 */
	public static boolean isOnlyPOP() {

		if (MyInfo.mMy == null) {
			return false;
		}
		// Case-insensitive, so "POP" also counts.
		return StringUtils.isStringEqualsIgnoreCase(MyInfo.mMy.waiterType, "pop");
	}

    public static boolean isWorkMate(String app) {
		// Case-sensitive suffix check on the app name.
		return !TextUtils.isEmpty(app) &&app.endsWith("waiter");
    }

}
