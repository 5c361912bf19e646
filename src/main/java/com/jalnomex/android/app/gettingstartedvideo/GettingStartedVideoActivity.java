package com.jalnomex.android.app.gettingstartedvideo;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.b.c_2;
import com.google.android.exoplayer2.c.d_2;
import com.google.android.exoplayer2.s;
import com.google.android.exoplayer2.source.f;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.h;
import com.google.android.exoplayer2.upstream.j;
import com.google.android.exoplayer2.util.u;
import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;

public final class GettingStartedVideoActivity extends AppCompatActivity {
    private HashMap _$_findViewCache;

    private s player;

    private long playbackPosition;

    private final void prepareMediaSource() {
        h bandwidthMeter = new h();
        j dataSourceFactory = new j(getApplicationContext(), u.a(getApplicationContext(), getApplicationContext().getString(R.string.app_name)), bandwidthMeter);
        c_2 extractorsFactory = new c_2();
        // The source URL comes from a string resource. The source is wrapped before being handed
        // to the player, so the player receives only the wrapper.
        f mediaSource = new f(Uri.parse(getApplicationContext().getString(R.string.getting_started_video_url)), dataSourceFactory, extractorsFactory, null, null);
        com.google.android.exoplayer2.source.h loopingSource = new com.google.android.exoplayer2.source.h(mediaSource);
        s currentPlayer = this.player;
        // If player creation returned null, no source is attached and playback never starts.
        if (currentPlayer != null) {
            currentPlayer.a(loopingSource);
        }
    }

    private final void initPlayer() {
        SimpleExoPlayerView simpleExoPlayerView = (SimpleExoPlayerView) _$_findCachedViewById(ViewIds.video_view);
        // Visibility 4 is View.INVISIBLE. The video view stays hidden while the player and source
        // are being set up.
        simpleExoPlayerView.setVisibility(4);
        h bandwidthMeter = new h();
        com.google.android.exoplayer2.c.a_2.a_3 selectionFactory = new com.google.android.exoplayer2.c.a_2.a_3(bandwidthMeter);
        d_2 trackSelector = new d_2(selectionFactory);
        this.player = com.google.android.exoplayer2.f.a(getApplicationContext(), trackSelector);
        s currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.a(new PlayerEventListener(this));
        }
        SimpleExoPlayerView simpleExoPlayerView2 = (SimpleExoPlayerView) _$_findCachedViewById(ViewIds.video_view);
        simpleExoPlayerView2.setPlayer(this.player);
        prepareMediaSource();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_getting_started_video);
        ((NeatoToolbar) _$_findCachedViewById(ViewIds.toolbar)).setNavigationIcon(R.drawable.back);
        ((NeatoToolbar) _$_findCachedViewById(ViewIds.toolbar)).setNavigationContentDescription(
                R.string.accessibility_back_or_close_button);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT. The toolbar title is shown only in
        // portrait; any other orientation gets an empty title.
        if (configuration.orientation == 1) {
            NeatoToolbar neatoToolbar = (NeatoToolbar)
                    _$_findCachedViewById(ViewIds.toolbar);
            String string = getString(R.string.settings_getting_started_video);
            neatoToolbar.setTitle(string);
        } else {
            ((NeatoToolbar) _$_findCachedViewById(ViewIds.toolbar)).setTitle("");
        }
        ((NeatoToolbar) _$_findCachedViewById(ViewIds.toolbar)).setNavigationOnClickListener(new NavigationClickListener(this));
        ((NeatoToolbar) _$_findCachedViewById(ViewIds.toolbar)).setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player field is never cleared, so after onStop this calls a() a second time on the
        // same player instance.
        s currentPlayer = this.player;
        if (currentPlayer != null) {
            if (currentPlayer != null) {
                currentPlayer.a();
            }
        }
    }

    @Override
    protected void onStart() {
        // A new player is built on every start, and the progress view (visibility 0 is VISIBLE) is
        // shown. The position saved by onStop is applied after initPlayer, so a first start begins
        // at 0.
        super.onStart();
        View progressView = _$_findCachedViewById(ViewIds.progress);
        progressView.setVisibility(0);
        initPlayer();
        s currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.a(true);
        }
        s currentPlayer2 = this.player;
        if (currentPlayer2 != null) {
            currentPlayer2.a(this.playbackPosition);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.player != null) {
            s currentPlayer = this.player;
            // The position is read before the player is stopped, so the next onStart resumes from
            // here. A null player records 0.
            this.playbackPosition = currentPlayer != null ? currentPlayer.getCurrentPosition() : 0;
            s currentPlayer2 = this.player;
            if (currentPlayer2 != null) {
                currentPlayer2.a(false);
            }
            s currentPlayer3 = this.player;
            if (currentPlayer3 != null) {
                currentPlayer3.a();
            }
        }
    }

    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

}
