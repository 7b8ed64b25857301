package com.solrolix.game.ad.video;

public interface VideoAdCallback {
	/**
	 * Called when a video ad ends; playedThrough tells whether it was watched to the end.
	 */
	void onVideoEnd(boolean playedThrough);
}
