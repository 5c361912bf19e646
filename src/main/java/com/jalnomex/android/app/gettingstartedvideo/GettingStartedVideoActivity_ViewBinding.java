/*
 * Binds the video activity's player view, toolbar and progress bar from a root view, and clears
 * them again through ButterKnife's Unbinder contract. The constructor fills all three fields on
 * the target together. unbind nulls them and can run only once per binding.
 */
package com.jalnomex.android.app.gettingstartedvideo;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.jalnomex.android.R;
import com.jalnomex.android.views.NeatoToolbar;

public class GettingStartedVideoActivity_ViewBinding implements Unbinder {
  private GettingStartedVideoActivity target;

  public GettingStartedVideoActivity_ViewBinding(GettingStartedVideoActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if an id is missing or the view has the wrong type, so the
    // layout must contain all three views.
    target.simpleExoPlayerView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'simpleExoPlayerView'", SimpleExoPlayerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", NeatoToolbar.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    GettingStartedVideoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.simpleExoPlayerView = null;
    target.toolbar = null;
    target.progress = null;
  }
}
