/*
 * Drives the robot dashboard screen. It inflates one layout that holds idle, cleaning, busy,
 * error, no-robot and welcome panels plus a slide-in robot list, and it exposes every part of them
 * through the DashboardView methods the presenter calls. Each user tap becomes a presenter call,
 * and the presenter in turn shows and hides panels, battery bubbles, dialogs and toolbar icons
 * here. The robot list adapter reads the robotsViewModel field that setRobots replaces, and the
 * dialog methods share a dialogShowing flag that is cleared five seconds after a dialog button is
 * pressed. initializePlayer builds a getting-started video player and onPause tears it down,
 * keeping its position for the next build; ButterKnife binds the views in onCreateView, so no view
 * method may run before it.
 */
package com.jalnomex.android.app.dashboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.app.dashboard.contract.DashboardPresenter;
import com.jalnomex.android.app.dashboard.contract.DashboardView;
import com.jalnomex.android.app.dashboard.viewmodel.RobotItemViewModel;
import com.jalnomex.android.app.dashboard.viewmodel.RobotsViewModel;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.utils.ModelUtils;
import com.jalnomex.android.base.BackHandlingFragment;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.base.BaseFragment;
import com.jalnomex.android.base.PresenterFactory;
import com.jalnomex.android.helpers.features.FeatureFlags;
import com.jalnomex.android.utils.DisplayUtils;
import com.jalnomex.android.utils.StringUtils;
import com.jalnomex.android.views.NeatoToolbar;
import com.jalnomex.android.views.PulsatorLayout;

import org.parceler.Parcels;

/**
 * The generic arguments tie the base fragment to the dashboard presenter, view contract and
 * router, and BackHandlingFragment lets the host ask canGoBack before it leaves the screen.
 */
