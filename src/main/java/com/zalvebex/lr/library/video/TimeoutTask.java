package com.zalvebex.lr.library.video;

import com.zalvebex.lr.library.dev.Debug;
import com.zalvebex.lr.library.error.PlaybackError;
import com.zalvebex.lr.library.error.PlaybackErrorCode;

/**
 * Timer task that reports a linear file timeout error to listeners when the video stream has timed out
 */
class TimeoutTask implements Runnable {

	final VideoController owner;

	TimeoutTask(VideoController owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		// Does nothing once the stream has started, so a timer that fires after playback began
		// never reports a timeout.
		if (!owner.streamStarted) {
			// Both values are needed because the error message reads from each of them.
			if (owner.mediaUrl != null && owner.mediaFile != null) {
				Debug.w("Video stream has timed out");
				owner.fireEventHandlers(new PlaybackError(PlaybackErrorCode.LinearFileTimeout, "timeout=" + owner.config.timeoutMillis + "ms " + owner.mediaFile.toString() + " url=" + owner.mediaUrl));
			}
		}
	}
}
