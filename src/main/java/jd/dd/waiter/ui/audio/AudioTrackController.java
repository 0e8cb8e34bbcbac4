/*
 * Plays a Speex file that starts with a SpeexHeader: the file is decoded one chunk at a time on a
 * shared single-thread executor and the PCM is streamed to an AudioTrack. initData must be called
 * first, since it sets the file path and creates the Speex decoder the playback task uses.
 * audioTrackPlay toggles playback through the isAudioTrackPlaying flag, which the read loop polls.
 * lastFilePath remembers the file being played, so a second call for the same file stops it
 * instead of restarting it. The listener receives onStart, onError and onStop on the executor
 * thread, and releaseAudioTrackController frees the track and decoder and drops the shared
 * instance.
 */
package jd.dd.waiter.ui.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jd.cdyjy.commonlib.Speex;
import jd.cdyjy.commonlib.Speex.SpeexHeader;
import jd.dd.waiter.util.LogUtils;

public class AudioTrackController {

	public interface OnAudioTrackControllerListener {
		
		void onStart();

		void onStop(String filePath);
		
		void onError(Exception e);
	}

	public class AudioTrackPlayRunnable implements Runnable {

		@Override
		public void run() {
			SpeexHeader speexFileHeader = null;

			// Taken before playback starts, so the elapsed whole seconds can be compared with the
			// header at the end.
			Long startTime = System.currentTimeMillis();

            if (null != onAudioTrackControllerListener) {
                onAudioTrackControllerListener.onStart();
            }

            // A missing file clears the flag and reports onError without calling onStop, and
            // lastFilePath keeps its previous value.
            File sourceFile = new File(filePath);
            if (!sourceFile.exists()) {
                isAudioTrackPlaying = false;
                LogUtils.d(TAG, "file not exists");
                if (null != onAudioTrackControllerListener) {
                    onAudioTrackControllerListener.onError(new Exception("file not exists"));
                }
            } else {
                // 音频播放文件
                FileInputStream dis = null;
                try {
                    // Set before reading, so an audioTrackPlay call for the same path while this
                    // runs is treated as a stop.
                    lastFilePath = filePath;

                    dis = new FileInputStream(new File(filePath));

                    // Reads exactly one header's worth of bytes, matching what the recorder writes
                    // at offset 0; the zero fill leaves zeros after a short read.
                    byte[] speexFileHeaderData = new byte[SpeexHeader.getSize()];
                    if (null != dis) {
                        Arrays.fill(speexFileHeaderData, (byte) 0);
                        dis.read(speexFileHeaderData, 0, speexFileHeaderData.length);
                    }
                    speexFileHeader = SpeexHeader.copySpeexHeader(speexFileHeaderData);

                    // reserved1 is used as the byte length of each encoded chunk read and decoded,
                    // and rate sets the track's sample rate.
                    int fileEcodeLenth = speexFileHeader.reserved1;

                    // A new AudioTrack is built for each playback with the minimum stream buffer,
                    // and releaseTrack frees it afterwards.
                    trackMinBufferSize = AudioTrack.getMinBufferSize(speexFileHeader.rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, speexFileHeader.rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, trackMinBufferSize, AudioTrack.MODE_STREAM);
                    LogUtils.i(TAG, String.valueOf(trackMinBufferSize));

                    audioTrack.play();

                    byte[] datas = new byte[fileEcodeLenth];
                    // Stops when another thread clears the flag or when read returns 0 or -1 at
                    // end of file; a final partial chunk is decoded at full length with zero
                    // padding.
                    while (isAudioTrackPlaying) {
                        int len = 0;
                        if (null != dis) {
                            Arrays.fill(datas, (byte) 0);
                            len = dis.read(datas, 0, datas.length);
                        }

                        if (len > 0) {
                            // Up to 1024 decoded samples; decode's return value tells how many to
                            // write to the track.
                            short[] lin = new short[1024]; // 解码后的数组
                            int size = speex.decode(datas, fileEcodeLenth, lin);
                            audioTrack.write(lin, 0, size);
                        } else {
                            isAudioTrackPlaying = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != onAudioTrackControllerListener) {
                        LogUtils.e(TAG, "AudioTrackerPlay,Exception: " + e.getMessage());
                        onAudioTrackControllerListener.onError(e);
                    }
                }

                // Runs after both success and failure, so onStop follows even an onError from the
                // loop.
                releaseTrack();

                try {
                    if (dis != null) {
                        dis.close();
                    }

                    if (null != onAudioTrackControllerListener) {
                        onAudioTrackControllerListener.onStop(filePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != onAudioTrackControllerListener) {
                        LogUtils.e(TAG, "AudioTrackerPlay,Exception: " + e.getMessage());
                        onAudioTrackControllerListener.onError(e);
                    }
                }

                Long endTime = System.currentTimeMillis();
                // 本地音频的播放时间
                long useTime = (endTime - startTime) / 1000;
                // Keeps lastFilePath only for early stops. With a header value of 5, playback that
                // ends after 3999 ms gives 3 and leaves lastFilePath set, so the next
                // audioTrackPlay for that path clears it instead of playing.
                if (null != speexFileHeader && useTime >= speexFileHeader.reserved2) {
                    lastFilePath = null;
                }
            }

		}
	}

    private final String TAG = "TAG-AUDIO";

	private String filePath = null;
    // 记录上次播放的文件
    private String lastFilePath = null;
	private AudioTrack audioTrack = null;
	private Speex speex = null;
	/**
	 * Static, so playback tasks from every instance queue on one thread.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	private OnAudioTrackControllerListener onAudioTrackControllerListener = null;
	private int trackMinBufferSize = 0;
	/**
	 * Written by callers and read by the playback loop on the executor thread.
	 */
	private boolean isAudioTrackPlaying = false;
	/**
	 * Kernel switch file read by isHeadsetExists.
	 */
	private final String HEADSET_STATE_PATH = "/sys/class/switch/h2w/state";

	private static AudioTrackController inst;

	/**
	 * Builds the shared instance on first use, under the class lock; inst() returns it without
	 * creating one.
	 */
	public static synchronized AudioTrackController getInst() {
		if (null == inst) {
			inst = new AudioTrackController();
		}

		return inst;
	}

	public static AudioTrackController inst() {
		return inst;
	}

	public AudioTrackController() {
		
	}

	/**
	 * Does not create the decoder, so initData is still needed before playback.
	 */
	public AudioTrackController(String filePath, OnAudioTrackControllerListener onAudioTrackControllerListener) {
		this.filePath = filePath;
		this.onAudioTrackControllerListener = onAudioTrackControllerListener;
	}

	/**
	 * Each call creates and initialises a new Speex decoder and sets the path that the next
	 * playback task reads.
	 */
	public void initData(Context context, String filePath, int mode) {
		this.filePath = filePath;
		speex = new Speex();
		speex.init();
	}

	public synchronized void setIsAudioTrackPlayFlag(boolean isAudioTrackPlaying) {
		this.isAudioTrackPlaying = isAudioTrackPlaying;
	}

	/**
	 * Toggles playback. If a file is playing, the flag is cleared and the caller sleeps 100 ms so
	 * the loop can see it. The flag is then set true. A different path submits a new task, while
	 * the same path only clears lastFilePath. For example, calling with A while A plays stops it,
	 * and calling with B while A plays queues B behind A's task.
	 */
	public void audioTrackPlay() {
        if (isAudioTrackPlaying) {
            isAudioTrackPlaying = false;
            try {
                // 等待正在播放的线程退出
                Thread.sleep(100);
            } catch (InterruptedException e) {
                LogUtils.e(TAG, "Exception: " + e.getMessage());
            }
        }

        // After the block above the flag is false here, so this sets it to true.
        setIsAudioTrackPlayFlag(!isAudioTrackPlaying);
        if (isAudioTrackPlaying) {
            if (!filePath.equals(lastFilePath)) {
                executor.execute(new AudioTrackPlayRunnable());
            } else {
                lastFilePath = null;
            }
        }
	}

	private void releaseTrack() {
		if (null != audioTrack && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
			try {
				audioTrack.stop();
				audioTrack.release();
			} catch (IllegalStateException e) {
			}
		}
	}

	/**
	 * Clears the flag so a running loop exits, frees the current track and decoder from the
	 * calling thread, and drops the shared instance so the next getInst builds a new controller.
	 */
	public void releaseAudioTrackController() {
		isAudioTrackPlaying = false;
		lastFilePath = null;
		releaseTrack();
		if (null != speex) {
			try {
				speex.close();
			} catch (Exception e) {
			}
		}

		inst = null;
	}

	public void setOnPlayThreadListener(OnAudioTrackControllerListener onAudioTrackControllerListener) {
		this.onAudioTrackControllerListener = onAudioTrackControllerListener;
	}

	/**
	 * Reads up to 1024 chars from the state file and parses the trimmed text as an integer. A
	 * missing file, an empty read or a parse failure leaves 0, so the result is false.
	 */
	@SuppressWarnings("unused")
	private boolean isHeadsetExists() {
		char[] buffer = new char[1024];
		int newState = 0;

		FileReader file = null;
		try {
			try {
				file = new FileReader(HEADSET_STATE_PATH);
				int len = file.read(buffer, 0, 1024);
				newState = Integer.valueOf((new String(buffer, 0, len)).trim());
				// newState为非0，代表插入耳机。
			} catch (FileNotFoundException e) {
				LogUtils.e(TAG, "This kernel does not have wired headset support");
			} catch (Exception e) {
				LogUtils.e(TAG, "", e);
			}
		} finally {
			if (null != file) {
				try {
					file.close();
				} catch (IOException e1) {
					e1.printStackTrace();
					LogUtils.e(TAG, "Exception: " + e1.getMessage());
				}
			}
		}
		return newState != 0;
	}
}
