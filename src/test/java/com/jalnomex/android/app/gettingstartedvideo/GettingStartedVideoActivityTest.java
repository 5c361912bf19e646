/*
 * Starts the getting-started video screen and checks its state right after start. The player must
 * hold the clip from the video URL string and be set to play when ready. The progress view must
 * show while the video view is still hidden.
 */
package com.jalnomex.android.app.gettingstartedvideo;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.jalnomex.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GettingStartedVideoActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void opensWithThePlayerPreparedOnTheClip() {
        Activity video = host.start(GettingStartedVideoActivity.class);
        Player player = ((PlayerView) video.findViewById(R.id.video_view)).getPlayer();
        assertEquals(Uri.parse(video.getString(R.string.getting_started_video_url)),
                player.getCurrentMediaItem().playbackProperties.uri);
        // Play-when-ready being true means playback begins by itself once the clip is buffered,
        // with no tap needed.
        assertTrue(player.getPlayWhenReady());
        // Until the clip can play, the progress shows and the video stays hidden.
        assertEquals(View.VISIBLE, video.findViewById(R.id.progress).getVisibility());
        assertEquals(View.INVISIBLE, video.findViewById(R.id.video_view).getVisibility());
    }
}
