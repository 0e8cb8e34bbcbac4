/*
 * An outgoing chat message whose full constructor fixes the kind to "chat" and keeps the body and
 * status in its own fields. toJson extends the superclass JSON by nesting the body, which
 * JSONHelper serialises from its annotated fields, under the "body" key.
 */
package jd.dd.seller.tcp.protocol.up;

import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.json.lowjson.JSONField;
import jd.dd.seller.json.lowjson.JSONHelper;
import jd.dd.seller.tcp.protocol.BaseMessage;

import org.json.JSONException;

public class TcpUpMessageChat extends BaseMessage {
	private static final long serialVersionUID = 1L;
	@SuppressWarnings("unused")
	private static final String TAG = TcpUpMessageChat.class.getSimpleName();

	public Body body;
	public int status;

	public TcpUpMessageChat() {
	}

	public TcpUpMessageChat(String msgid, String aid, long mid, String gid,
			String from, String to, int status, Body body, String datetime) {
		super(msgid, aid, mid, gid, from, to, "chat", datetime);
		this.body = body;
		this.status = status;
	}

	@Override
	public JSONObjectProxy toJson() {
		// The body is serialised into a separate object first, so it can be nested as one value
		// under "body".
		JSONObjectProxy jsonBodyObjectProxy = new JSONObjectProxy();
		JSONHelper.putToJson(jsonBodyObjectProxy, body);
		JSONObjectProxy jsonObjectProxy = super.toJson();
		try {
			jsonObjectProxy.put("body", jsonBodyObjectProxy);
		} catch (JSONException exp) {
		}
		return jsonObjectProxy;
	}

	public static class Body extends BaseBody {
		private static final long serialVersionUID = 1L;
		@JSONField(fieldName = "msgtext")
		public String msgtext;
		@JSONField(fieldName = "t")
        public int t;
		public String thumbnailPath;
		public String localFilePath;
		public String keyWordPrompt;
        public String urlPrompMap;
	}
}
