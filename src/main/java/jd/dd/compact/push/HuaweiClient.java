/*
 * Connects the app to HMS push and asks for a push token once the connection is up. init builds a
 * client with the push API, registers this object as both the connection listener and the failure
 * listener, and then starts connecting. onConnected calls getToken, which checks the connection
 * and attaches a callback that only logs what comes back. The single instance holds the client,
 * and delToken reads it from a background thread to delete a token. Failures and suspensions are
 * only logged.
 */
package jd.dd.compact.push;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.push.TokenResp;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

public class HuaweiClient implements HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener {

    /**
     * Null until init runs; isConnected reports false and delToken logs a warning while it is
     * null.
     */
    private HuaweiApiClient huaweiApiClient;
    private static HuaweiClient ourInstance;

    /**
     * Creates the instance on the first call, checking again inside the class lock so that two
     * racing threads end up with the same object.
     */
    public static HuaweiClient instance() {
        if (ourInstance == null) {
            synchronized (HuaweiClient.class) {
                if (ourInstance == null) {
                    ourInstance = new HuaweiClient();
                }
            }
        }
        return ourInstance;
    }

    private static boolean isInit = false;

    private HuaweiClient() {
    }


    /**
     * Each call builds and connects a new client and replaces the one already held in the field.
     */
    public void init(Application app) {
        huaweiApiClient = new HuaweiApiClient.Builder(app)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // connect returns at once; the outcome arrives later on onConnected or onConnectionFailed.
        huaweiApiClient.connect();
        Log.e("push", "huawei begin connect");
    }

    @Override
    public void onConnected() {
        Log.e("push", "onConnected");
        getToken();
    }

    /**
     * A null or empty token returns without starting a thread. Otherwise the delete runs on a new
     * thread, and any exception is printed and logged through PushCompact rather than thrown to
     * the caller.
     */
    public void delToken(final String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    // Read through the singleton when the thread runs, so a client built by a
                    // later init is the one used.
                    HuaweiApiClient client = HuaweiClient.instance().huaweiApiClient;

                    String deltoken = token;
                    if (!TextUtils.isEmpty(deltoken) && client != null) {
                        HuaweiPush.HuaweiPushApi.deleteToken(client, deltoken);
                    } else {
                        Log.w("push", "delete token's params is invalid.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PushCompact.log("delete token exception, " + e.toString());
                }
            }
        }.start();
    }

    public boolean isConnected() {
        return huaweiApiClient != null && huaweiApiClient.isConnected();
    }

    /**
     * Returns quietly when not connected; the token is never returned to the caller, only logged
     * inside the callback.
     */
    private void getToken() {
        if (!isConnected()) {
            Log.e("push", "get token failed, HMS is disconnect.");
            return;
        } else {
            Log.e("push", "begin get token ");
        }
        try {
            PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(huaweiApiClient);
            if (tokenResult != null) {
                tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
                    @Override
                    public void onResult(TokenResult result) {
                        Log.e("push", " get token : " + result);

                        // A null result ends the callback; the status and the token response are
                        // each logged only if present.
                        if (result == null) {
                            return;
                        }

                        Status status = result.getStatus();
                        final TokenResp tokenResp = result.getTokenRes();

                        if (status != null) {
                            Log.e("push", " get token : " + status.getStatusCode() + "," + status.getStatusMessage());
                        }

                        if (tokenResp != null) {
                            Log.e("push", " get token : " + tokenResp.getToken() + "," + tokenResp.getRetCode());
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e("push", "onConnectionSuspended: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("push", "onConnectionFailed: " + connectionResult.getErrorCode());
    }

}
