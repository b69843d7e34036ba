/*
 * Plays a queue of audio clips one after another, either from file paths or from assets under
 * book/voice/. The start methods store the queue in mPaths, play the first entry and leave mIndex
 * at 1; onCompletion releases the player and plays the next entry, with isFile choosing the file
 * or asset route. exit sets isExit and empties the queue so no further clip starts.
 */
package com.school.spot.reading.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;

import java.io.IOException;

public class PlayManager implements MediaPlayer.OnCompletionListener {
	private MediaPlayer mPlayer;
	private String[] mPaths;
	private int mIndex = 0;
	private boolean isExit = false;
	private boolean isFile = false;
	/**
	 * Asset playback opens files through this Context, so the asset methods need the Context
	 * constructor.
	 */
	private Context mContext;

	public PlayManager() {
	}

	public PlayManager(Context c) {
		mContext = c;
	}

	public void play(String... paths) {
		isExit = false;
		if (paths == null) {
			return;
		}
		mIndex = 0;
		mPaths = paths;
		isFile = true;
		play(paths[mIndex++]);
	}

	private void play(String path) {
		// The player may have been released and nulled by onCompletion or exit, so it is made
		// again on demand.
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}
		if (isExit) {
			return;
		}
		try {
			mPlayer.stop();
			mPlayer.reset();
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.setOnCompletionListener(this);
			mPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void playAssets(String... paths) {
		isExit = false;
		if (paths == null) {
			return;
		}
		mIndex = 0;
		mPaths = paths;
		isFile = false;
		playAssets(paths[mIndex++]);
	}

	public void playAssets(String name) {
		try {
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			}
			mPlayer.stop();
			mPlayer.reset();

			// Names are mapped into the assets: "a.mp3" becomes "book/voice/a.mp3", and
			// "voice/a.mp3" also becomes "book/voice/a.mp3".
			String path = name;
			if (path.contains("voice/")) {
				path = "book/" + path;
			} else {
				path = "book/voice/" + path;
			}

			AssetFileDescriptor afd = mContext.getAssets().openFd(path);

			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mPlayer.setOnCompletionListener(this);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playAssetsSlow(String... paths) {
		isExit = false;
		if (paths == null) {
			return;
		}
		mIndex = 0;
		mPaths = paths;
		isFile = false;
		playAssetsSlow(paths[mIndex++]);
	}

	@SuppressLint("NewApi")
	public void playAssetsSlow(String name) {
		try {
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			}
			mPlayer.stop();
			mPlayer.reset();

			String path = name;
			if (path.contains("voice/")) {
				path = "book/" + path;
			} else {
				path = "book/voice/" + path;
			}

			AssetFileDescriptor afd = mContext.getAssets().openFd(path);

			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mPlayer.setOnCompletionListener(this);
			// Speed is set on the player before prepare and start.
			PlaybackParams pp =  mPlayer.getPlaybackParams();
			pp.setSpeed(0.7f);// 设置正常速度的 0.7 倍
			mPlayer.setPlaybackParams(pp);
			mPlayer.prepare();
			mPlayer.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}

		if (isExit) {
			return;
		}

		// Example: for queue a, b the start plays a and sets mIndex to 1; the first completion
		// plays b and sets it to 2; the second sees 2 >= 2 and stops.
		int index = mIndex++;
		if (mPaths == null || index >= mPaths.length) {
			return;
		}

		// File paths from play go on through play; the other entries play through playAssets at
		// normal speed.
		if (isFile) {
			play(mPaths[index]);
		} else {
			playAssets(mPaths[index]);
		}
	}

	public void exit() {
		// Moving mIndex past the end and clearing mPaths makes a completion that still arrives
		// play nothing.
		isExit = true;
		if (mPaths != null) {
			mIndex = mPaths.length;
		}
		mPaths = null;
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
	}
}
