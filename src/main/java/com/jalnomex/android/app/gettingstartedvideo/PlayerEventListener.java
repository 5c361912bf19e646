/*
 * ExoPlayer listener for the getting-started video screen that swaps the progress indicator for
 * the video view.
 */
package com.jalnomex.android.app.gettingstartedvideo;

import android.view.View;

import com.google.android.exoplayer2.Player;
import com.jalnomex.android.ViewIds;

/** Once the clip can play, the progress gives way to the video. */
final class PlayerEventListener implements Player.Listener {
    private final GettingStartedVideoActivity activity;

    PlayerEventListener(GettingStartedVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // Idle, buffering and ended states change nothing, so the progress stays up until the
        // player first reports STATE_READY.
        if (state == Player.STATE_READY) {
            activity.findCachedView(ViewIds.progress).setVisibility(View.GONE);
            activity.findCachedView(ViewIds.video_view).setVisibility(View.VISIBLE);
        }
    }
}
