/*
 * A press-and-hold voice recording button: a press waits half a second and then starts the shared
 * AudioRecordController, a release stops it, and a release above the view's top marks the clip as
 * cancelled. Touch events and the controller's callbacks both go through one Handler. That Handler
 * runs a once-a-second poll that drives the counting Runnable and caps a clip at sixty ticks. It
 * also turns the controller's finished file into a success, a cancel or a too-short failure.
 */
package jd.dd.waiter.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

import jd.dd.waiter.ui.audio.AudioRecordController;
import jd.dd.waiter.ui.audio.AudioTrackController;
import jd.dd.waiter.util.LogUtils;

public class AudioRecordButton extends ImageView {

    private final String TAG = "TAG-AUDIO";

    // Sliding the finger up to this y offset (or beyond) cancels the recording
    private final int Y_AXIS_MOVE_BOUNDARY = -100;

    /**
     * Y of the previous touch event, so ACTION_MOVE fires the show or hide tip callback only when
     * the finger crosses the boundary, not on every move.
     */
    private float Y_AXIS_MOVE_LAST_POSITION;

    /**
     * Read when the controller reports the finished file; a release or move at or above the
     * boundary sets it true.
     */
    private Boolean isCancelRecordAudio = false;
    /**
     * True when the finger is lifted less than a second after the accepted press; it makes move
     * handling return early and makes the delayed stop report a failure.
     */
    private Boolean isRecordTimeTooShort = false;

    /**
     * Counted in one-second poll ticks; the Runnable stops recording on the tick after the count
     * reaches this value.
     */
    private final int MAX_AUDIO_MESSAGE_DURATION = 60;
    /**
     * In seconds; compared with the controller's reported duration and, times 1000, with
     * milliseconds elapsed since the press.
     */
    private final int MIN_AUDIO_MESSAGE_DURATION = 1;

    /**
     * Wall-clock milliseconds of the last accepted press.
     */
    private Long lastRecordAudioStartTime = 0L;

    private final int MSG_AUDIO_RECORD_START = 1;
    private final int MSG_AUDIO_RECORD_STOP = 2;
    private final int MSG_AUDIO_RECORD_ERROR = 3;
    private final int MSG_AUDIO_RECORD_POLL_OVERTIME = 4;
    private final int MSG_AUDIO_RECORD_STOP_RECORD_DALY = 5;
    private final int MSG_AUDIO_RECORD_START_COUNT = 6;

    /**
     * Seconds counted since the controller reported that recording began; reset to zero on that
     * report and on reaching the cap.
     */
    private int audioRecordTimeCount = 0;

