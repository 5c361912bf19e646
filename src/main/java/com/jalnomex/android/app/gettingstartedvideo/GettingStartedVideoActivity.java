/*
 * Plays a looping video whose address comes from a string resource, with a toolbar for going back.
 * Each onStart shows the progress view and builds a fresh player with an adaptive track selector,
 * an event listener and the video view. It then prepares a progressive source wrapped for looping,
 * starts playback and seeks to the saved position. onStop records the position, pauses and
 * releases the player, so position is the only playback state kept between starts. Views are
 * looked up through a per-instance HashMap cache.
 */
package com.jalnomex.android.app.gettingstartedvideo;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;

public final class GettingStartedVideoActivity extends AppCompatActivity {
    /**
     * Maps view ids to views and is filled on demand by findCachedView.
     */
    private HashMap viewCache;

    /**
     * Replaced with a new instance by every initPlayer call.
     */
    private SimpleExoPlayer player;

    /**
     * Milliseconds, set in onStop and applied in onStart; it is a plain field, so it is lost when
     * the activity is recreated.
     */
    private long playbackPosition;

    /**
     * The player must already exist; initPlayer calls this last, after building and attaching it.
     */
    private final void prepareMediaSource() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The user agent is built from the app name string, and the data source factory also
        // receives the bandwidth meter.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), Util.getUserAgent(getApplicationContext(), getApplicationContext().getString(R.string.app_name)), bandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(Uri.parse(getApplicationContext().getString(R.string.getting_started_video_url))));
        // Wrapping the source makes playback restart from the beginning each time the video ends.
        com.google.android.exoplayer2.source.LoopingMediaSource loopingSource = new com.google.android.exoplayer2.source.LoopingMediaSource(mediaSource);
        SimpleExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.prepare(loopingSource);
        }
    }

    private final void initPlayer() {
        PlayerView simpleExoPlayerView = (PlayerView) findCachedView(ViewIds.video_view);
        // The video view stays hidden while the player and source are being set up.
        simpleExoPlayerView.setVisibility(View.INVISIBLE);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory selectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        // The adaptive factory lets the selector switch between the source's tracks.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(selectionFactory);
        this.player = new SimpleExoPlayer.Builder(getApplicationContext()).setTrackSelector(trackSelector).build();
        SimpleExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.addListener(new PlayerEventListener(this));
        }
        ((PlayerView) findCachedView(ViewIds.video_view)).setPlayer(this.player);
        // Runs after setPlayer, so the view is attached before loading begins.
        prepareMediaSource();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_getting_started_video);
        ((NeatoToolbar) findCachedView(ViewIds.toolbar)).setNavigationIcon(R.drawable.back);
        ((NeatoToolbar) findCachedView(ViewIds.toolbar)).setNavigationContentDescription(
                R.string.accessibility_back_or_close_button);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        // The toolbar title is shown only in portrait; any other orientation gets an empty title.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            NeatoToolbar neatoToolbar = (NeatoToolbar)
                    findCachedView(ViewIds.toolbar);
            neatoToolbar.setTitle(getString(R.string.settings_getting_started_video));
        } else {
            ((NeatoToolbar) findCachedView(ViewIds.toolbar)).setTitle("");
        }
        ((NeatoToolbar) findCachedView(ViewIds.toolbar)).setNavigationOnClickListener(new NavigationClickListener(this));
        ((NeatoToolbar) findCachedView(ViewIds.toolbar)).setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player field is never cleared, so after onStop this calls release() a second time on the
        // same player instance.
        SimpleExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            if (currentPlayer != null) {
                currentPlayer.release();
            }
        }
    }

    @Override
    protected void onStart() {
        // A new player is built on every start, and the progress view is shown. The position
        // saved by onStop is applied after initPlayer, so a first start begins at 0.
        super.onStart();
        View progressView = findCachedView(ViewIds.progress);
        progressView.setVisibility(View.VISIBLE);
        initPlayer();
        SimpleExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            // Play-when-ready begins playback as soon as enough data is buffered.
            currentPlayer.setPlayWhenReady(true);
        }
        SimpleExoPlayer currentPlayer2 = this.player;
        if (currentPlayer2 != null) {
            // Example: a stop at 42000 ms makes the next start seek to 42000.
            currentPlayer2.seekTo(this.playbackPosition);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The position is read before release, then playback is paused and the player released.
        if (this.player != null) {
            SimpleExoPlayer currentPlayer = this.player;
            this.playbackPosition = currentPlayer != null ? currentPlayer.getCurrentPosition() : 0;
            SimpleExoPlayer currentPlayer2 = this.player;
            if (currentPlayer2 != null) {
                currentPlayer2.setPlayWhenReady(false);
            }
            SimpleExoPlayer currentPlayer3 = this.player;
            if (currentPlayer3 != null) {
                currentPlayer3.release();
            }
        }
    }

    /**
     * On a miss the lookup result is stored; a stored null still counts as a miss, so the next
     * call looks it up again.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

}
