/*
 * Records microphone audio as AAC in an MPEG-4 file, with start and stop delayed through a
 * Handler: a start runs 500 ms after its call and a stop 300 ms after its call, and each new call
 * removes the pending runnable of its kind. A stop also removes a pending start, and the stop
 * runnable does nothing unless isStart shows a recording was begun.
 */
package com.school.spot.reading.business;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.school.spot.reading.utils.LogUtils;

import java.io.File;

public class RecordManager {
	MediaRecorder mMediaRecorder;
	private static final String TAG = "RecordManager";

	private static final int MSG_START = 1;
	private static final int MSG_STOP = 2;
	private Runnable mStartRunnable;
	private Runnable mStopRunnable;
	private boolean isStart = false;
	/**
	 * Messages are not acted on; all work reaches this Handler as posted runnables.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_START:
				break;
			case MSG_STOP:
				break;

			default:
				break;
			}
		};
	};

	public void startRecord(String path, String name) {
		if (mStartRunnable != null) {
			mHandler.removeCallbacks(mStartRunnable);
		}
		// Two starts within 500 ms leave only the second to record.
		mHandler.postDelayed(createStartRun(path, name), 500);
	}

	public void stopRecord() {
		if (mStopRunnable != null) {
			mHandler.removeCallbacks(mStopRunnable);
		}
		if (mStartRunnable != null) {
			mHandler.removeCallbacks(mStartRunnable);
		}
		mHandler.postDelayed(createStopRun(), 300);
	}

	/**
	 * The output file is dir + name with no separator added, so dir must end with one, for example
	 * "/rec/" and "a.m4a".
	 */
	private void doRecord(String dir, String name) {
		if (mMediaRecorder == null) {
			mMediaRecorder = new MediaRecorder();
		}
		try {
			File f = new File(dir);
			if (f != null && f.exists()) {
				f.delete();
			}
			f.mkdirs();
			LogUtils.e(TAG, "startRecord");
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setAudioSamplingRate(44100);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setAudioEncodingBitRate(96000);
			mMediaRecorder.setOutputFile(dir + name);
			// isStart is set before prepare, so even when prepare or start throws, the stop
			// runnable still calls doStopRecord to release the recorder.
			isStart = true;
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (Exception e) {
			LogUtils.e(TAG, "prepare() failed");
		}
	}

	/**
	 * Stops and releases the recorder, also when stop throws. The finally block clears the state.
	 */
	public void doStopRecord() {
		LogUtils.e(TAG, "stopRecord");
		try {
			if (mMediaRecorder != null) {
				mMediaRecorder.setOnErrorListener(null);
				mMediaRecorder.setOnInfoListener(null);
				mMediaRecorder.setPreviewDisplay(null);
				// stop throws when nothing was recorded; reset and release must still run.
				try {
					mMediaRecorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				mMediaRecorder.reset();
				mMediaRecorder.release();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			isStart = false;
			mMediaRecorder = null;
		}
	}

	/**
	 * The runnable is kept in mStartRunnable so a later start or stop can remove it from the
	 * Handler.
	 */
	private Runnable createStartRun(final String path, final String name) {
		mStartRunnable = new Runnable() {

			@Override
			public void run() {
				doRecord(path, name);
			}
		};
		return mStartRunnable;
	}

	private Runnable createStopRun() {
		mStopRunnable = new Runnable() {

			@Override
			public void run() {
				if (!isStart) {
					return;
				}
				doStopRecord();
			}
		};
		return mStopRunnable;
	}

}
