package com.jalnomex.android.app.boot

import android.view.View
import android.widget.FrameLayout
import com.jalnomex.android.ViewIds

/** A tap on the video starts it: the play button and the thumbnail give way to the player. */
class VideoMaskClickListener(
    private val activity: BootActivity,
    private val params: FrameLayout.LayoutParams
) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.findCachedView(ViewIds.video_play)?.visibility = View.GONE
        activity.findCachedView(ViewIds.video_thumb)?.visibility = View.GONE
        // The player view gets its playing layout now. It becomes visible once PlayerEventListener
        // sees the player ready.
        activity.findCachedView(ViewIds.video_view)?.layoutParams = params
        activity.player.playWhenReady = true
    }
}
