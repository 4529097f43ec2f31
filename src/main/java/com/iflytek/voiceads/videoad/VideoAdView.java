/*
 * Plays a video ad in a VideoView and reports its life cycle, with a VideoAdViewController overlay
 * only when skipping is allowed. setVideoAd gives the path to the VideoView, starts a one-second
 * progress ticker and installs prepared, completion and error listeners. Both children are added
 * on each attach and removed on detach. Start, touch-down, completion and error reach the
 * VideoStatusListener as states 5, 2, 6 and 1, and completion and error also fire the
 * VideoFinishListener. release stops playback and the ticker and drops the references.
 */
package com.iflytek.voiceads.videoad;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.callback.VideoFinishListener;
import com.iflytek.voiceads.util.Logger;

public class VideoAdView extends RelativeLayout {
	private ProgressTicker ticker;
	private VideoFinishListener finishListener;
	private VideoAdPlayer videoAd;
	boolean autoStart = false;
	private boolean prepared = false;
	/**
	 * Set after the first onPrepared so the start is reported once per view, even if the player
	 * prepares again.
	 */
	private boolean hasStarted = false;


	VideoView videoView;
	VideoAdViewController controller;
	/**
	 * Playback offset in milliseconds that onPrepared seeks to when it is above zero; zero starts
	 * from the beginning.
	 */
	int position = 0;
	VideoStatusListener statusListener;


	/**
	 * The controller exists only when canSkip is true; every method that forwards to it checks for
	 * null, so without skipping they do nothing.
	 */
	public VideoAdView(Context context, VideoFinishListener finishListener,VideoStatusListener listener,boolean canSkip) {
		super(context);
		videoView = new VideoView(context);
		if(canSkip)
			controller = new VideoAdViewController(context,
				finishListener);
		ticker = new ProgressTicker();
		this.finishListener = finishListener;
		this.statusListener = listener;

	}

	/**
	 * Formats milliseconds as mm:ss, padding single digits with a zero: 125000 gives minute 2 and
	 * second 5, so "02:05"; minutes above 99 print with three digits.
	 */
	private String formatTime(int time) {
		int second = time / 1000 % 60;
		int minute = time / 1000 / 60;
		return (minute > 9 ? minute : "0" + minute) + ":"
				+ (second > 9 ? second : "0" + second);
	}

	private void addVideoView() {
		RelativeLayout.LayoutParams videoViewParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		videoViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(videoView, videoViewParams);
	}

	private void addControllerView() {
		RelativeLayout.LayoutParams controllerLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		if (controller != null)
			addView(controller, controllerLayoutParams);
	}

	public void updateController() {
		if (controller != null)
			controller.loadIcon();
	}

	public void setIconResource(int resourceId) {
		if (controller != null)
			controller.setIconResource(resourceId);
	}

	public void setImageResources(int iconResId, int controllerResId) {
		if (controller != null)
			controller.setImageResources(iconResId, controllerResId);
	}

	public void setLoadingView(View loadingView) {
		if (controller != null)
			controller.setProgressView(loadingView);
	}

	public void setVideoAd(VideoAdPlayer videoAd) {
		this.videoAd = videoAd;
		String videoPath = videoAd.getVideoPath();
		videoView.setVideoPath(videoPath);
		// The first tick runs on this new thread; each later tick is re-posted on progressHandler,
		// so the loop keeps going until release clears the handler.
		new Thread(ticker).start();
		videoView.setOnPreparedListener(new VideoPreparedListener());
		videoView.setOnCompletionListener(new VideoCompletionListener());
		videoView.setOnErrorListener(new VideoErrorListener());
	}

	public void setTitle(String title) {
		if (controller != null)
			controller.setImageUrl(title);
	}

	public void setIconEnabled(boolean enabled) {
		if (controller != null)
			controller.setIconEnabled(enabled);
	}

	public void setTitleEnabled(boolean enabled) {
		if (controller != null)
			controller.setTitleEnabled(enabled);
	}

	public boolean isPrepared() {
		return prepared;
	}

	public void setDetailEnabled(boolean enabled) {
		if (controller != null)
			controller.setDetailEnabled(enabled);
	}

	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	public void pausePlayback() {
		if (videoView != null)
			videoView.pause();
	}

	public void setLogoEnabled(boolean enabled) {
		if (controller != null)
			controller.setLogoEnabled(enabled);
	}


	public void startPlayback() {
		if (videoView != null && !isPlaying())
			videoView.start();

	}

	public void setLoadingEnabled(boolean enabled) {
		if (controller != null)
			controller.setLoadingEnabled(enabled);
	}

	/**
	 * After release, isPlaying would throw NullPointerException.
	 */
	public void release() {
		if (videoView != null)
			videoView.stopPlayback();
		// Removes every pending tick and message, which breaks the ticker's re-posting loop.
		progressHandler.removeCallbacksAndMessages(null);
		videoView = null;
		ticker = null;
		finishListener = null;
		videoAd = null;
		if (controller != null)
			controller.release();
		controller = null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		addVideoView();
		addControllerView();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Children are dropped on detach and re-added by onAttachedToWindow, so a view that is
		// detached and attached again does not hold duplicates.
		removeAllViews();
		Logger.info("Ad_Android_SDK","onDetachedFromWindow,position="+position);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each touch-down while an ad is set reports a click and state 2; the event is still
		// passed on to RelativeLayout.
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			if(videoAd!=null){
				Logger.info("Ad_Android_SDK", "onTouchEvent:ACTION_DOWN");
				videoAd.reportClick();
				statusListener.onStateChanged(2);
			}
		}

		return super.onTouchEvent(event);
	}

	// Sends a progress message to the handler and re-posts itself every second.
	class ProgressTicker implements Runnable {
		ProgressTicker() {
		}

		@Override
		public void run() {
			progressHandler.sendMessage(Message.obtain());
			progressHandler.postDelayed(ticker, 1000L);
		}
	}

	/**
	 * Created during field initialisation, before the constructor body runs, so it exists before
	 * setVideoAd can start the ticker.
	 */
	Handler progressHandler = new ProgressHandler(this);

	private final class VideoCompletionListener implements
			MediaPlayer.OnCompletionListener {
		VideoCompletionListener() {
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// A completion after release is ignored because videoAd is then null.
			if (videoAd == null)
				return;
			videoAd.reportComplete();
			statusListener.onStateChanged(6);
			finishListener.onFinish();
		}
	}

	private final class VideoErrorListener implements MediaPlayer.OnErrorListener {
		VideoErrorListener() {
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Logger.error("Ad_Android_SDK",
					"invalid media type");
			// Any player error is reported as state 1 with AdError 71009.
			statusListener.onStateChanged(1,new AdError(71009));
			if (finishListener != null) {
				finishListener.onFinish();
			}
			// Returning true marks the error handled, so MediaPlayer does not also call the
			// completion listener.
			return true;
		}
	}

	private final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
		VideoPreparedListener() {
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			Logger.info("Ad_Android_SDK", "onPrepared");
			prepared = true;
			// Hides the loading view and reveals the detail link, which addDetailView attached
			// hidden.
			if (controller != null) {
				controller.setProgressVisibility(View.GONE);
				controller.setDetailVisibility(View.VISIBLE);
			}
			if (position > 0) {
				videoView.seekTo(position);
			}
			videoView.start();
			if(!hasStarted){
				videoAd.reportStart();
				statusListener.onStateChanged(5);
				hasStarted = true;
			}
		}
	}
}
