// Stand-in for the phone maker's push service (HMS): the push API; without HMS a token request fails.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

public class HuaweiPush {
    public static final Object PUSH_API = "HuaweiPush.API";

    public static class HuaweiPushApi {
        private static final int NOT_CONNECTED = 907135001;

        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            if (client == null || !client.isConnected()) {
                return new PendingResult<TokenResult>(
                        new TokenResult(new Status(NOT_CONNECTED, "HMS is not connected"), null));
            }
            // Reports success but holds no token and sends no broadcast; with real HMS the token
            // arrives afterwards through PushReceiver.onToken.
            return new PendingResult<TokenResult>(new TokenResult(new Status(0, "success"), null));
        }

        public static void deleteToken(HuaweiApiClient client, String token) throws Exception {
            if (client == null || !client.isConnected()) {
                throw new IllegalStateException("HMS is not connected");
            }
        }
    }
}
