/*
 * Connects one chat voice-message view to the shared AudioTrackController and relays the
 * controller's worker-thread callbacks to the UI through a Handler. startPlay gives the controller
 * this object's path, mode and listener and toggles playback. playThreadListener turns each
 * controller callback into a Handler message, and playThreadMsgHandler maps that message to an
 * OnAudioTrackPlayListener call with the stored ImageView. The controller is shared, so the
 * listener set by the most recent startPlay receives its callbacks.
 */
package jd.dd.waiter.ui.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import jd.dd.waiter.ui.audio.AudioTrackController.OnAudioTrackControllerListener;
import jd.dd.waiter.util.LogUtils;

public class AudioTrackPlay {

    public interface OnAudioTrackPlayListener {

        void onStart(View view);

        void onStop(View view);

        void onError(View recordBackView);

    }

    /**
     * Message codes that playThreadListener posts and playThreadMsgHandler dispatches.
     */
    public static final int IS_RECORD_THREAD_ERROR = -1;
    public static final int IS_RECORD_THREAD_STOP = 0;
    public static final int IS_RECORD_THREAD_START = 1;

    // 聊天界面播放音频模式
    public static int SPEAKER_MODE = 0; // 免提模式
    public static int HEADSET_MODE = 1; // 非免提模式

    private Context context = null;
    private String filePath = null;
    private ImageView imageView = null;

    /**
     * Passed to the controller's initData on the first startPlay.
     */
    private int audioPlayMode = SPEAKER_MODE;
    private AudioTrackController audioTrackController = null;

    public OnAudioTrackPlayListener audioPlayUiListener;
    private final String TAG = "TAG-AUDIO";

    /**
     * recordBackView must be an ImageView, or the cast throws ClassCastException.
     */
    public AudioTrackPlay(Context context, View recordBackView, String filePath, int mode) {
        this.context = context;
        this.filePath = filePath;
        imageView = (ImageView) recordBackView;
        audioPlayMode = mode;
    }

    /**
     * Acts only on the first call for this object; later calls find the controller set and do
     * nothing, so toggling again needs a new AudioTrackPlay.
     */
    public void startPlay() {
        if (audioTrackController == null) {
            // Controller 只管数据功能 不管UI
            audioTrackController = AudioTrackController.getInst();
            // 初始化数据源文件地址
            audioTrackController.initData(context, filePath, audioPlayMode);
            // 设置回调
            audioTrackController.setOnPlayThreadListener(playThreadListener);
            audioTrackController.audioTrackPlay();
        }
    }

    /**
     * getInst creates a controller if none exists, which is then released at once.
     */
    public static void realeseAudioPlaySrc() {
        AudioTrackController.getInst().releaseAudioTrackController();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so
     * callbacks run on that thread, usually the UI thread.
     */
    public Handler playThreadMsgHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case IS_RECORD_THREAD_START:
                    if (null != audioPlayUiListener) {
                        audioPlayUiListener.onStart(imageView);
                    }
                    break;
                case IS_RECORD_THREAD_STOP:
                    if (null != audioPlayUiListener) {
                        audioPlayUiListener.onStop(imageView);
                    }
                    break;
                case IS_RECORD_THREAD_ERROR:
                    if (null != audioPlayUiListener) {
                        audioPlayUiListener.onError(imageView);
                    }
                    // msg.obj holds the exception text set in onError.
                    Toast.makeText(context, (CharSequence) msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * These run on the controller's executor thread, so each one posts a message instead of
     * touching views.
     */
    private final OnAudioTrackControllerListener playThreadListener = new OnAudioTrackControllerListener() {

        // 播放前 [CALLBACK]
        @Override
        public void onStart() {
            playThreadMsgHandler.sendEmptyMessage(IS_RECORD_THREAD_START);
        }

        // 播放完成 [CALLBACK]
        @Override
        public void onStop(String filePath) {
            Message msg = Message.obtain();
            msg.what = IS_RECORD_THREAD_STOP;
            // The STOP case in the handler does not read msg.obj.
            msg.obj = filePath;
            playThreadMsgHandler.sendMessage(msg);
        }

        // 播放错误 [CALLBACK]
        @Override
        public void onError(Exception ex) {
            LogUtils.e(TAG, "onError(): " + ex.getMessage());
            Message msg = Message.obtain();
            msg.what = IS_RECORD_THREAD_ERROR;
            msg.obj = ex.toString();
            playThreadMsgHandler.sendMessage(msg);
        }
    };

    /**
     * May be null; every handler case checks it before calling.
     */
    public void setOnAudioTrackPlayListener(OnAudioTrackPlayListener audioPlayUiListener) {
        this.audioPlayUiListener = audioPlayUiListener;
    }
}
