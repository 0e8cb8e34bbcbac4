/*
 * Keeps per-key notification preferences, an on/off flag and a sound choice for each message key,
 * in two Gson-exposed maps, and resolves a key to a raw sound resource. The constructor enables
 * the CHAT, OTHER and ORDER keys with their default sounds. Lookups of a key that was never stored
 * fall back to enabled and SOUND_VAL_DD.
 */
package jd.dd.waiter.ui.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import jd.dd.waiter.R;

/**
 * <p>
 * 通知的配置信息
 * </p>
 */
public class DDNotifyConfig {

  /**
   * Keys used in both switchMap and soundMap.
   */
  public static final int SOUND_OTHER = 0;
  public static final int SOUND_CHAT = -1;
  public static final int SOUND_ORDER = 2;

  /**
   * Sound choices stored as soundMap values; getSoundResourceIDAtSoundType turns them into
   * resources.
   */
  public static final int SOUND_VAL_DD = 1;
  public static final int SOUND_VAL_NOTICE = 2;
  public static final int SOUND_vAL_SYSTEM = 3;

  private static final int DEFAULT_SOUND_VAL_FOR_CHAT = SOUND_VAL_DD;
  private static final int DEFAULT_SOUND_VAL_FOR_ORDER = SOUND_VAL_NOTICE;
  private static final int DEFAULT_SOUND_VAL_FOR_SYSTEM = SOUND_VAL_NOTICE;

  /**
   * Keyed by the SOUND_CHAT/OTHER/ORDER constants; Gson reads and writes it under "switchMap".
   */
  @Expose
  @SerializedName("switchMap")
  private Map<Integer, Boolean> switchMap = new HashMap<Integer, Boolean>();
  @Expose
  @SerializedName("soundMap")
  private Map<Integer, Integer> soundMap = new HashMap<Integer, Integer>();

  /**
   * 默认构造函数
   */
  public DDNotifyConfig() {
    int[] keys = { SOUND_CHAT, SOUND_OTHER, SOUND_ORDER };
    for (int key : keys) {
      switchMap.put(key, true);
    }
    soundMap.put(SOUND_CHAT, DEFAULT_SOUND_VAL_FOR_CHAT);
    soundMap.put(SOUND_ORDER, DEFAULT_SOUND_VAL_FOR_ORDER);
    soundMap.put(SOUND_OTHER, DEFAULT_SOUND_VAL_FOR_SYSTEM);
  }

  /**
   * 判断该消息类型是否可以提示
   */
  public boolean isEnableAtKey(int key) {
    // A key absent from the map counts as enabled.
    return switchMap.containsKey(key) ? switchMap.get(key) : true;
  }

  /**
   * 判断该消息类型对应的声音类型
   */
  public int getSoundValAtKey(int key) {
    // A key absent from the map uses the SOUND_VAL_DD sound.
    return soundMap.containsKey(key) ? soundMap.get(key) : SOUND_VAL_DD;
  }

  /**
   * Overwrites any earlier value for the key and returns true in every case.
   */
  public boolean setEnableAtKey(int key, boolean val) {
    boolean bToggle = false;
    switchMap.put(key, val);
    bToggle = true;
    return bToggle;
  }

  /**
   * Overwrites any earlier sound for the key and returns true in every case.
   */
  public boolean setSoundTypeAtKey(int key, int valSound) {
    boolean bToggle = false;
    soundMap.put(key, valSound);
    bToggle = true;
    return bToggle;
  }

  /**
   * 按照 声音类型来判断， 该声音是否可以播放
   *
   * @param soundKey
   * @return
   */
  public static boolean isSoundEnableAtSoundType(DDNotifyConfig config, int soundKey) {
    // A null config is replaced by defaults, so the result is true for any key.
    DDNotifyConfig config2 = config;
    if (config2 == null) {
      config2 = new DDNotifyConfig();
    }
    return config2.isEnableAtKey(soundKey);
  }

  /**
   * 按照声音类型 获得 声音资源ID
   *
   * @return
   */
  public int getSoundResourceIDAtSoundType(int soundKey) {
    // For example, SOUND_ORDER in a default config gives value 2, which maps to R.raw.notice.
    // SOUND_vAL_SYSTEM gives resource 0, and unknown values give R.raw.msg.
    int soundVal = getSoundValAtKey(soundKey);
    int soundResourceID = 0;
    switch (soundVal) {
    case DDNotifyConfig.SOUND_VAL_DD:
      soundResourceID = R.raw.msg;
      break;
    case DDNotifyConfig.SOUND_VAL_NOTICE:
      soundResourceID = R.raw.notice;
      break;
    case DDNotifyConfig.SOUND_vAL_SYSTEM:
      soundResourceID = 0;
      break;
    default: {
      soundResourceID = R.raw.msg;
    }
    }
    return soundResourceID;
  }

  /**
   * Only notice type 2 maps to SOUND_ORDER; every other value, e.g. 5, maps to SOUND_OTHER.
   */
  public int getSoundKeyAtTbNoticeType(int valTBNotice) {
    int key = 0;
    switch (valTBNotice) {
    case 2:
      key = DDNotifyConfig.SOUND_ORDER;
      break;
    default:
      key = DDNotifyConfig.SOUND_OTHER;
      break;
    }
    return key;
  }

}
