/*
 * Records 8 kHz mono 16-bit microphone audio on a background thread, Speex-encodes it one frame at
 * a time, and writes it to a cache file whose header is filled in once recording ends.
 * startRecordAudio submits a RecordAudioRunnable to a single-thread executor. That task loops
 * while the volatile isAudioRecordThreadRuning flag is true, and stopRecordAudio, a second
 * startRecordAudio or releaseResource clears the flag to end the loop. The AudioRecord and Speex
 * objects belong to the controller, and releaseResource frees them through the same executor.
 * Progress reaches the listener as OnStart, OnFinish with the file path and a header value, and
 * OnError.
 */
package jd.dd.waiter.ui.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jd.cdyjy.commonlib.Speex;
import jd.cdyjy.commonlib.Speex.SpeexHeader;
import jd.dd.waiter.util.FileUtils;
import jd.dd.waiter.util.LogUtils;

public class AudioRecordController {

    public class RecordAudioRunnable implements Runnable {

        @Override
        public void run() {
            // The task raises the flag itself, since startRecordAudio only submits it; clearing
            // the flag from another thread ends the loop below.
            isAudioRecordThreadRuning = true;

            if (null != onAudioRecordListener) {
                onAudioRecordListener.OnStart();
            }

            String audioPath = null;
            RandomAccessFile speexFile = null;
            int audioFileCheckSum = 0;

            int speexTotalDataLength = 0;

            try {
                audioRecord.startRecording();
                // 语音数据文件创建位置
                audioPath = FileUtils.creatAudioCachePath();
                speexFile = new RandomAccessFile(new File(audioPath), "rw");
                // Leaves room for the header, so encoded frames start after it; the header is
                // written at offset 0 once the total encoded length is known.
                speexFile.seek(SpeexHeader.getSize());

                // Each pass reads one PCM frame of encodeFrameSize shorts into points; encode
                // returns how many bytes of datas are valid.
                int encodeFrameSize = speex.getEncodeFrameSize();
                short[] points = new short[encodeFrameSize];
                byte[] datas = new byte[encodeFrameSize];

                // Runs until the flag is cleared by stopRecordAudio, startRecordAudio,
                // releaseResource or setAudioRecordThreadFlag(false), or until an exception leaves
                // the try block.
                while (isAudioRecordThreadRuning) {
                    audioRecord.read(points, 0, encodeFrameSize);
                    int encodeLenth = speex.encode(points, encodeFrameSize, datas);

                    if (speexFile != null) {
                        // The running byte total goes into the header below.
                        speexTotalDataLength += encodeLenth;
                        speexFile.write(datas, 0, encodeLenth);
                    }
                }
                LogUtils.i(TAG, String.valueOf(speexTotalDataLength));

                // The buffer is twice the header size for creatSpeexHeader, but only the first
                // getSize() bytes are written back to the file.
                byte[] speexFileHeaderData = new byte[SpeexHeader.getSize() * 2];
                speex.creatSpeexHeader(SAMPLE_RATE_8000, 16, speexTotalDataLength, speexFileHeaderData);
                SpeexHeader speexFileHeader = SpeexHeader.copySpeexHeader(speexFileHeaderData);
                // 流媒体的总播放时间
                audioFileCheckSum = speexFileHeader.reserved2;

                speexFile.seek(0);
                if (speexFile != null) {
                    speexFile.write(speexFileHeaderData, 0, SpeexHeader.getSize());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (null != onAudioRecordListener) {
                    LogUtils.e(TAG, e.toString());
                    onAudioRecordListener.OnError(e);
                }
            }

            // 录制结束
            audioRecord.stop();
            try {
                if (speexFile != null) {
                    speexFile.close();
                }
                LogUtils.d(TAG, audioPath);

                if (null != onAudioRecordListener) {
                    onAudioRecordListener.OnFinish(audioPath, audioFileCheckSum);
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.e(TAG, e.toString());
                if (null != onAudioRecordListener) {
                    onAudioRecordListener.OnError(e);
                }
            }

        }

    }

    public interface OnAudioRecordControllerListener {

        void OnStart();

        void OnFinish(String audioFileName, int currentTime);

        void OnError(Exception e);

    }

    private final String TAG = "TAG-AUDIO";

    /**
     * Shared instance built lazily by getInst and cleared by releaseResource; inst() returns it
     * without creating one.
     */
    private static AudioRecordController inst;

    // 录音编码控制
    private Speex speex = null;
    /**
     * Volatile because a caller thread writes it while the recording thread polls it.
     */
    private volatile boolean isAudioRecordThreadRuning = false;
    private AudioRecord audioRecord = null;
    private int recordMinBufferSize = 0;
    private final int SAMPLE_RATE_8000 = 8000;

    /**
     * Handle to the last submitted recording task, used to avoid queuing a second one while it is
     * still running.
     */
    private Future<?> feature;
    private OnAudioRecordControllerListener onAudioRecordListener = null;

    /**
     * One worker thread, so recording tasks and the release task run one after another in
     * submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized AudioRecordController getInst() {
        if (null == inst) {
            inst = new AudioRecordController();
        }

        return inst;
    }

    public static AudioRecordController inst() {
        return inst;
    }

    /**
     * Each controller creates its own Speex encoder and its own AudioRecord, using the platform
     * minimum buffer size for 8 kHz mono 16-bit input.
     */
    public AudioRecordController() {
        if (null == speex) {
            speex = new Speex();
            speex.init();
        }

        recordMinBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (null == audioRecord) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordMinBufferSize);
        }
    }

