/*
 * Each constant holds mutable per-process state for its channel: the current token, the token last
 * registered, the bind flag and the app keys. registerChannels starts every channel,
 * checkRegStatus later registers tokens that have changed, and logout or stopPush undo the
 * binding. Calls go through JDPushInterface with the channel's type number, and getChannelsByType
 * maps a type back to its constant. None of this state is synchronized.
 */
package jd.dd.compact.push;

import android.app.Application;
import android.text.TextUtils;

import com.weltetia.jdpush.JDPushInterface;

import jd.dd.compact.DeviceComapct;

/**
 * The push channels. Each channel's device token is registered with the JD push server and bound
 * to the user pin there; the channel type is the device model the server and the result broadcasts
 * carry (0 JD's own connection, 2 Huawei, 3 Meizu).
 */
public enum PushChannels {
    JD(0),
    HUAWEI(2),
    MZ(3);

    private final int chanelType;
    /**
     * Set from outside through setToken; while it is empty, the register and bind calls do
     * nothing.
     */
    private String token;
    /** The token last sent for registration. */
    private String regToken;
    /**
     * Written only through setBind; logout, and stopPush for JD, act only while it is true.
     */
    private boolean bind;
    private String appid;
    private String appkey;

    PushChannels(int chanelType) {
        this.chanelType = chanelType;
    }

    public int getChanelType() {
        return chanelType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    /**
     * The channel's app id and key with the phone maker (set by whoever registers the app there).
     */
    public String getAppid() {
        return appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppKeys(String appid, String appkey) {
        this.appid = appid;
        this.appkey = appkey;
    }

    /**
     * Registers the token with the push server; the result comes back as registStatus.
     */
    public void beginRegToken(Application app) {
        if (app != null && !TextUtils.isEmpty(token)) {
            JDPushInterface.registDevToken(app, chanelType, token);
            // Remembers the token sent, so checkRegStatus can tell whether a newer token still
            // needs registering.
            regToken = token;
        }
    }

    /**
     * Binds the token to the user pin; the result comes back as bingStatus.
     */
    public void beginBindToken(Application app, String pin) {
        if (app != null && !TextUtils.isEmpty(token)) {
            // Does not set bind; that flag changes only through setBind.
            JDPushInterface.bindClientId(app, chanelType, pin, token);
        }
    }

    /**
     * Stops the channel for the user: JD's binding is undone while it still stands; Huawei's token
     * is deleted.
     */
    public void stopPush(Application app, String pin) {
        if (this == JD) {
            if (bind && app != null && !TextUtils.isEmpty(token)) {
                JDPushInterface.unBindClientId(app, chanelType, pin, token);
            }
        } else if (this == HUAWEI) {
            // The HUAWEI branch deletes the token whatever bind is, and MZ does nothing here.
            HuaweiClient.instance().delToken(token);
        }
    }

    /**
     * JD with no token starts its client first; HUAWEI initialises its client only when
     * DeviceComapct.isHuawei() is true; MZ registers only a token it already has.
     */
    private void register(Application app) {
        if (this == JD) {
            if (TextUtils.isEmpty(token)) {
                JDPushClient.instance().startJdPush(app);
            } else {
                beginRegToken(app);
            }
        } else if (this == HUAWEI) {
            if (DeviceComapct.isHuawei()) {
                HuaweiClient.instance().init(app);
            }
        } else if (!TextUtils.isEmpty(token)) {
            beginRegToken(app);
        }
    }

    public static PushChannels getChannelsByType(int type) {
        for (PushChannels channels : values()) {
            // Gives null for a type with no constant, such as 1.
            if (channels.chanelType == type) {
                return channels;
            }
        }
        return null;
    }

    public static void registerChannels(Application app) {
        if (app == null) {
            return;
        }
        for (PushChannels channels : values()) {
            channels.register(app);
        }
    }

    /**
     * Registers the tokens not registered yet (a channel without one is started); each registration
     * result binds the current pin. A registered token is left alone, so the JD result that calls
     * this starts no new round.
     */
    public static void checkRegStatus(Application app) {
        if (app == null) {
            return;
        }
        for (PushChannels channels : values()) {
            if (TextUtils.isEmpty(channels.token)) {
                channels.register(app);
            } else if (!channels.token.equals(channels.regToken)) {
                channels.beginRegToken(app);
            }
        }
    }

    /**
     * Unbinds every bound channel from the pin.
     */
    public static void logout(Application app, String pin) {
        for (PushChannels channels : values()) {
            // Goes through logout by type, so each channel is skipped unless it is bound and holds
            // a token; the results are ignored.
            logout(app, pin, channels.chanelType);
        }
    }

    /**
     * Unbinds one channel; false when it is not bound or unknown.
     */
    public static boolean logout(Application app, String pin, int mode) {
        PushChannels channels = getChannelsByType(mode);
        if (app == null || channels == null || !channels.bind || TextUtils.isEmpty(channels.token)) {
            return false;
        }
        // bind stays true here; it changes only when a caller uses setBind, so
        // isAllChannelUnBinded reflects the unbinding only after that.
        JDPushInterface.unBindClientId(app, channels.chanelType, pin, channels.token);
        return true;
    }

    public static boolean isAllChannelUnBinded() {
        for (PushChannels channels : values()) {
            // True when no constant has bind set, which includes the state before any binding.
            if (channels.bind) {
                return false;
            }
        }
        return true;
    }
}
