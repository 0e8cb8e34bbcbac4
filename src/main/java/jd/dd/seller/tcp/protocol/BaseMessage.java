/*
 * Models one message of the chat protocol: header fields, sender and receiver beans, a typed body,
 * and local bookkeeping such as database id, message ids and send state. Incoming text is read in
 * two steps: parseTypeFinder on one instance reads the header and keeps body, from and to as raw
 * JSON objects, then parse(typeFinder) on another instance copies the header and turns that raw
 * JSON into beans. The body's class is looked up by the message type in
 * MessageType.protocolTypeBodyClasses. toJson goes the other way and nests from and to under their
 * own keys.
 */
package jd.dd.seller.tcp.protocol;

import android.text.TextUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

import jd.dd.seller.CommonUtil;
import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.json.lowjson.JSONField;
import jd.dd.seller.json.lowjson.JSONHelper;
import jd.dd.seller.json.lowjson.JavaBeanFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseMessage implements Serializable {
    @JSONField(fieldName = "gid")
    public String gid;

    public static class From implements Serializable {
        @JSONField(fieldName = "pin")
        public String pin;
        @JSONField(fieldName = "app")
        public String app;
        @JSONField(fieldName = "clientType")
        public String clientType;
    }

    public static class To implements Serializable {
        @JSONField(fieldName = "pin")
        public String pin;
        @JSONField(fieldName = "app")
        public String app;
        @JSONField(fieldName = "clientType")
        public String clientType;
    }

    /**
     * Values for sendState, which starts at SS_NORMAL.
     */
    public static final int SS_NORMAL     = 0; // 正常
    public static final int SS_SENDING    = 1; // 消息正在被发送
    public static final int SS_PENDING    = 2; // 消息尚未被确认
    public static final int SS_FAILED     = 3; // 消息发送失败
    public static final int SS_SUCCESSFUL = 4; // 消息发送成功

    /**
     * Set by parseTypeFinder. It holds either the "body" object itself or, when that read throws,
     * a new object that wraps the body array under the key "body".
     */
    public JSONObjectProxy mJSONProtocolBody;

    public static class BaseBody implements Serializable {
        private static final long serialVersionUID = 1L;

        // to string
        public String toString() {
            // Lists every public field, inherited ones included, as name=value, with a trailing
            // comma before "]". A null value prints as "null", and a field that cannot be read
            // also shows as null after its stack trace is printed.
            StringBuffer sbBuffer = new StringBuffer();
            sbBuffer.append(getClass().getName()).append("[");
            Field[] fields = getClass().getFields();

            Field field = null;
            for (short i = 0; i < fields.length; i++) {
                field = fields[i];
                String fieldName = field.getName();
                Object val = null;
                try {
                    val = field.get(this);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                sbBuffer.append(fieldName).append("=").append(val + "").append(",");
            }
            sbBuffer.append("]");
            return sbBuffer.toString();
        }

    }

	public BaseBody mBody;

    @JSONField(fieldName = "ver")
	public String ver = "4.0";
	@JSONField(fieldName = "type")
	public String type;
	@JSONField(fieldName = "id")
	public String id;
	@JSONField(fieldName = "aid")
	public String aid;
	@JSONField(fieldName = "mid")
	public long   mid;
	@JSONField(fieldName = "len")
	public long   len;
	@JSONField(fieldName = "datetime")
	public String datetime;
	
	public boolean isTip = false;
	
	public From from;
	public To to;
	
	public static final String JSON_DATA_FROM_FIELD_TEXT = "from";
	public static final String JSON_DATA_TO_FIELD_TEXT = "to";
	public static final String JSON_DATA_MID_FIELD_TEXT = "mid";
	public static final String JSON_DATA_GID_FIELD_TEXT = "gid";
	public static final String JSON_DATA_DATETIME_FIELD_TEXT = "datetime";
	public static final String JSON_DATA_BODY_FIELD_TEXT = "body";
	
	public BaseMessage() {
	}

	/**
	 * from is built only when fromPin is non-empty, and it is always marked app "im.waiter" and
	 * clientType "android". to is built only when toPin is non-empty; its app depends on type and
	 * its clientType stays null. When toPin is non-empty, type must not be null, because
	 * type.equals is called on it.
	 */
	public BaseMessage(String id, String aid, long mid, String gid,
					   String fromPin, String toPin,
			String type, String datetime) {
		this.id = id;
		this.aid = aid;
		if (!TextUtils.isEmpty(fromPin)) {
			from = new From();
			from.pin = fromPin;
			from.app = "im.waiter";
			from.clientType = "android";
		}
		if (!TextUtils.isEmpty(toPin)) {
			to = new To();
			to.pin = toPin;
			if (type.equals("chat")) {
				to.app = "im.customer";
			} else {
				to.app = "im.waiter";
			}
		}
		this.mid = mid;
		this.gid = gid;
		this.type = type;
		this.datetime = datetime;
	}
	
	
	/**
	 * Fills this instance from a raw JSON string and returns it, so that parse(BaseMessage) can
	 * build the typed message. Reading "body" comes first: if it throws, the rest of the try is
	 * skipped and the catch path runs.
	 */
	public BaseMessage parseTypeFinder(final String JSONString) {
        JSONObjectProxy jsonObjectWrapper = new JSONObjectProxy(JSONString);
        JSONHelper.putToObject(jsonObjectWrapper, this);
        try {
        	mJSONProtocolBody = jsonObjectWrapper.getJSONObject(JSON_DATA_BODY_FIELD_TEXT);
			if (CommonUtil.isJsonValid(jsonObjectWrapper, JSON_DATA_FROM_FIELD_TEXT)) {
				mJSONProtocolFrom = jsonObjectWrapper
						.getJSONObject(JSON_DATA_FROM_FIELD_TEXT);
			}
			if (CommonUtil.isJsonValid(jsonObjectWrapper, JSON_DATA_TO_FIELD_TEXT)) {
				mJSONProtocolTo = jsonObjectWrapper
						.getJSONObject(JSON_DATA_TO_FIELD_TEXT);
			}
			if (CommonUtil.isJsonValid(jsonObjectWrapper, JSON_DATA_MID_FIELD_TEXT)) {
				mid = jsonObjectWrapper.getLong(JSON_DATA_MID_FIELD_TEXT);
			}
			if (CommonUtil.isJsonValid(jsonObjectWrapper, JSON_DATA_GID_FIELD_TEXT)) {
				gid = jsonObjectWrapper
						.getString(JSON_DATA_GID_FIELD_TEXT);
			}
			
			if (CommonUtil.isJsonValid(jsonObjectWrapper, JSON_DATA_DATETIME_FIELD_TEXT)) {
				datetime = jsonObjectWrapper
						.getString(JSON_DATA_DATETIME_FIELD_TEXT);
			}
		} catch (Exception e) {
			// Fallback for a body that cannot be read as an object. Its text is parsed as a JSON
			// array. In this path mid, gid and datetime keep whatever the earlier JSONHelper call
			// left.
			String body = jsonObjectWrapper.getStringOrNull(JSON_DATA_BODY_FIELD_TEXT);
			if (!TextUtils.isEmpty(body)) {
					// Assigned before the array is parsed, so a body that is neither an object nor
					// an array leaves an empty object here rather than null. An empty body string
					// leaves the field as it was.
					mJSONProtocolBody = new JSONObjectProxy();
				try {
					JSONArray jsonArray = new JSONArray(body);
					if (null != jsonArray) {
						mJSONProtocolBody.put(JSON_DATA_BODY_FIELD_TEXT,jsonArray);
					}
				} catch (Exception e1) {
				}
			}

			// Retried here because the exception from the body read skipped the from and to reads
			// in the try.
			try {
				if (CommonUtil.isJsonValid(jsonObjectWrapper, JSON_DATA_FROM_FIELD_TEXT)) {
					mJSONProtocolFrom = jsonObjectWrapper.getJSONObject(JSON_DATA_FROM_FIELD_TEXT);
				}
				if (CommonUtil.isJsonValid(jsonObjectWrapper, JSON_DATA_TO_FIELD_TEXT)) {
					mJSONProtocolTo = jsonObjectWrapper.getJSONObject(JSON_DATA_TO_FIELD_TEXT);
				}
			} catch (JSONException e1) {
			}
		}
			
        return this;
    }

    /**
     * The body is built only when typeFinder holds raw body JSON and its type has a registered
     * class. Every bean conversion swallows its own exception, so a failed body, from or to leaves
     * that field as it was, null on a fresh instance, while the other fields are still set.
     */
    public BaseMessage parse(BaseMessage typeFinder) {
        this.id       = typeFinder.id;
        this.aid      = typeFinder.aid;
        this.mid      = typeFinder.mid;
        this.gid      = typeFinder.gid;
        this.datetime = typeFinder.datetime;
        this.type = typeFinder.type;

        Class<? extends BaseBody> type4BodyClass = null;
        if (null != typeFinder.mJSONProtocolBody) {
        	type4BodyClass = MessageType.protocolTypeBodyClasses.get(typeFinder.type);
        	if (type4BodyClass != null) {
				try {
					mBody = JavaBeanFactory.parseJSON2Object(typeFinder.mJSONProtocolBody, type4BodyClass);
				} catch (Exception e) {
				}
			}
        }
        
        if (null != typeFinder.mJSONProtocolFrom) {
			try {
				from = JavaBeanFactory.parseJSON2Object(typeFinder.mJSONProtocolFrom, From.class);
			} catch (Exception e) {		
			}
        }
        
        if (null != typeFinder.mJSONProtocolTo) {
			try {
				to = JavaBeanFactory.parseJSON2Object(typeFinder.mJSONProtocolTo, To.class);
			} catch (Exception e) {
			}
        }

        return this;
    }

    /**
     * Returns this unchanged; neither argument is read here.
     */
    protected BaseMessage parse(JSONObject json,final BaseBody messageBody) {
        return this;
    }

    /**
     * Raw from and to objects kept by parseTypeFinder for parse(BaseMessage) to convert.
     */
    public JSONObjectProxy mJSONProtocolFrom, mJSONProtocolTo;
	
	/**
	 * Writes the annotated fields through JSONHelper, then puts the nested from and to objects.
	 * Because they are put afterwards, these objects are what end up under "from" and "to".
	 */
	public JSONObjectProxy toJson() {
        JSONObjectProxy jsonObjectWrapper = new JSONObjectProxy();
        JSONHelper.putToJson(jsonObjectWrapper, this);
		JSONObjectProxy jsonObjectWrapperFrom = new JSONObjectProxy();
		JSONHelper.putToJson(jsonObjectWrapperFrom, this.from);
		JSONObjectProxy jsonObjectWrapperTo = new JSONObjectProxy();
		JSONHelper.putToJson(jsonObjectWrapperTo, this.to);
		try {
			jsonObjectWrapper.put(JSON_DATA_FROM_FIELD_TEXT, jsonObjectWrapperFrom);
			jsonObjectWrapper.put(JSON_DATA_TO_FIELD_TEXT, jsonObjectWrapperTo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return jsonObjectWrapper;
    }
	
	 // to string
    public String toString() {
        StringBuffer sbBuffer = new StringBuffer();
        sbBuffer.append(getClass().getName()).append("[");
        Field[] fields = getClass().getFields();

        Field field = null;
        for (short i = 0; i < fields.length; i++) {
            field = fields[i];
            String fieldName = field.getName();
            Object val = null;
            try {
                val = field.get(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            sbBuffer.append(fieldName).append("=").append(val + "").append(",");
        }
        sbBuffer.append("]");
        return sbBuffer.toString();
    }


	/**
	 * 数据库主键id
	 */
	public int    dbId = -1;
	/**
	 * 本地消息id
	 */
    public ArrayList<String>msgids;

	/**
	 * 发送状态
	 */
	public int sendState = SS_NORMAL;

}