    public synchronized boolean getFlag() {
        return isAudioRecordThreadRuning;
    }

    public synchronized void setAudioRecordThreadFlag(boolean startFlag) {
        isAudioRecordThreadRuning = startFlag;
    }

	/**
	 * Toggles recording. The first call submits a task, a second call while it runs clears the
	 * flag, and a third call submits again once the future is done; if the old task is still
	 * finishing, that third call does nothing.
	 */
	public void startRecordAudio() {
        LogUtils.d(TAG, "startRecordAudio() -->");
        if (isAudioRecordThreadRuning) {
            isAudioRecordThreadRuning = false;
        } else {
            // 仅在上一个录音任务结束后提交新任务
            if (null == feature || feature.isDone()) {
                feature = executor.submit(new RecordAudioRunnable());
            }
        }
	}

	public void stopRecordAudio() {
        LogUtils.d(TAG, "stopRecordAudio() -->");
        isAudioRecordThreadRuning = false;
	}

	/**
	 * Clears the flag and queues the release. inst becomes null right away, so a later getInst
	 * builds a new controller with its own executor while this release may still be pending.
	 */
	public void releaseResource() {
        LogUtils.d(TAG, "releaseResource() -->");
        isAudioRecordThreadRuning = false;
        // Runs on the recording thread, after any running recording task has finished.
        executor.submit(new Runnable() {
            @Override
            public void run() {
		if (null != audioRecord && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
			try {
				audioRecord.stop();
				audioRecord.release();
			} catch (IllegalStateException e) {
			}
		}
		if (null != speex) {
			try {
				speex.close();
			} catch (Exception e) {
			}
		}
            }
        });

        inst = null;
    }

    /**
     * Returns null when totalDataLenth is 0. The bytes it fills go into a new local array, so the
     * caller gets only the returned header and its own array is left untouched.
     */
    private SpeexHeader makeSpeexFileHeader(Speex speex, int totalDataLenth, byte[] speexFileHeaderData) {
        SpeexHeader speexFileHeader = null;
        if (totalDataLenth != 0) {
            speexFileHeaderData = new byte[SpeexHeader.getSize() * 2];
            speex.creatSpeexHeader(SAMPLE_RATE_8000, 16, totalDataLenth, speexFileHeaderData);
            speexFileHeader = SpeexHeader.copySpeexHeader(speexFileHeaderData);
        }
        return speexFileHeader;
    }

    /**
     * The recording thread reads this field, so set it before calling startRecordAudio.
     */
    public void setAudioRecordControllerThreadListener(OnAudioRecordControllerListener recordThreadListener) {
        onAudioRecordListener = recordThreadListener;
    }
}
