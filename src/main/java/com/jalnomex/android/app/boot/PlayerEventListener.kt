package com.jalnomex.android.app.boot

import android.view.View
import com.google.android.exoplayer2.Player
import com.jalnomex.android.ViewIds

/** Shows the player once the clip is ready to play. */
class PlayerEventListener(private val activity: BootActivity) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        // Ready alone is not enough. The view appears only after a tap has set playWhenReady.
        if (state == Player.STATE_READY && activity.player.playWhenReady) {
            activity.findCachedView(ViewIds.video_view)?.visibility = View.VISIBLE
        }
    }
}
