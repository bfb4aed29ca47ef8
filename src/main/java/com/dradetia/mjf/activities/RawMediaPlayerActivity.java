/*
 * Builds a VideoView in code as the whole content, registers the activity as its completion and
 * error listener, and points it at the packaged raw resource. Either callback ends the activity.
 */
package com.dradetia.mjf.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.dradetia.mjf.R;

/**
 * Plays the app's raw trailer video full screen and closes when it ends or can't be played.
 */
public class RawMediaPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView video = new VideoView(this);
		setContentView(video);
		video.setOnCompletionListener(this);
		video.setOnErrorListener(this);
		// The android.resource URI names the clip by package and resource id, so it plays from
		// inside the installed app.
		video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.trailer));
		video.start();
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		finish();
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		finish();
		// Returning true marks the error handled, so the player does not go on to call
		// onCompletion as well.
		return true;
	}
}