public class RobotFragment extends BaseFragment<DashboardPresenterImpl,DashboardView,DashboardRouter>
        implements DashboardView,BackHandlingFragment {
    /**
     * Set only by setPresenter. Most click handlers and dialog callbacks use it without a null
     * check, so they rely on setPresenter having run first; only onDestroy tolerates null.
     */
    public DashboardPresenter presenter;

    /**
     * Shared with the nested adapter, which reads its list for the row count, for binding and for
     * clicks. Only setRobots replaces it, and a null model or a null list gives zero rows.
     */
    private RobotsViewModel robotsViewModel;
    /**
     * Held as the raw adapter type. setRobots notifies it after swapping robotsViewModel.
     */
    private RecyclerView.Adapter adapter;

    /**
     * Millisecond position that releasePlayer saves and initializePlayer passes to seekTo when it
     * next builds a player. It starts at 0, so the first build plays from the beginning.
     */
    long playbackPosition = 0;

    /**
     * Null whenever no player exists. initializePlayer builds one only while this is null, and
     * releasePlayer sets it back to null after releasing.
     */
    SimpleExoPlayer player;

    boolean pendingRefresh = false;
    boolean isVideoPlaying = false;
    boolean isBatteryShown = false;
    boolean isNavigationOpen = false;

    @BindView(R.id.noRobotsContainer) ConstraintLayout noRobotsContainer;
    @BindView(R.id.welcome_container) ConstraintLayout welcomeLoadingContainer;

    @BindView(R.id.robotsListContainer) LinearLayout robotsListContainer;
    @BindView(R.id.robotsRecyclerView) RecyclerView robotsRecyclerView;
    private RecyclerView.LayoutManager layoutManager;

    @BindView(R.id.idle_container) ConstraintLayout idleContainer;
    @BindView(R.id.profileImage) ImageView profileImage;
    @BindView(R.id.idleBgImage) ImageView idleBgImage;
    @BindView(R.id.profileImageIdle) ImageView profileImageIdle;
    @BindView(R.id.localizedImageIdle) ImageView localizedImageIdle;
    @BindView(R.id.smallLargeImageIdle) ImageView smallLargeImageIdle;
    @BindView(R.id.extraCareImageIdle) ImageView extraCareImageIdle;
    @BindView(R.id.normalDoubleImageIdle) ImageView normalDoubleImageIdle;
    @BindView(R.id.icons_container) LinearLayout iconsContainer;
    @BindView(R.id.icons_container_idle) LinearLayout iconsContainerIdle;

    /**
     * The two add buttons, one in each empty-state panel, lead to the same presenter call.
     */
    @BindView(R.id.noRobotsButton) Button addNewRobotButton;
    @BindView(R.id.noRobotsButtonNoRobot) Button addNewRobotButtonNoRobot;
    /**
     * The battery views come in two sets: one for the idle panel and one suffixed Cleaning for the
     * cleaning panel. The isCleaning flag in setBatteryInfo, toggleBatteryInfo and hideBatteryInfo
     * picks the set.
     */
    @BindView(R.id.batteryImage) ImageButton batteryImage;
    @BindView(R.id.batteryImageCleaning) ImageButton batteryImageCleaning;
    @BindView(R.id.batteryInfoBubble) RelativeLayout batteryInfoBubble;
    @BindView(R.id.batteryInfoBubbleCleaning) RelativeLayout batteryInfoBubbleCleaning;
    @BindView(R.id.batteryPopupBackground) FrameLayout batteryPopupBackground;
    @BindView(R.id.batteryPopupBackgroundCleaning) FrameLayout batteryPopupBackgroundCleaning;

    /**
     * Labels beside the action buttons. The enable and disable methods change each label together
     * with its button, so both show the same state.
     */
    @BindView(R.id.dockText) TextView dockText;
    @BindView(R.id.cleanText) TextView cleanText;
    @BindView(R.id.pauseText) TextView pauseText;
    @BindView(R.id.resumeText) TextView resumeText;
    @BindView(R.id.stopText) TextView stopText;

    @BindView(R.id.cleaningBottomBg) View cleaningBottomBg;
    @BindView(R.id.robotImage) ImageView robotImage;
    @BindView(R.id.robotImageBgImage) ImageView robotImageBgImage;
    @BindView(R.id.robot_image_offline) ImageView robotImageOffline;
    @BindView(R.id.robotStatus) TextView robotStatus;
    @BindView(R.id.robotStatusBusy) TextView robotStatusBusy;
    @BindView(R.id.robotStatusCleaning) TextView robotStatusCleaning;
    @BindView(R.id.robotName) TextView robotName;
    @BindView(R.id.robotNameCleaning) TextView robotNameCleaning;
    @BindView(R.id.robotNameBusy) TextView robotNameBusy;
    @BindView(R.id.error_box) LinearLayout errorBox;
    @BindView(R.id.errorTitle) TextView errorTitle;
    @BindView(R.id.errorSubtitle) TextView errorSubtitle;
    @BindView(R.id.generic_error_container) ConstraintLayout genericErrorContainer;
    @BindView(R.id.generic_error_message) TextView genericErrorMessage;
    @BindView(R.id.notification_box) ViewGroup notificationBox;
    @BindView(R.id.notificationTitle) TextView notificationTitle;
    @BindView(R.id.notificationMessage) TextView notificationMessage;
    @BindView(R.id.busyStateContainer) ConstraintLayout busyStateContainer;
    @BindView(R.id.localizedText) TextView localizedText;
    @BindView(R.id.cleanModeButtonSubtitle) TextView cleanModeButtonSubtitle;
    @BindView(R.id.cleanModeButtonImage) ImageView cleanModeButtonImage;
    @BindView(R.id.cleaningTypeImage) ImageView cleaningTypeImage;
    @BindView(R.id.localizedImage) ImageView localizedImage;
    @BindView(R.id.smallLargeImage) ImageView smallLargeImage;
    @BindView(R.id.extraCareImage) ImageView extraCareImage;
    @BindView(R.id.normalDoubleImage) ImageView normalDoubleImage;
    @BindView(R.id.floor_plan_name) TextView floorPlanName;
    @BindView(R.id.clean_btn) ImageButton cleanBtn;
    @BindView(R.id.cleaningModeBtn) RelativeLayout cleaningModeBtn;
    @BindView(R.id.maps_button) ImageButton mapsButton;
    @BindView(R.id.maps_button_cleaning) ImageButton mapsButtonCleaning;
    @BindView(R.id.stats_button) ImageButton statsButton;
    @BindView(R.id.statsButtonCleaning) ImageButton statsButtonCleaning;
    @BindView(R.id.pause_button) ImageButton pauseButton;
    @BindView(R.id.stop_button) ImageButton stopButton;
    @BindView(R.id.dock_button) ImageButton dockButton;
    /**
     * Sits over the dock button so that taps still arrive while the dock button is disabled;
     * onDockMaskClicked decides what they do.
     */
    @BindView(R.id.dock_button_mask) ImageButton dockButtonMask;
    @BindView(R.id.resume_button) ImageButton resumeButton;
    @BindView(R.id.try_again_button) Button tryAgainButton;
    @BindView(R.id.zonesSelectionButton) ViewGroup zonesSelectionButton;
    @BindView(R.id.cleaning_state_container) ConstraintLayout cleaningStateContainer;
    @BindView(R.id.toolbar) NeatoToolbar toolbar;
    @BindView(R.id.robotListContainer) ScrollView robotListContainer;
    /**
     * Pulse animation started by showCleaningContainer and reset in onResume.
     */
    @BindView(R.id.pulsator) PulsatorLayout pulsator;

    /**
     * initializePlayer gives the player view, click mask, play icon overlay and thumbnail their
     * size and visibility.
     */
    @BindView(R.id.simpleExoPlayerView) PlayerView simpleExoPlayerView;
    @BindView(R.id.video_mask) View videoMask;
    @BindView(R.id.play_icon) ImageView playImage;
    @BindView(R.id.video_thumb) ImageView videoThumb;

    /**
     * Stops a second gated dialog from opening. The no-floor-plan, app-update,
     * duplicate-floor-plan and alert dialogs set it to true when they open, and their button
     * handlers reset it to false five seconds later through setDialogShownDelayed.
     */
    private boolean dialogShowing = false;
    /**
     * Matched in onActivityResult; only results that carry this code reach the reload check.
     */
    int requestCode = 111;

    /**
     * Releases the player on every pause, after saving its position, so its resources are freed
     * while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    /**
     * Resets the pulse animation each time the fragment comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        pulsator.reset();
    }

    /**
     * Detaches the view before super.onDestroy. The null check covers a fragment whose presenter
     * was never set.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }


    /**
     * While the robot list is showing, the back press is consumed: the list starts closing and
     * false is returned. Otherwise it returns true so the host may navigate away.
     */
    @Override
    public boolean canGoBack() {
        if(robotListContainer.getVisibility() == View.VISIBLE){
            toggleRobotList();
            return false;
        }
        return true;
    }

    /**
     * Binding must come first because every line after it touches bound views. The rest sets up
     * the toolbar, the robot list and one click listener per control, each forwarding to a private
     * handler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.robot_fragment, container, false);
        ButterKnife.bind(this, root);

        setToolbarTitle("");

        // INVISIBLE rather than GONE keeps the container in layout, which gives the circular
        // reveal in showRobotList real width and height values.
        robotListContainer.setVisibility(View.INVISIBLE);
        toolbar.setNavigationIcon(R.drawable.hamburgher);
        toolbar.setNavigationContentDescription(R.string.accessibility_dashboard_menu);
        toolbar.setNavigationOnClickListener(v -> onNavigationClicked(v));

        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
        // The listener is installed before the menu is inflated. onMenuItemClicked handles the
        // choose-robot and reload items.
        toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);
        toolbar.inflateMenu(R.menu.robot_menu);

        // Change animations are turned off, so rows whose content changes are rebound in place
        // without a cross-fade.
        robotsRecyclerView.setHasFixedSize(false);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        robotsRecyclerView.setItemAnimator(animator);
        layoutManager = new LinearLayoutManager(getActivity());

        robotsRecyclerView.setLayoutManager(layoutManager);

        // The adapter reads robotsViewModel directly and shows no rows until setRobots supplies a
        // model.
        adapter = new RobotListAdapter();
        robotsRecyclerView.setAdapter(adapter);

        robotsListContainer.setOnClickListener(v -> onRobotsListClicked(v));
        cleanBtn.setOnClickListener(v -> onCleanClicked(v));
        cleaningModeBtn.setOnClickListener(v -> onCleaningModeClicked(v));
        addNewRobotButton.setOnClickListener(v -> onAddRobotClicked(v));
        addNewRobotButtonNoRobot.setOnClickListener(v -> onAddRobotNoRobotClicked(v));
        batteryImage.setOnClickListener(v -> onBatteryClicked(v));
        batteryImageCleaning.setOnClickListener(v -> onBatteryCleaningClicked(v));

        batteryInfoBubbleCleaning.setOnClickListener(v -> onBatteryBubbleCleaningClicked(v));
        batteryInfoBubble.setOnClickListener(v -> onBatteryBubbleClicked(v));

        tryAgainButton.setOnClickListener(v -> onTryAgainClicked(v));
        pauseButton.setOnClickListener(v -> onPauseClicked(v));
        stopButton.setOnClickListener(v -> onStopClicked(v));
        dockButton.setOnClickListener(v -> onDockClicked(v));
        dockButtonMask.setOnClickListener(v -> onDockMaskClicked(v));
        resumeButton.setOnClickListener(v -> onResumeClicked(v));

        errorBox.setOnClickListener(v -> onErrorBoxClicked(v));
        notificationBox.setOnClickListener(v -> onNotificationClicked(v));

        // The notification box starts hidden until the presenter calls showNotification.
        notificationBox.setVisibility(View.GONE);

        mapsButton.setOnClickListener(v -> onMapsClicked(v));
        mapsButtonCleaning.setOnClickListener(v -> onMapsCleaningClicked(v));
        statsButton.setOnClickListener(v -> onStatsClicked(v));
        statsButtonCleaning.setOnClickListener(v -> onStatsCleaningClicked(v));
        zonesSelectionButton.setOnClickListener(v -> onZonesClicked(v));

        // GONE here. hideCleaningState later compares against INVISIBLE, so its first call still
        // runs.
        cleaningStateContainer.setVisibility(View.GONE);

        batteryPopupBackground.setOnClickListener(v -> onBatteryPopupBackgroundClicked(v));
        batteryPopupBackgroundCleaning.setOnClickListener(v -> onBatteryPopupBackgroundCleaningClicked(v));

        return root;
    }

    private void onNavigationClicked(View v) {
        openHomeMenu();
    }

    /**
     * Passes the list's current visibility to chooseRobot. Returns true for every item id,
     * including ids it does not handle.
     */
    private boolean onMenuItemClicked(MenuItem item) {
        if(item.getItemId() == R.id.action_choose_robot) {
            presenter.chooseRobot(robotListContainer.getVisibility() == View.VISIBLE);
        } else if(item.getItemId() == R.id.action_reload_list) {
            presenter.reload();
        }
        return true;
    }

    /**
     * A tap on the list container toggles the list; from a visible list that means closing it.
     */
    private void onRobotsListClicked(View v) {
        toggleRobotList();
    }

    private void onCleanClicked(View v) {
        presenter.startCleaning();
    }

    private void onCleaningModeClicked(View v) {
        presenter.openCleaningModes();
    }

    private void onAddRobotClicked(View v) {
        presenter.addNewRobot();
    }

    private void onAddRobotNoRobotClicked(View v) {
        presenter.addNewRobot();
    }

    /**
     * The idle and cleaning battery icons send different presenter requests, while both bubbles
     * below share batteryInfoClicked.
     */
    private void onBatteryClicked(View v) {
        presenter.requestBatteryInfo();
    }

    private void onBatteryCleaningClicked(View v) {
        presenter.requestBatteryInfoCleaning();
    }

    private void onBatteryBubbleCleaningClicked(View v) {
        presenter.batteryInfoClicked();
    }

    private void onBatteryBubbleClicked(View v) {
        presenter.batteryInfoClicked();
    }

    private void onTryAgainClicked(View v) {
        presenter.reload();
    }

    private void onPauseClicked(View v) {
        presenter.pauseCleaning();
    }

    private void onStopClicked(View v) {
        presenter.stopCleaning();
    }

    private void onDockClicked(View v) {
        presenter.sendToBase();
    }

    /**
     * A disabled button gets no click callbacks, so the mask handles the tap. While dock is
     * disabled it shows an explanation dialog whose OK only dismisses it; while dock is enabled it
     * forwards the tap through callOnClick, which runs onDockClicked.
     */
    private void onDockMaskClicked(View v) {
        if (!dockButton.isEnabled()){
            ((BaseActivity)getActivity()).showDialog(R.string.emptyString,
                    R.string.dock_disabled_explanation, true,
                    (dialog, which) -> onDockDisabledDismissed(dialog, which),
                    null, null, R.string.ok, -1, -1);
        } else {
            dockButton.callOnClick();
        }
    }

    private static void onDockDisabledDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onResumeClicked(View v) {
        presenter.resumeCleaning();
    }

    private void onErrorBoxClicked(View v) {
        presenter.openErrorDetails();
    }

    private void onNotificationClicked(View v) {
        presenter.openNotification();
    }

    /**
     * The idle and cleaning maps buttons lead to the same presenter call, and so do the two stats
     * buttons below.
     */
    private void onMapsClicked(View v) {
        presenter.openMaps();
    }

    private void onMapsCleaningClicked(View v) {
        presenter.openMaps();
    }

    private void onStatsClicked(View v) {
        presenter.openStats();
    }

    private void onStatsCleaningClicked(View v) {
        presenter.openStats();
    }

    private void onZonesClicked(View v) {
        presenter.openZonesSelection();
    }

    /**
     * A tap on the dim backdrop goes through toggleBatteryInfo. With the bubble open, the toggle
     * falls through to hideBatteryInfo, which hides both backdrops.
     */
    private void onBatteryPopupBackgroundClicked(View v) {
        toggleBatteryInfo(false);
    }

    private void onBatteryPopupBackgroundCleaningClicked(View v) {
        toggleBatteryInfo(true);
    }

    /**
     * Does nothing when there is no player. The position is read before release, while the player
     * is still live, and the field is nulled so initializePlayer builds a fresh player next time.
     */
    @Override
    public void releasePlayer()
    {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
    }

    /**
     * Runs only when no player exists, so repeated calls keep the current player. It sizes the
     * video views, picks controller mode or tap-to-play mode from a feature flag, builds the
     * player, prepares the source and seeks to the saved position, leaving playback paused.
     */
    @Override
    public void initializePlayer()
    {
        if (player == null) {
            Context ctx = NeatoApplication.getAppContext();
            // Width is the screen width minus 24 dp on each side, and height is width divided by
            // 1.777…, which equals width times 9 / 16. On a 1080 px screen at 3 px per dp, width =
            // 1080 − 2·72 = 936 and height = 526.5, which the cast truncates to 526.
            int width = DisplayUtils.getScreenWidth(ctx) - DisplayUtils.dpToPx(ctx, 24) * 2;
            double height = width / 1.777777777777777778;
            // The cast assumes the player view sits in a FrameLayout. The same params object then
            // sizes the mask and the thumbnail, so all three get identical width and height.
            FrameLayout.LayoutParams videoLP = (FrameLayout.LayoutParams) simpleExoPlayerView.getLayoutParams();
            videoLP.width = width;
            videoLP.height = (int) height;
            simpleExoPlayerView.setLayoutParams(videoLP);
            if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_getting_started_video_controls)){
                simpleExoPlayerView.setUseController(true);
            } else {
                simpleExoPlayerView.setUseController(false);
            }
            // The player view stays hidden and the thumbnail stays shown until the listener below
            // sees STATE_READY.
            simpleExoPlayerView.setVisibility(View.INVISIBLE);
            videoMask.setLayoutParams(videoLP);
            videoThumb.setLayoutParams(videoLP);
            videoThumb.setVisibility(View.VISIBLE);

            // With the controls flag on, the built-in controller handles playback, so the mask,
            // thumbnail and play icon are removed. With it off, taps on the mask toggle playback
            // through onVideoMaskClicked.
            if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_getting_started_video_controls)){
                videoMask.setVisibility(View.GONE);
                videoThumb.setVisibility(View.GONE);
                playImage.setVisibility(View.GONE);
            } else {
                videoMask.setOnClickListener(v -> onVideoMaskClicked(v));
            }

            // Create a default track selector
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);

            player = new SimpleExoPlayer.Builder(ctx).setTrackSelector(trackSelector).build();

            // Only the state callback acts: on STATE_READY it swaps the thumbnail for the live
            // video. The other overrides are empty.
            player.addListener(new Player.EventListener(){
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    if (playbackState == ExoPlayer.STATE_READY){
                        videoThumb.setVisibility(View.GONE);
                        simpleExoPlayerView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                }

                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                }
            });

            simpleExoPlayerView.setPlayer(player);

            // Playback stays paused after preparation until the user starts it through the mask or
            // the controller.
            player.setPlayWhenReady(false);

            // Prepares a source only when the getting-started video flag is on; otherwise the
            // player is left without media.
            prepareVideoSource();

            if (!FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_getting_started_video_controls)){
                playImage.setVisibility(View.VISIBLE);
            }
            // Restores the position saved by releasePlayer, which is 0 on the first build.
            player.seekTo(playbackPosition);
        }
    }

    /**
     * Flips playWhenReady and then reads it back, so the play icon hides while playing and shows
     * while paused.
     */
    private void onVideoMaskClicked(View v) {
        player.setPlayWhenReady(!player.getPlayWhenReady());
        if (player.getPlayWhenReady()) {
            playImage.setVisibility(View.GONE);
        } else {
            playImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a progressive media source from the URL held in a string resource, with the app name
     * in the user agent, and wraps it in a LoopingMediaSource so the clip repeats without end.
     */
    private void prepareVideoSource() {
        if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_getting_started_video)){
            Context ctx = NeatoApplication.getAppContext();
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                    ctx, Util.getUserAgent(ctx, ctx.getString(R.string.app_name)), bandwidthMeter);
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                    dataSourceFactory, extractorsFactory).createMediaSource(
                    MediaItem.fromUri(Uri.parse(ctx.getString(R.string.getting_started_video_url))));

            LoopingMediaSource loopingSource = new LoopingMediaSource(mediaSource);
            player.prepare(loopingSource);
        }
    }



    /**
     * Requires the host to be HomeActivity. The isAdded check skips the call once the fragment is
     * detached.
     */
    private void openHomeMenu(){
        // dispatch a message to my parent activity
        if(isAdded()) {
            ((HomeActivity)getActivity()).showMenu();
        }
    }

    @Override
    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void showNoRobots() {
        noRobotsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoRobots() {
        noRobotsContainer.setVisibility(View.GONE);
    }

    @Override
    public void showBusyState() {
        busyStateContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBusyState() {
        busyStateContainer.setVisibility(View.GONE);
    }

    /**
     * A null message leaves whatever text the error view already had.
     */
    @Override
    public void showGenericError(String message) {
        genericErrorContainer.setVisibility(View.VISIBLE);
        if (message != null){
            genericErrorMessage.setText(message);
        }
    }

    @Override
    public void hideGenericError() {
        genericErrorContainer.setVisibility(View.GONE);
    }

    @Override
    public void showWelcomeLoading() {
        welcomeLoadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the welcome panel's space in the layout, unlike the GONE used by most other
     * hide methods.
     */
    @Override
    public void hideWelcomeLoading() {
        welcomeLoadingContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Acts only when the panel is not already visible, so the work in showCleaningContainer runs
     * once per transition and repeated calls while visible do nothing.
     */
    @Override
    public void showCleaningState() {
        if (cleaningStateContainer.getVisibility() != View.VISIBLE){
            showCleaningContainer();
            cleaningStateContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares against INVISIBLE, so a panel that is GONE, as it is after onCreateView, still runs
     * the hide and ends up INVISIBLE.
     */
    @Override
    public void hideCleaningState() {
        if (cleaningStateContainer.getVisibility() != View.INVISIBLE){
            hideCleaningContainer();
        }
    }

    /**
     * Same transition guard as showCleaningState, applied to the idle panel.
     */
    @Override
    public void showIdleState() {
        if (idleContainer.getVisibility() != View.VISIBLE){
            showIdleContainer();
            idleContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideIdleState() {
        if (idleContainer.getVisibility() != View.INVISIBLE){
            hideIdleContainer();
        }
    }

    @Override
    public void showChooseRobotIcon() {
        toolbar.showActionIcon(R.id.action_choose_robot);
    }

    @Override
    public void hideChooseRobotIcon() {
        toolbar.hideActionIcon(R.id.action_choose_robot);
    }

    @Override
    public void showReloadIcon() {
        toolbar.showActionIcon(R.id.action_reload_list);
    }

    /**
     * Keeps the reload icon while the robot list is open and hides it only when the list is not
     * visible.
     */
    @Override
    public void hideReloadIcon() {
        if (robotListContainer.getVisibility() != View.VISIBLE) {
            toolbar.hideActionIcon(R.id.action_reload_list);
        }
    }

    /**
     * Shows the badge by swapping the whole navigation icon; hideMenuBadge swaps the plain icon
     * back.
     */
    @Override
    public void showMenuBadge() {
        toolbar.setNavigationIcon(R.drawable.hamburgher_badge);
    }

    @Override
    public void hideMenuBadge() {
        toolbar.setNavigationIcon(R.drawable.hamburgher);
    }

    /**
     * The subtitle row gets the text and is shown only when StringUtils.isEmpty reports the
     * subtitle non-empty. Otherwise the row is removed from the layout.
     */
    @Override
    public void showErrorBox(String title, String subtitle) {
        errorTitle.setText(title);
        if (!StringUtils.isEmpty(subtitle)){
            errorSubtitle.setText(subtitle);
            errorSubtitle.setVisibility(View.VISIBLE);
        } else {
            errorSubtitle.setVisibility(View.GONE);
        }
        errorBox.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideErrorBox() {
        errorBox.setVisibility(View.GONE);
    }

    @Override
    public void setCleaningStatusColor(int color) {
        robotStatusCleaning.setTextColor(color);
    }

    @Override
    public void showNotification() {
        notificationBox.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNotification() {
        notificationBox.setVisibility(View.GONE);
    }

    @Override
    public void setNotificationTitle(String title) {
        notificationTitle.setText(title);
    }

    @Override
    public void setNotificationMessage(String message) {
        notificationMessage.setText(message);
    }

    @Override
    public void hideProfileIcon() {
        profileImage.setVisibility(View.GONE);
    }

    @Override
    public void showProfileIcon() {
        profileImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLocalized() {
        localizedImage.setVisibility(View.GONE);
        localizedText.setVisibility(View.GONE);
    }

    @Override
    public void showLocalized() {
        localizedImage.setVisibility(View.VISIBLE);
        localizedText.setVisibility(View.VISIBLE);
    }

    /**
     * Text and colour are set together, so each call fully restyles the localized label.
     */
    @Override
    public void setLocalizedText(String message, int color) {
        localizedText.setText(message);
        localizedText.setTextColor(color);
    }

    @Override
    public void setLocalizedIcon(int iconId) {
        localizedImage.setImageResource(iconId);
    }

    @Override
    public void hideSmallLargeIcon() {
        smallLargeImage.setVisibility(View.GONE);
    }

    @Override
    public void showSmallLargeIcon() {
        smallLargeImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void showExtraCareIcon() {
        extraCareImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideExtraCareIcon() {
        extraCareImage.setVisibility(View.GONE);
    }

    @Override
    public void hideCleaningIcons() {
        iconsContainer.setVisibility(View.GONE);
    }

    @Override
    public void showCleaningIcons() {
        iconsContainer.setVisibility(View.VISIBLE);
    }


    @Override
    public void setProfileIcon(int iconId) {
        profileImage.setImageResource(iconId);
    }

    @Override
    public void setCleaningTypeIcon(int iconId) {
        cleaningTypeImage.setImageResource(iconId);
    }

    @Override
    public void setSmallLargeIcon(int iconId) {
        smallLargeImage.setImageResource(iconId);
    }

    @Override
    public void hideNormalDoubleIcon() {
        normalDoubleImage.setVisibility(View.GONE);
    }

    @Override
    public void showNormalDoubleIcon() {
        normalDoubleImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void setNormalDoubleIcon(int iconId) {
        normalDoubleImage.setImageResource(iconId);
    }

    /**
     * Every idle icon method from here through setIdleNormalDoubleIcon is gated by the dashboard
     * cleaning icons flag. With the flag off, each call does nothing and the idle icons keep their
     * layout state.
     */
    @Override
    public void hideIdleCleaningIcons() {
        if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_dashboard_cleaning_icons)) {
            iconsContainerIdle.setVisibility(View.GONE);
        }
    }

    @Override
    public void showIdleCleaningIcons() {
        if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_dashboard_cleaning_icons)) {
            iconsContainerIdle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideIdleProfileIcon() {
        if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_dashboard_cleaning_icons)) {
            profileImageIdle.setVisibility(View.GONE);
        }
    }

    @Override
    public void showIdleProfileIcon() {
        if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_dashboard_cleaning_icons)) {
            profileImageIdle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideIdleLocalizedIcon() {
        if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_dashboard_cleaning_icons)) {
            localizedImageIdle.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideIdleSmallLargeIcon() {
        if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_dashboard_cleaning_icons)) {
            smallLargeImageIdle.setVisibility(View.GONE);
        }
    }

    @Override
    public void showIdleSmallLargeIcon() {
        if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_dashboard_cleaning_icons)) {
            smallLargeImageIdle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showIdleExtraCareIcon() {
        if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_dashboard_cleaning_icons)) {
            extraCareImageIdle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideIdleExtraCareIcon() {
        if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_dashboard_cleaning_icons)) {
            extraCareImageIdle.setVisibility(View.GONE);
        }
    }


    @Override
    public void setIdleProfileIcon(int iconId) {
        if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_dashboard_cleaning_icons)) {
            profileImageIdle.setImageResource(iconId);
        }
    }

    @Override
    public void hideIdleNormalDoubleIcon() {
        if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_dashboard_cleaning_icons)) {
            normalDoubleImageIdle.setVisibility(View.GONE);
        }
    }

    @Override
    public void showIdleNormalDoubleIcon() {
        if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_dashboard_cleaning_icons)) {
            normalDoubleImageIdle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setIdleNormalDoubleIcon(int iconId) {
        if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_dashboard_cleaning_icons)) {
            normalDoubleImageIdle.setImageResource(iconId);
        }
    }

    /**
     * Fills the bubble that isCleaning selects and hides its progress wheel, which
     * toggleBatteryInfo showed while waiting. A field passed as null is not made visible, so it
     * stays hidden if the toggle hid it, and its text is still set to null, clearing it. Only the
     * level text takes textColor.
     */
    @Override
    public void setBatteryInfo(boolean isCleaning, String batteryLevel, String timeToEmpty, String status, int textColor) {
        RelativeLayout parentLayout = batteryInfoBubble;
        if (isCleaning){
            parentLayout = batteryInfoBubbleCleaning;
        }

        TextView batteryLevelTextView = (TextView) parentLayout.findViewById(R.id.batteryLevel);
        TextView timeToEmptyTextView = (TextView) parentLayout.findViewById(R.id.timeToEmpty);
        TextView statusTextView = (TextView) parentLayout.findViewById(R.id.timeToEmptyLabel);
        ProgressBar progressBar = ((ProgressBar) parentLayout.findViewById(R.id.batteryProgressWheel));
        progressBar.setVisibility(View.GONE);

        if (batteryLevel != null){
            batteryLevelTextView.setVisibility(View.VISIBLE);
        }

        if (timeToEmpty != null){
            timeToEmptyTextView.setVisibility(View.VISIBLE);
        }

        if (status != null){
            statusTextView.setVisibility(View.VISIBLE);
        }

        batteryLevelTextView.setText(batteryLevel);
        timeToEmptyTextView.setText(timeToEmpty);
        statusTextView.setText(status);
        batteryLevelTextView.setTextColor(textColor);
    }

    /**
     * Shows the chosen panel's backdrop first in every case. Then it opens the bubble in a loading
     * state if the bubble is hidden, or closes it through hideBatteryInfo if it is open.
     */
    @Override
    public void toggleBatteryInfo(boolean isCleaning) {
        RelativeLayout parentLayout = batteryInfoBubble;
        ImageButton batteryImageButton = batteryImage;
        if (isCleaning){
            parentLayout = batteryInfoBubbleCleaning;
            batteryImageButton = batteryImageCleaning;
            batteryPopupBackgroundCleaning.setVisibility(View.VISIBLE);
        } else {
            batteryPopupBackground.setVisibility(View.VISIBLE);
        }

        // Opening shows only the progress wheel; setBatteryInfo later reveals the text fields that
        // have data.
        if (parentLayout.getVisibility() != View.VISIBLE) {
            TextView batteryLevelTextView = (TextView) parentLayout.findViewById(R.id.batteryLevel);
            TextView timeToEmptyTextView = (TextView) parentLayout.findViewById(R.id.timeToEmpty);
            TextView statusTextView = (TextView) parentLayout.findViewById(R.id.timeToEmptyLabel);
            ProgressBar progressBar = ((ProgressBar) parentLayout.findViewById(R.id.batteryProgressWheel));

            parentLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            batteryLevelTextView.setVisibility(View.GONE);
            timeToEmptyTextView.setVisibility(View.GONE);
            statusTextView.setVisibility(View.GONE);

            // Places the bubble relative to the battery icon. diff is the icon's window y minus
            // the window y of the bubble's parent, and topMargin = diff − 80% of the bubble's
            // measured height + 10 dp. With the icon at 600, the parent at 100, a height of 200
            // and 3 px per dp: 500 − 160 + 30 = 370.
            int[] pos = new int[2];
            ((ConstraintLayout) parentLayout.getParent()).getLocationInWindow(pos);

            int[] posBatImage = new int[2];
            batteryImageButton.getLocationInWindow(posBatImage);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) parentLayout.getLayoutParams();
            int diff = posBatImage[1] - pos[1];
            layoutParams.topMargin = diff -
                    (int) ((parentLayout.getMeasuredHeight()) *0.8) + DisplayUtils.dpToPx(getContext(), 10);
            parentLayout.setLayoutParams(layoutParams);

            // From API 21 the bubble grows as a 250 ms circle from its centre, with the radius
            // going from 0 to half its measured width. Older versions just show it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Animator mAnimator = ViewAnimationUtils.createCircularReveal(parentLayout,
                        (int) (parentLayout.getWidth() / 2.0f),
                        (int) (parentLayout.getHeight() / 2.0f),
                        0, parentLayout.getMeasuredWidth() / 2.0f);
                mAnimator.setInterpolator(new AccelerateInterpolator());
                mAnimator.setDuration(250);
                mAnimator.start();
            }
            parentLayout.setVisibility(View.VISIBLE);

            // Clickable only while open, so taps on the bubble reach batteryInfoClicked;
            // hideBatteryInfo turns this off.
            parentLayout.setClickable(true);
        } else {
            hideBatteryInfo(isCleaning);
        }
    }

    /**
     * Shrinks the bubble with the reverse circle and makes it INVISIBLE when the animation ends;
     * if creating or starting the animator throws, the bubble is hidden at once instead.
     * Clickability and both backdrops are cleared right away, whichever panel was asked for.
     */
    @Override
    public void hideBatteryInfo(boolean isCleaning) {
        RelativeLayout parentLayout = batteryInfoBubble;
        if (isCleaning){
            parentLayout = batteryInfoBubbleCleaning;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                Animator mAnimator = ViewAnimationUtils.createCircularReveal(parentLayout,
                        (int) (parentLayout.getWidth() / 2.0f),
                        (int) (parentLayout.getHeight() / 2.0f),
                        parentLayout.getMeasuredWidth() / 2.0f, 0);
                mAnimator.setInterpolator(new AccelerateInterpolator());
                mAnimator.setDuration(250);
                final View bubble = parentLayout;
                mAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        bubble.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                mAnimator.start();
            } catch (Exception e) {
                parentLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            parentLayout.setVisibility(View.INVISIBLE);
        }
        parentLayout.setClickable(false);
        batteryPopupBackground.setVisibility(View.INVISIBLE);
        batteryPopupBackgroundCleaning.setVisibility(View.INVISIBLE);
    }

    public void hideIdleContainer() {
        idleContainer.setVisibility(View.INVISIBLE);
    }

    public void showIdleContainer() {
        idleContainer.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE, like hideIdleContainer, so the panel keeps its place in the layout.
     */
    public void hideCleaningContainer() {
        cleaningStateContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Calls start on the pulse view only when isStarted reports false, so repeated shows leave a
     * running pulse alone.
     */
    public void showCleaningContainer() {
        cleaningStateContainer.setVisibility(View.VISIBLE);
        if (!pulsator.isStarted()) {
            pulsator.start();
        }
    }

    @Override
    public void setPulsatorShape(int shape) {
        pulsator.setShape(shape);
    }

    @Override
    public void setPulsatorAlignment(int state) {
        pulsator.setAlignment(state);
    }

    /**
     * Not gated by dialogShowing and never sets it. The cancel button only dismisses, while the
     * clean-anyway button calls presenter.cleanAnyway without a dismiss here.
     */
    @Override
    public void showNotOnBaseDialog() {
        // Each dialog method returns early unless isAdded() is true.
        if(!isAdded()) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null){
            final String title = activity.getString(R.string.robot_not_on_charge_base_title);
            final String message = activity.getString(R.string.robot_not_on_charge_base_message);
            ((BaseActivity)activity).showDialog(title, message, true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.cleanAnyway();
                        }
                    }, R.string.cancel, -1, R.string.clean_anyway_without_nogo_lines);
        }
    }

    /**
     * One drawable goes to the main, background and offline robot images, so the three match.
     */
    @Override
    public void setRobotImage(int iconId) {
        robotImage.setImageResource(iconId);
        robotImageBgImage.setImageResource(iconId);
        robotImageOffline.setImageResource(iconId);
    }

    /**
     * Shows the idle background and the robot's background copy together; hideIdleBackground hides
     * the same pair.
     */
    @Override
    public void showIdleBackground(int iconId) {
        idleBgImage.setVisibility(View.VISIBLE);
        robotImageBgImage.setVisibility(View.VISIBLE);
        idleBgImage.setImageResource(iconId);
    }

    @Override
    public void hideIdleBackground() {
        idleBgImage.setVisibility(View.INVISIBLE);
        robotImageBgImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showOfflineImage() {
        robotImageOffline.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideOfflineImage() {
        robotImageOffline.setVisibility(View.GONE);
    }

    /**
     * Gated by dialogShowing. While another gated dialog is up, or within five seconds of one of
     * its buttons being pressed, this call is dropped rather than queued.
     */
    @Override
    public void showNoFloorPlanDialog() {
        if(!isAdded()) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null){
            if(dialogShowing)
                return;
            dialogShowing = true;

            final String title = activity.getString(R.string.no_floor_plan_found);
            final String message = activity.getString(R.string.no_floor_plan_found_message);

            ((BaseActivity)activity).showDialog(title, message, false,
                    (dialog, which) -> onFloorPlanNotFoundOk(dialog, which), null, null,
                    R.string.ok, -1, -1);
        }
    }

    /**
     * Dismisses the dialog, then setDialogShownDelayed notifies the presenter and starts the
     * five-second timer before dialogShowing resets.
     */
    private void onFloorPlanNotFoundOk(DialogInterface dialog, int which) {
        dialog.dismiss();
        setDialogShownDelayed(false);
    }

    /**
     * Same gate as showNoFloorPlanDialog, with an update button and a not-now button.
     */
    @Override
    public void showAppUpdateDialog() {
        if(!isAdded()) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null){
            if(dialogShowing)
                return;
            dialogShowing = true;

            final String title = activity.getString(R.string.app_update_available_title);
            final String message = activity.getString(R.string.app_update_available_message);

            ((BaseActivity)activity).showDialog(title, message, false,
                    (dialog, which) -> onUpdateConfirmed(dialog, which),
                    (dialog, which) -> onUpdateDismissed(dialog, which),
                    null,
                    R.string.update, R.string.not_now, -1);
        }
    }

    /**
     * Dismisses and schedules the gate reset before calling updateApp.
     */
    private void onUpdateConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        setDialogShownDelayed(false);
        presenter.updateApp();
    }

    private void onUpdateDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
        setDialogShownDelayed(false);
    }

    @Override
    public void showZonesButton() {
        zonesSelectionButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideZonesButton() {
        zonesSelectionButton.setVisibility(View.GONE);
    }

    /**
     * Looks up the label inside the zones button on every call instead of binding it.
     */
    @Override
    public void setZonesText(String title) {
        TextView zonesSelectionText = (TextView) zonesSelectionButton.findViewById(R.id.zonesSelectionText);
        zonesSelectionText.setText(title);
    }

    @Override
    public void setZonesIcon(int iconId) {
        ImageView zonesSelectionImage = (ImageView) zonesSelectionButton.findViewById(R.id.zonesSelectionImage);
        zonesSelectionImage.setImageResource(iconId);
    }

    /**
     * Not gated by dialogShowing and never sets it.
     */
    @Override
    public void showMaintenanceDialog() {
        if(!isAdded()) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null){
            final String title = activity.getString(R.string.maintenance_remainder_title);
            final String message = activity.getString(R.string.maintenance_remainder_message);

            ((BaseActivity)activity).showDialog(title, message, false,
                    (dialog, which) -> onMaintenanceLearnHow(dialog, which),
                    (dialog, which) -> onMaintenanceClosed(dialog, which),
                    null,
                    R.string.learn_how, R.string.close, -1);
        }
    }

    /**
     * Learn-how dismisses and opens the help; the close handler below only dismisses. Neither
     * changes dialogShowing.
     */
    private void onMaintenanceLearnHow(DialogInterface dialog, int which) {
        dialog.dismiss();
        presenter.openMaintenanceHelp();
    }

    private static void onMaintenanceClosed(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Gated like the other floor-plan dialog. Both the cancel-cleaning button and the clean-anyway
     * button schedule the gate reset.
     */
    @Override
    public void showDuplicateFloorPlanDialog() {
        if(!isAdded()) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null){
            if(dialogShowing)
                return;
            dialogShowing = true;

            final String title = activity.getString(R.string.duplicate_floor_plan_found);
            final String message = activity.getString(R.string.nav_floorplan_localization_fail_similar_maps);

            ((BaseActivity)activity).showDialog(title, message, false,
                    (dialog, which) -> onDuplicateFloorPlanOk(dialog, which), null,
                    (dialog, which) -> onDuplicateFloorPlanCleanAnyway(dialog, which),
                    R.string.cancel_cleaning, -1, R.string.clean_anyway_without_nogo_lines);
        }
    }

    private void onDuplicateFloorPlanOk(DialogInterface dialog, int which) {
        dialog.dismiss();
        setDialogShownDelayed(false);
    }

    /**
     * Schedules the gate reset, then asks the presenter to clean anyway.
     */
    private void onDuplicateFloorPlanCleanAnyway(DialogInterface dialog, int which) {
        setDialogShownDelayed(false);
        presenter.cleanAnyway();
    }

    @Override
    public void showFloorPlanName() {
        floorPlanName.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFloorPlanName() {
        floorPlanName.setVisibility(View.GONE);
    }

    @Override
    public void setFloorPlanName(String mapName) {
        floorPlanName.setText(mapName);
    }

    /**
     * Also writes the busy status, so the busy panel shows different text only if setBusyStatus is
     * called afterwards.
     */
    @Override
    public void setRobotStatus(String name) {
        robotStatus.setText(name);
        robotStatusBusy.setText(name);
    }

    @Override
    public void setCleaningStatus(String name) {
        robotStatusCleaning.setText(name);
    }

    @Override
    public void setBusyStatus(String name) {
        robotStatusBusy.setText(name);
    }

    @Override
    public void setStatusSubtitle(String name) {
    }

    /**
     * The same battery drawable goes to both the idle icon and the cleaning icon.
     */
    @Override
    public void setBatteryIcon(int resource) {
        batteryImage.setImageResource(resource);
        batteryImageCleaning.setImageResource(resource);
    }

    @Override
    public void showBatteryIcon() {
        batteryImage.setVisibility(View.VISIBLE);
    }

    /**
     * Also closes the idle bubble, and through hideBatteryInfo hides both backdrops.
     */
    @Override
    public void hideBatteryIcon() {
        batteryImage.setVisibility(View.GONE);
        hideBatteryInfo(false);
    }

    /**
     * Disables the label together with the button, so the caption shows the disabled state too.
     */
    @Override
    public void disableCleanButton() {
        cleanBtn.setEnabled(false);
        cleanText.setEnabled(false);
    }

    @Override
    public void enableCleanButton() {
        cleanBtn.setEnabled(true);
        cleanText.setEnabled(true);
    }

    @Override
    public void disableCleaningModeButton() {
        cleaningModeBtn.setEnabled(false);
        cleanModeButtonSubtitle.setEnabled(false);
    }

    @Override
    public void enableCleaningModeButton() {
        cleaningModeBtn.setEnabled(true);
        cleanModeButtonSubtitle.setEnabled(true);
    }

    @Override
    public void setCleaningModeIcon(int resource) {
        cleanModeButtonImage.setImageResource(resource);
    }

    /**
     * INVISIBLE keeps the buttons' space in the layout, so neighbouring controls do not shift.
     */
    @Override
    public void hideMapsButton() {
        mapsButton.setVisibility(View.INVISIBLE);
        mapsButtonCleaning.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showMapsButton() {
        mapsButton.setVisibility(View.VISIBLE);
        mapsButtonCleaning.setVisibility(View.VISIBLE);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void hideStatsButton() {
        statsButton.setVisibility(View.INVISIBLE);
        statsButtonCleaning.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showStatsButton() {
        statsButton.setVisibility(View.VISIBLE);
        statsButtonCleaning.setVisibility(View.VISIBLE);
    }

    @Override
    public void enablePauseButton() {
        pauseButton.setEnabled(true);
        pauseText.setEnabled(true);
    }

    @Override
    public void disablePauseButton() {
        pauseButton.setEnabled(false);
        pauseText.setEnabled(false);
    }

    @Override
    public void enableResumeButton() {
        resumeButton.setEnabled(true);
        resumeText.setEnabled(true);
    }

    @Override
    public void disableResumeButton() {
        resumeButton.setEnabled(false);
        resumeText.setEnabled(false);
    }

    @Override
    public void enableStopButton() {
        stopButton.setEnabled(true);
        stopText.setEnabled(true);
    }

    @Override
    public void disableStopButton() {
        stopButton.setEnabled(false);
        stopText.setEnabled(false);
    }

    @Override
    public void enableDockButton() {
        dockButton.setEnabled(true);
        dockText.setEnabled(true);
    }

    @Override
    public void disableDockButton() {
        dockButton.setEnabled(false);
        dockText.setEnabled(false);
    }

    /**
     * Keeps the slot with INVISIBLE and also turns clickability off; showPauseButton turns both
     * back on.
     */
    @Override
    public void hidePauseButton() {
        pauseButton.setVisibility(View.INVISIBLE);
        pauseText.setVisibility(View.INVISIBLE);
        pauseButton.setClickable(false);
    }

    @Override
    public void hideResumeButton() {
        resumeButton.setVisibility(View.INVISIBLE);
        resumeText.setVisibility(View.INVISIBLE);
        resumeButton.setClickable(false);
    }

    @Override
    public void showPauseButton() {
        pauseButton.setVisibility(View.VISIBLE);
        pauseText.setVisibility(View.VISIBLE);
        pauseButton.setClickable(true);
    }

    @Override
    public void showResumeButton() {
        resumeButton.setVisibility(View.VISIBLE);
        resumeText.setVisibility(View.VISIBLE);
        resumeButton.setClickable(true);
    }

    /**
     * Shows the host's progress and blocks input. hideLoading undoes both, while
     * hideLoadingIndicator only hides the progress and leaves input as it was.
     */
    @Override
    public void showLoading() {
        if(isAdded()) {
            ((BaseActivity) getActivity()).showProgress();
            ((BaseActivity) getActivity()).disableInput();
        }
    }

    @Override
    public void hideLoading() {
        if(isAdded()) {
            ((BaseActivity) getActivity()).hideProgress();
            ((BaseActivity) getActivity()).enableInput();
        }
    }

    @Override
    public void hideLoadingIndicator() {
        if(isAdded()) {
            ((BaseActivity) getActivity()).hideProgress();
        }
    }

    @Override
    public void showMessage(String message) {
        if(isAdded()) {
            ((BaseActivity) getActivity()).showMessage(message);
        }
    }

    /**
     * Public entry point that forwards a chosen robot straight to the presenter.
     */
    public void selectRobot(final Robot robot){
        presenter.changeRobot(robot);
    }

    /**
     * When both the old and the new robot lists exist, DiffUtil compares them through
     * RobotsDiffCallback. Otherwise the model is swapped and the whole list is refreshed, which
     * covers the first load and null models.
     */
    @Override
    public void setRobots(RobotsViewModel vm) {
        if (vm != null && vm.getRobots() != null &&
                robotsViewModel != null && robotsViewModel.getRobots() != null) {
            DiffUtil.DiffResult result =
                    DiffUtil.calculateDiff(new RobotsDiffCallback(
                            robotsViewModel.getRobots(), vm.getRobots()));
            // The field is replaced before dispatch, so the adapter already reads the new list
            // when it is notified.
            robotsViewModel = vm;
            // Every diff callback ends in notifyDataSetChanged. For an old list of 2 robots and a
            // new list of 3 with one inserted, a single onInserted call refreshes everything; an
            // identical list dispatches nothing and refreshes nothing.
            result.dispatchUpdatesTo(new ListUpdateCallback() {
                @Override
                public void onInserted(int position, int count) {
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onRemoved(int position, int count) {
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onMoved(int fromPosition, int toPosition) {
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onChanged(int position, int count, Object payload) {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            robotsViewModel = vm;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Decides by current visibility. During the 500 ms close animation the list still counts as
     * visible.
     */
    @Override
    public void toggleRobotList() {
        if (robotListContainer.getVisibility() == View.VISIBLE){
            hideRobotList();
        }
        else {
            showRobotList();
        }
    }

    /**
     * The reveal centre sits at 90% of the width and 30% of the height above the top edge, and the
     * radius grows from 0 to 2.5 times that centre's distance from the top-left corner. For a 1000
     * × 2000 px list: x = 900, y = −600, hypot ≈ 1081.7, end radius ≈ 2704. robotListOpened is
     * reported as soon as the animation starts.
     */
    private void showRobotList() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            int x = (int) (robotListContainer.getWidth() * 0.9f);
            int y = -(int) (robotListContainer.getHeight() * 0.3f);
            float hypo = (float) Math.hypot(x, y);
            Animator animator =
                    ViewAnimationUtils.createCircularReveal(robotListContainer, x, y,
                            0, hypo * 2.5f);
            animator.setDuration(500);
            // Made visible before start so the reveal draws the growing circle.
            robotListContainer.setVisibility(View.VISIBLE);
            animator.start();
        } else {
            robotListContainer.setVisibility(View.VISIBLE);
        }
        presenter.robotListOpened();
    }

    /**
     * Reverse reveal from the same centre. The container turns INVISIBLE and robotListClosed fires
     * only when the 500 ms animation ends, or at once below API 21.
     */
    private void hideRobotList() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            int x = (int) (robotListContainer.getWidth() * 0.9f);
            int y = -(int) (robotListContainer.getHeight() * 0.3f);

            float hypo = (float) Math.hypot(x, y);

            Animator animator =
                    ViewAnimationUtils.createCircularReveal(robotListContainer, x, y,
                            hypo * 2.5f, 0);

            animator.setDuration(500);

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    robotListContainer.setVisibility(View.INVISIBLE);
                    presenter.robotListClosed();
                }
            });

            animator.start();
        } else {
            robotListContainer.setVisibility(View.INVISIBLE);
            presenter.robotListClosed();
        }
    }

    /**
     * Hides without animation and without calling robotListClosed.
     */
    @Override
    public void hideRobotListImmediately() {
        if (robotListContainer.getVisibility() == View.VISIBLE){
            robotListContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With the contextual-name flag on, both greeting templates get the name in place of
     * {robot_name}, styled HeadingBold. The busy label gets the plain name in both branches.
     */
    @Override
    public void setRobotName(String name) {
        if (FeatureFlags.isEnabled(NeatoApplication.getAppContext(), R.bool.feature_contextual_robot_name)) {
            String text = NeatoApplication.getAppContext().getString(R.string.hello_im_your_robot);
            String textToFind =
                    text.replace("{robot_name}", "{" + name + "}");
            String textToInsert =
                    text.replace("{robot_name}", name);
            int pos = textToFind.indexOf("{" + name + "}");

            SpannableString spanRange =
                    new SpannableString(textToInsert);
            spanRange.setSpan(new TextAppearanceSpan(
                            getContext(),
                            R.style.HeadingBold),
                    pos, pos + name.length(),
                    Spanned.SPAN_COMPOSING);
            robotName.setText(spanRange, TextView.BufferType.SPANNABLE);

            // The same placement steps, applied to the cleaning panel's template.
            String text2 = NeatoApplication.getAppContext().getString(R.string.your_robot_im);
            String textToFind2 =
                    text2.replace("{robot_name}", "{" + name + "}");
            String textToInsert2 =
                    text2.replace("{robot_name}", name);
            int pos2 = textToFind2.indexOf("{" + name + "}");

            SpannableString spanRange2 =
                    new SpannableString(textToInsert2);
            spanRange2.setSpan(new TextAppearanceSpan(
                            getContext(),
                            R.style.HeadingBold),
                    pos2, pos2 + name.length(),
                    Spanned.SPAN_COMPOSING);
            robotNameCleaning.setText(spanRange2, TextView.BufferType.SPANNABLE);

            robotNameBusy.setText(name);
        } else {
            robotName.setText(name);
            robotNameCleaning.setText(name);
            robotNameBusy.setText(name);
        }
    }

    @Override
    protected PresenterFactory<DashboardPresenterImpl> createPresenterFactory() {
        return new DashboardPresenterFactory();
    }

    /**
     * Attaches a RobotFragmentView built from the host and this fragment, not the fragment itself.
     * The cast requires the host to be HomeActivity.
     */
    @Override
    protected void setPresenter(DashboardPresenterImpl activityPresenter) {
        this.presenter = activityPresenter;
        this.presenter.attachView(new RobotFragmentView((HomeActivity) getActivity(), this));
    }

    /**
     * Fills {robot_model} from ModelUtils.getModelName, and each of the three buttons dismisses
     * and reports the choice to the presenter. Not gated by dialogShowing.
     */
    @Override
    public void showRateDialog(final String modelName) {

        if(!isAdded()) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null){
            final String title = activity.getString(R.string.enjoy_using_your_robot)
                    .replace("{robot_model}",ModelUtils.getModelName(modelName));
            final String message = activity.getString(R.string.let_us_know);

            ((BaseActivity)activity).showDialog(title, message, true,
                    (dialog, which) -> onSureClicked(dialog, which),
                    (dialog, which) -> onLaterClicked(dialog, which),
                    (dialog, which) -> onDismissClicked(dialog, which),
                    R.string.sure, R.string.later, R.string.dismiss);
        }
    }

    private void onSureClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        presenter.rateApp();
    }

    private void onLaterClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        presenter.remindRateLater();
    }

    private void onDismissClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        presenter.dismissRate();
    }

    /**
     * Notifies the presenter at once, then sets dialogShowing after 5000 ms. If a gated dialog's
     * button is pressed at t = 0, a request at t = 3 s is dropped and one at t = 6 s is shown. The
     * no-argument Handler binds to the calling thread's looper, which is the main thread during a
     * dialog click.
     */
    private void setDialogShownDelayed(final boolean isDialogShowing){
        presenter.dialogClosed();
        new Handler().postDelayed(() -> {
            setDialogShowing(isDialogShowing);
        }, 5000);
    }

    private void setDialogShowing(boolean isShowing){
        dialogShowing = isShowing;
    }

    /**
     * Gated by isAdded, a non-null activity and dialogShowing. A details button is added only when
     * hasDetails is true; otherwise its listener stays null and its text -1, as the other dialogs
     * pass for buttons they do not use.
     */
    @Override
    public void showAlertDialog(final String title, final String message, final boolean hasDetails){
        FragmentActivity activity = getActivity();
        if(isAdded() && (activity != null) && !dialogShowing) {
            dialogShowing = true;

            DialogInterface.OnClickListener detailsListener = null;
            int detailsButtonText = -1;

            if (hasDetails) {
                detailsListener = (dialog, which) -> onShowDetailsClicked(dialog, which);
                detailsButtonText = R.string.show_details;
            }

            ((BaseActivity) activity).showDialog(title, message, false,
                    (dialog, which) -> onDialogDismissed(dialog, which), null,
                    detailsListener, R.string.ok, -1, detailsButtonText);
        }
    }

    /**
     * Dismisses, asks the presenter for the error details, then starts the gate timer.
     */
    private void onShowDetailsClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        presenter.showErrorDetails();
        setDialogShownDelayed(false);
    }

    private void onDialogDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
        setDialogShownDelayed(false);
    }

    /**
     * Acts only on RESULT_OK with the fragment's own request code. Parceler unwraps the robot from
     * the "ROBOT" extra, and the list reloads only when a robot came back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == android.app.Activity.RESULT_OK && requestCode == this.requestCode) {
            // Make sure the request was successful
            Robot addedRobot =
                    Parcels.unwrap(data.getParcelableExtra("ROBOT"));

            if (addedRobot != null) {
                presenter.reload();
            }
        }
    }

    @Override
    public boolean hasOwnToolbar() {
        return true;
    }

    @Override
    protected String getFragmentTag() {
        return "RobotFragment";
    }

    /**
     * An inner rather than static class, so it reads the fragment's robotsViewModel and presenter
     * directly.
     */
    public class RobotListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.robot_list_item, parent, false);
            return new RobotViewHolder((ConstraintLayout) view);
        }

        /**
         * Selection and the find-me offset are set in both branches because recycled holders keep
         * their last state. A translation of 10000 px moves the find-me button that far along x,
         * and 0 leaves it in place.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            RobotItemViewModel vm = robotsViewModel.getRobots().get(i);
            RobotFragment.RobotListAdapter.RobotViewHolder holder = (RobotFragment.RobotListAdapter.RobotViewHolder) viewHolder;
            holder.name.setText(vm.getName());
            holder.status.setText(vm.getStatus());
            holder.robotImageView.setImageResource(vm.getImageResource());
            if (vm.isSelected()) {
                holder.container.setSelected(true);
            } else {
                holder.container.setSelected(false);
            }
            if (vm.isFindMeEnabled()) {
                holder.findMeButton.setTranslationX(0);
            } else {
                holder.findMeButton.setTranslationX(10000);
            }
        }

        /**
         * Zero while no model or no list has been set.
         */
        @Override
        public int getItemCount() {
            if (robotsViewModel != null && robotsViewModel.getRobots() != null) {
                return robotsViewModel.getRobots().size();
            }
            return 0;
        }


        /**
         * Every row uses one view type.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * One listener serves the row, the find-me button and the settings button; onClick tells
         * them apart by view id.
         */
        public class RobotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView name;
            public TextView status;
            public ImageView robotImageView;
            public ImageView settingsButton;
            public ImageButton findMeButton;
            public ConstraintLayout container;

            public RobotViewHolder(ConstraintLayout v) {
                super(v);

                v.setOnClickListener(this);

                name = (TextView) v.findViewById(R.id.name);
                status = (TextView) v.findViewById(R.id.status);
                robotImageView = (ImageView) v.findViewById(R.id.robotImage);
                settingsButton = (ImageView) v.findViewById(R.id.robot_settings_button);
                findMeButton = (ImageButton) v.findViewById(R.id.findMeButton);

                this.container = v;

                findMeButton.setOnClickListener(this);
                settingsButton.setOnClickListener(this);
            }

            /**
             * getAdapterPosition returns NO_POSITION while an update is pending, and the size
             * check guards against a list swapped since binding, so such taps are dropped.
             */
            @Override
            public void onClick(View view) {
                int pos = getAdapterPosition();

                if (pos != RecyclerView.NO_POSITION && robotsViewModel != null && robotsViewModel.getRobots() != null &&
                        robotsViewModel.getRobots().size() > pos) {
                    RobotItemViewModel vm = robotsViewModel.getRobots().get(pos);

                    if (vm != null) {
                        if (view.getId() == R.id.findMeButton) {
                            presenter.findRobot(vm);
                            // Stopping and then starting replays the frame animation from its
                            // first frame on every tap. The catch covers a background that is not
                            // an AnimationDrawable.
                            try {
                                AnimationDrawable frameAnimation =
                                        (AnimationDrawable) findMeButton.getBackground();
                                frameAnimation.stop();
                                frameAnimation.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (view.getId() == R.id.robot_settings_button) {
                            presenter.openRobotSettings(vm);
                        } else {
                            presenter.selectRobotItem(vm);
                        }
                    } else {
                        // A null row model shows the not-supported message instead of calling the
                        // presenter.
                        showMessage(getString(R.string.not_supported));
                    }
                }
            }
        }
    }
}
