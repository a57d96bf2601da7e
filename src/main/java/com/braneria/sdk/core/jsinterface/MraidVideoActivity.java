/*
 * Shows a full-screen VideoView that plays the URI in the launching intent's data. It finishes
 * itself when playback completes.
 */
package com.braneria.sdk.core.jsinterface;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the video of its intent's URI and finishes when it ends.
 */
public class MraidVideoActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		// The completion listener is set before start(), so the end of playback is always caught.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				finish();
			}
		});
		videoView.setVideoURI(getIntent().getData());
		videoView.start();
	}
}