    private Runnable runnable = new Runnable() {
        // Runs once per poll tick. Example: entering with count 52 makes it 53, so OnCountDown(7)
        // fires, then OnRecordCountDown(53). The last nine seconds get a countdown, ending with
        // OnCountDown(0) at 60. Entering with 60 resets the count and stops the controller, whose
        // finish callback then ends the poll.
        public void run() {
            if (audioRecordTimeCount < MAX_AUDIO_MESSAGE_DURATION) {
                LogUtils.w(TAG, "runnable: audioRecordTimeCount: " + audioRecordTimeCount);
                audioRecordTimeCount++;
                if (MAX_AUDIO_MESSAGE_DURATION - audioRecordTimeCount < 10) {
                    onAudioRecordButtonListener.OnCountDown(MAX_AUDIO_MESSAGE_DURATION - audioRecordTimeCount);
                }
                onAudioRecordButtonListener.OnRecordCountDown(audioRecordTimeCount);
            } else {
                LogUtils.i(TAG, "runnable: audioRecordTimeCount: " + audioRecordTimeCount);
                audioRecordTimeCount = 0;
                stopRecordAudioMessage();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_RECORD_ERROR: {
                    LogUtils.d(TAG, "handleMessage: MSG_AUDIO_RECORD_ERROR: ");
                    // The poll and any queued tick are removed so counting stops before the
                    // failure is reported.
                    handler.removeMessages(MSG_AUDIO_RECORD_POLL_OVERTIME);
                    handler.removeCallbacks(runnable);
                    Exception e = (Exception) msg.obj;
                    onAudioRecordButtonListener.OnFail(e.toString());
                }
                break;
                case MSG_AUDIO_RECORD_STOP: {
                    LogUtils.d(TAG, "handleMessage: MSG_AUDIO_RECORD_STOP: ");
                    handler.removeMessages(MSG_AUDIO_RECORD_POLL_OVERTIME);
                    handler.removeCallbacks(runnable);
                    String filePath = (String) msg.obj;
                    int currentRecordTime = msg.arg1;
                    LogUtils.d(TAG, "handleMessage: filePath: " + filePath
                            + ", currentRecordTime:" + currentRecordTime
                            + ", isCancelRecordAudio:" + isCancelRecordAudio);
                    // A clip shorter than one second, or a cancelled clip, is discarded. The
                    // cancel or failure callback is made only when the file existed and was
                    // deleted, and the break leaves the switch so OnSuccess is skipped.
                    if (MIN_AUDIO_MESSAGE_DURATION > currentRecordTime || isCancelRecordAudio) {
                        File audioFile = new File(filePath);
                        if (audioFile.exists()) {
                            LogUtils.e(TAG, "delete current file: " + filePath);
                            audioFile.delete();
                            if (isCancelRecordAudio) {
                                onAudioRecordButtonListener.OnCancle();
                            } else {
                                if (MIN_AUDIO_MESSAGE_DURATION > currentRecordTime) {
                                    onAudioRecordButtonListener.OnFail("语音时间太短");
                                    Toast.makeText(getContext(), "语音时间太短", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        break;
                    }
                    // Kept clip: the path and the controller's duration go to the listener.
                    onAudioRecordButtonListener.OnSuccess(filePath, currentRecordTime);
                }
                break;
                case MSG_AUDIO_RECORD_POLL_OVERTIME: {
                    LogUtils.d(TAG, "handleMessage: MSG_AUDIO_RECORD_POLL_OVERTIME: ");
                    // Removing before re-sending leaves at most one pending poll, so ticks stay
                    // one second apart.
                    handler.removeMessages(MSG_AUDIO_RECORD_POLL_OVERTIME);
                    handler.removeCallbacks(runnable);
                    handler.post(runnable);
                    handler.sendEmptyMessageDelayed(MSG_AUDIO_RECORD_POLL_OVERTIME, 1000);
                }
                break;
                case MSG_AUDIO_RECORD_START: {
                    LogUtils.d(TAG, "handleMessage: MSG_AUDIO_RECORD_START: ");
                    // Reached 500 ms after a press unless the delayed-stop case removed it first,
                    // so a tap shorter than that never starts the controller.
                    startRecordAudioMessage();
                    onAudioRecordButtonListener.OnStartCount();
                }
                break;
                case MSG_AUDIO_RECORD_START_COUNT: {
                    LogUtils.d(TAG, "handleMessage: MSG_AUDIO_RECORD_START_COUNT: ");
                    // The first tick comes one second after the controller confirms it started,
                    // not one second after the press.
                    handler.removeMessages(MSG_AUDIO_RECORD_POLL_OVERTIME);
                    handler.removeCallbacks(runnable);
                    handler.sendEmptyMessageDelayed(MSG_AUDIO_RECORD_POLL_OVERTIME, 1000);
                    audioRecordTimeCount = 0;
                }
                break;
                case MSG_AUDIO_RECORD_STOP_RECORD_DALY: {
                    LogUtils.d(TAG, "handleMessage: MSG_AUDIO_RECORD_STOP_RECORD_DALY: ");
                    // Clearing the pending start keeps a recording from beginning after the finger
                    // is already up; the controller is told to stop in every case.
                    handler.removeMessages(MSG_AUDIO_RECORD_STOP_RECORD_DALY);
                    handler.removeMessages(MSG_AUDIO_RECORD_START);
                    handler.removeMessages(MSG_AUDIO_RECORD_POLL_OVERTIME);
                    handler.removeCallbacks(runnable);
                    if (isRecordTimeTooShort) {
                        onAudioRecordButtonListener.OnFail("语音时间太短");
                    }
                    stopRecordAudioMessage();
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    private AudioRecordController.OnAudioRecordControllerListener audioRecordControllerListener = new AudioRecordController.OnAudioRecordControllerListener() {
        @Override
        public void OnStart() {
            handler.sendEmptyMessage(MSG_AUDIO_RECORD_START_COUNT);
        }

        @Override
        public void OnFinish(String filePath, int duration) {
            LogUtils.d(TAG, "OnAudioRecordControllerListener.OnFinish(outputPath: " + filePath + ", duration: " + duration + ")");
            Message msg = Message.obtain();
            msg.what = MSG_AUDIO_RECORD_STOP;
            // The duration travels in arg1 and the path in obj, matching what the stop case reads.
            msg.arg1 = duration;
            msg.obj = filePath;
            handler.sendMessage(msg);
        }

        @Override
        public void OnError(Exception e) {
            LogUtils.d(TAG, "OnAudioRecordControllerListener.OnError(Exception: " + e.toString() + ")");
            Message msg = Message.obtain();
            msg.what = MSG_AUDIO_RECORD_ERROR;
            msg.obj = e;
            handler.sendMessage(msg);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onAudioRecordButtonListener.OnStart();
                // A press less than a second after the previous accepted press only sends the
                // delayed-stop message and leaves the start time unchanged. Example: presses at
                // 10,000 ms and 10,600 ms; the second is rejected because 600 < 1000.
                if (System.currentTimeMillis() - lastRecordAudioStartTime < MIN_AUDIO_MESSAGE_DURATION * 1000) {
                    handler.sendEmptyMessage(MSG_AUDIO_RECORD_STOP_RECORD_DALY);
                    return true;
                }
                lastRecordAudioStartTime = System.currentTimeMillis();
                isRecordTimeTooShort = false;
                AudioTrackController.getInst().releaseAudioTrackController();
                handler.sendEmptyMessageDelayed(MSG_AUDIO_RECORD_START, 500);
                Y_AXIS_MOVE_LAST_POSITION = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Measured from the press, not from when recording began; a release before 1000 ms
                // marks the clip too short and never cancelled.
                if (System.currentTimeMillis() - lastRecordAudioStartTime < MIN_AUDIO_MESSAGE_DURATION * 1000) {
                    isCancelRecordAudio = false;
                    isRecordTimeTooShort = true;
                } else {
                    isRecordTimeTooShort = false;
                    // getY is relative to the view's top, so -100 is 100 pixels above the button.
                    if (event.getY() <= Y_AXIS_MOVE_BOUNDARY) {
                        isCancelRecordAudio = true;
                    } else {
                        isCancelRecordAudio = false;
                    }
                }
                handler.sendEmptyMessage(MSG_AUDIO_RECORD_STOP_RECORD_DALY);
                Y_AXIS_MOVE_LAST_POSITION = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRecordTimeTooShort) {
                    return true;
                }
                // Example: last y -50, now -130 crosses the boundary, so cancel is set and the tip
                // is shown once. Later moves at -100 or less change nothing until the finger comes
                // back past it.
                if (event.getY() <= Y_AXIS_MOVE_BOUNDARY) {
                    if (Y_AXIS_MOVE_LAST_POSITION > Y_AXIS_MOVE_BOUNDARY) {
                        isCancelRecordAudio = true;
                        onAudioRecordButtonListener.OnShowCancleTip();
                    }
                } else {
                    if (Y_AXIS_MOVE_LAST_POSITION <= Y_AXIS_MOVE_BOUNDARY) {
                        isCancelRecordAudio = false;
                        onAudioRecordButtonListener.OnHideCancleTip();
                    }
                }
                Y_AXIS_MOVE_LAST_POSITION = event.getY();
                break;
        }
        // Every event is consumed, so the view receives the rest of the gesture.
        return true;
    }

    public AudioRecordButton(Context context) {
        super(context);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioRecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void startRecordAudioMessage() {
        AudioRecordController.getInst().setAudioRecordControllerThreadListener(audioRecordControllerListener);
        AudioRecordController.getInst().startRecordAudio();
    }

    private void stopRecordAudioMessage() {
        AudioRecordController.getInst().stopRecordAudio();
    }

    /**
     * Releases resources of the shared controller instance, not of this view alone.
     */
    public void releaseAudioResource() {
        AudioRecordController.getInst().releaseResource();
    }

    /**
     * Called without null checks from the touch and handler paths, so it must be set before the
     * first touch.
     */
    public OnAudioRecordListener onAudioRecordButtonListener;

    public void setOnAudioRecordButtonListener(OnAudioRecordListener onAudioRecordButtonListener) {
        this.onAudioRecordButtonListener = onAudioRecordButtonListener;
    }

    /**
     * Callbacks arrive on the handler's thread, except OnStart, OnShowCancleTip and
     * OnHideCancleTip, which onTouchEvent calls directly.
     */
    public interface OnAudioRecordListener {
        void OnStart();

        void OnCancle();

        void OnFail(String tip);

        void OnSuccess(String filePath, int duration);

        void OnShowCancleTip();

        void OnHideCancleTip();

        void OnStartCount();

        void OnCountDown(int countDown);

        void OnRecordCountDown(int count);

    }

}
