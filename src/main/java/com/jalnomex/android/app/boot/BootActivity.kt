/*
 * Shows the boot screen: a looping intro video sized to the screen, plus register and sign-in
 * buttons. The video player is built fresh in onStart and released in onStop. The playback
 * position is saved in onStop and restored with seekTo after the next build. The two click
 * handlers share one timestamp, so rapid taps on either button are dropped. View lookups go
 * through findCachedView, which memoizes findViewById results per id.
 */
package com.jalnomex.android.app.boot

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.lifecycle.ViewModelProviders

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.jalnomex.android.R
import com.jalnomex.android.ViewIds
import com.jalnomex.android.annotations.TrackedScreen
import com.jalnomex.android.app.register.agreement.AgreeRegisterActivity
import com.jalnomex.android.app.signin.SignInActivity
import com.jalnomex.android.base.BaseActivity
import com.jalnomex.android.utils.DisplayUtils

@TrackedScreen
class BootActivity : BaseActivity() {

    companion object {
        fun setVideoEnabled(flag: Boolean) {
            videoEnabled = flag
        }

        private var videoEnabled = false

        private const val TAG = "BootActivity"
    }

    internal lateinit var player: SimpleExoPlayer
    /**
     * Shared by registerClick and signinClick, so a tap on either button blocks both buttons for
     * the next 1000 ms.
     */
    private var lastClickTime: Long = 0
    /**
     * Starts at 0 and is written only in onStop, so the first onStart seeks to the beginning.
     */
    private var playbackPosition: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boot)

        val viewModel = ViewModelProviders.of(this).get(BootViewModel::class.java)
    }

    override fun onStart() {
        super.onStart()
        // Must run before seekTo, because setupPlayer assigns the lateinit player that seekTo
        // uses, replacing the one released in onStop.
        setupPlayer()
        val playButton = findCachedView(ViewIds.video_play) as ImageView
        playButton.visibility = View.VISIBLE
        player.seekTo(playbackPosition)
    }

    override fun onStop() {
        super.onStop()
        // Read before release, while the player still reports a position.
        playbackPosition = player.currentPosition
        player.playWhenReady = false
        player.release()
    }

    private fun setupPlayer() {
        val displayWidth = DisplayUtils.getScreenWidth(applicationContext)
        // Subtracts a 24 dp margin from each side; for example, with a 1080 px screen and 24 dp =
        // 63 px, the width is 1080 - 126 = 954.
        val videoWidthAdjusted = displayWidth - DisplayUtils.dpToPx(applicationContext, 24) * 2
        // Height for a 16:9 frame; toInt truncates, so 954 / 1.777... = 536.6 becomes 536.
        val videoHeightAspectRatio = (videoWidthAdjusted / (16.toDouble() / 9.toDouble())).toInt()

        val playerView = findCachedView(ViewIds.video_view) as PlayerView
        val params = playerView.layoutParams as FrameLayout.LayoutParams
        params.width = videoWidthAdjusted
        params.height = videoHeightAspectRatio
        playerView.layoutParams = params
        playerView.useController = false
        playerView.visibility = View.INVISIBLE

        val videoThumb = findCachedView(ViewIds.video_thumb) as ImageView
        // The thumbnail and the mask get the same LayoutParams instance as the player view, so all
        // three overlap at the same size.
        videoThumb.layoutParams = params
        videoThumb.visibility = View.VISIBLE

        val vidMask = findCachedView(ViewIds.video_mask)
        vidMask!!.layoutParams = params

        val videoMaskClickListener = VideoMaskClickListener(this, params)
        vidMask.setOnClickListener(videoMaskClickListener)

        val bandwidthMeter = DefaultBandwidthMeter()
        val trackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(trackSelectionFactory)

        // A new player is built on every onStart, and the previous one was released in onStop.
        player = SimpleExoPlayer.Builder(applicationContext).setTrackSelector(trackSelector).build()

        val playerEventListener = PlayerEventListener(this)
        player.addListener(playerEventListener)


        (findCachedView(ViewIds.video_view) as PlayerView).player = player
        // Keeps prepare in playVideo from starting playback on its own.
        player.playWhenReady = false
        playVideo()
    }

    private fun playVideo() {
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(applicationContext, Util.getUserAgent(applicationContext, applicationContext.getString(R.string.app_name)), bandwidthMeter)

        val extractorsFactory = DefaultExtractorsFactory()
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(
            MediaItem.fromUri(Uri.parse(applicationContext.getString(R.string.getting_started_video_url)))
        )

        // Repeats the progressive source indefinitely.
        val loopingSource = LoopingMediaSource(videoSource)

        player.prepare(loopingSource)
    }

    fun registerClick(view: View) {
        // Ignores taps within 1000 ms of the last accepted tap on either button; elapsedRealtime
        // is monotonic, so clock changes do not affect it.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        val intent = Intent(this@BootActivity, AgreeRegisterActivity::class.java)
        // SINGLE_TOP reuses the target activity if it is already on top, instead of stacking a
        // second copy.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    fun signinClick(view: View) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        val intent = Intent(this@BootActivity, SignInActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * A found view is kept in the map; a null result is also stored, but the null check makes
     * later calls query findViewById again.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }

        return view
    }
}
