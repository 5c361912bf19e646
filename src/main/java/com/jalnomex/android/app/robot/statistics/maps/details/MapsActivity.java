/*
 * Hosts the robot map details screen. It takes a Robot from the launching intent or from saved
 * state and sets up the toolbar with a close icon, a menu and listeners. On first creation it adds
 * a map details fragment and a map statistics fragment into two containers, giving each the robot
 * under "ROBOT". The stats container starts invisible. animateFragments switches between the two
 * containers and animateToolbar shows or hides the toolbar container. A new intent reloads both
 * fragments and cancels the push notification whose id it carries.
 */
package com.jalnomex.android.app.robot.statistics.maps.details;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.core.app.NavUtils;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.statistics.maps.stats.RobotMapStatisticsFragment;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.utils.StringUtils;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

/**
 * This activity has details of robot mapping statistics
 */
public final class MapsActivity extends BaseActivity {
    /**
     * Unlike the statistics screen, this field is not null-checked when read, so a null robot is
     * passed to both fragments unchanged.
     */
    private Robot robot;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_maps);
        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            robot = extras.getParcelable("ROBOT");
            // An intent opened from a push notification carries the notification's id, so the
            // notification is dismissed as soon as the screen opens.
            cancelPushNotification(extras);
        }
        if (bundle != null) {
            restoreState(bundle);
        }
        ((NeatoToolbar) findCachedView(ViewIds.toolbar)).setNavigationIcon(R.drawable.close);
        ((NeatoToolbar) findCachedView(ViewIds.toolbar)).setNavigationContentDescription(R.string.accessibility_back_or_close_button);
        NeatoToolbar toolbar = (NeatoToolbar) findCachedView(ViewIds.toolbar);
        String title = getString(R.string.title_activity_maps);
        Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.title_activity_maps)");
        toolbar.setTitle(StringUtils.INSTANCE.toDisplayTitle(title));
        ((NeatoToolbar) findCachedView(ViewIds.toolbar)).setNavigationOnClickListener(new CloseClickListener(this));
        ((NeatoToolbar) findCachedView(ViewIds.toolbar)).setOnMenuItemClickListener(new MenuItemClickListener(this));
        ((NeatoToolbar) findCachedView(ViewIds.toolbar)).inflateMenu(R.menu.menu_map_details);
        // Only on first creation: after recreation the fragment manager restores both fragments
        // itself, and adding them again would stack duplicates in the containers.
        if (bundle == null) {
            Fragment mapDetailsFragment = new MapDetailsFragment();
            Bundle mapArgs = new Bundle();
            mapArgs.putParcelable("ROBOT", robot);
            mapDetailsFragment.setArguments(mapArgs);
            FragmentTransaction mapTransaction = getSupportFragmentManager().beginTransaction();
            mapTransaction.add(R.id.mapsFragmentContainer, mapDetailsFragment);
            mapTransaction.commit();
            Fragment mapStatsFragment = new RobotMapStatisticsFragment();
            Bundle statsArgs = new Bundle();
            statsArgs.putParcelable("ROBOT", robot);
            mapStatsFragment.setArguments(statsArgs);
            FragmentTransaction statsTransaction = getSupportFragmentManager().beginTransaction();
            statsTransaction.add(R.id.statsFragmentContainer, mapStatsFragment);
            statsTransaction.commit();
        }
        // This runs on every creation, including restores, so the stats container is hidden again
        // each time even if it was showing before.
        View statsContainer = findViewById(R.id.statsFragmentContainer);
        Intrinsics.checkExpressionValueIsNotNull(statsContainer, "findViewById<View>(R.id.statsFragmentContainer)");
        statsContainer.setVisibility(View.INVISIBLE);
    }

    private void restoreState(Bundle inState) {
        robot = inState.getParcelable("ROBOT");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkParameterIsNotNull(outState, "outState");
        super.onSaveInstanceState(outState);
        outState.putParcelable("ROBOT", robot);
    }

    @Override
    public void onBackPressed() {
        // Up navigation to the parent activity also runs after the default back handling.
        super.onBackPressed();
        navigateUp();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        super.onNewIntent(intent);
        // Each container is checked separately, so if one fragment is missing the other is still
        // reloaded.
        if (getSupportFragmentManager().findFragmentById(R.id.mapsFragmentContainer) != null) {
            MapDetailsFragment mapDetailsFragment = (MapDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.mapsFragmentContainer);
            if (mapDetailsFragment != null) {
                mapDetailsFragment.reloadMap();
            }
        }
        if (getSupportFragmentManager().findFragmentById(R.id.statsFragmentContainer) != null) {
            RobotMapStatisticsFragment mapStatsFragment = (RobotMapStatisticsFragment) getSupportFragmentManager().findFragmentById(R.id.statsFragmentContainer);
            if (mapStatsFragment != null) {
                mapStatsFragment.reloadStatistics();
            }
        }
        // The new intent may have no extras; cancelPushNotification ignores a null bundle.
        cancelPushNotification(intent.getExtras());
    }

    private void navigateUp() {
        // The parent comes from the activity's declared parent; if there is none, a
        // NullPointerException is thrown.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent == null) {
            Intrinsics.throwNpe();
            throw null;
        } else if (!NavUtils.shouldUpRecreateTask(this, upIntent) && !isTaskRoot()) {
            NavUtils.navigateUpTo(this, upIntent);
        } else {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(upIntent);
            stackBuilder.startActivities();
        }
    }

    private void cancelPushNotification(Bundle bundle) {
        if (bundle != null) {
            // -1 is the default when the key is missing, so only intents that carry a real id
            // cancel a notification.
            int messageId = bundle.getInt("PUSH_MESSAGE_ID", -1);
            if (messageId != -1) {
                NotificationManagerCompat.from(NeatoApplication.getInstance()).cancel(messageId);
            }
        }
    }

    public final void showStatsAction() {
        ((NeatoToolbar) findCachedView(ViewIds.toolbar)).showActionIcon(R.id.action_stats);
    }

    public final void hideStatsAction() {
        ((NeatoToolbar) findCachedView(ViewIds.toolbar)).hideActionIcon(R.id.action_stats);
    }

    /**
     * Without animation, the toolbar container's visibility is switched between VISIBLE and
     * INVISIBLE at once. With animation, its translationY slides between minus its measured height
     * and 0 over 500 ms with deceleration. For example, a 56 px container slides in from -56 to 0.
     * Sliding out keeps the view VISIBLE and only moves it.
     */
    public final void animateToolbar(boolean visible, boolean animated) {
        if (!animated) {
            if (visible) {
                RelativeLayout relativeLayout = (RelativeLayout) findCachedView(ViewIds.toolbarContainer);
                if (relativeLayout != null) {
                    relativeLayout.setVisibility(View.VISIBLE);
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                RelativeLayout relativeLayout = (RelativeLayout) findCachedView(ViewIds.toolbarContainer);
                if (relativeLayout != null) {
                    relativeLayout.setVisibility(View.INVISIBLE);
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
        } else if (visible) {
            RelativeLayout toolbarContainer = (RelativeLayout) findCachedView(ViewIds.toolbarContainer);
            if (toolbarContainer == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // This uses the measured height, so before the first layout pass the height is 0 and
            // the slide does not move the view.
            PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("translationY", (float) (-toolbarContainer.getMeasuredHeight()), (float) 0);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder((RelativeLayout) findCachedView(ViewIds.toolbarContainer), holder);
            Intrinsics.checkExpressionValueIsNotNull(animator, "animator2");
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(500);
            animator.addListener(new SlideInListener(this));
            animator.start();
        } else {
            RelativeLayout toolbarContainer = (RelativeLayout) findCachedView(ViewIds.toolbarContainer);
            if (toolbarContainer == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("translationY", (float) 0, (float) (-toolbarContainer.getMeasuredHeight()));
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder((RelativeLayout) findCachedView(ViewIds.toolbarContainer), holder);
            Intrinsics.checkExpressionValueIsNotNull(animator, "animator2");
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(500);
            animator.addListener(new SlideOutListener(this));
            animator.start();
        }
    }

    private void animateFragments(boolean showStats) {
        if (showStats) {
            View mapsFragment = findViewById(R.id.mapsFragmentContainer);
            View myView = findViewById(R.id.statsFragmentContainer);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intrinsics.checkExpressionValueIsNotNull(myView, "myView");
                // Dividing by 1 leaves the full width, so the circle is centred on the top-right
                // corner (x = width, y = 0). The radius is hypot(width, 0) * 2, which is twice the
                // width: for width 1080 it grows from 0 to 2160.
                int centerX = myView.getWidth() / 1;
                Animator reveal = ViewAnimationUtils.createCircularReveal(myView, centerX, 0, 0.0f, (float) Math.hypot(centerX, 0) * 2);
                // The view is made visible before the reveal starts, so the growing circle clips
                // content that is on screen.
                myView.setVisibility(View.VISIBLE);
                if (reveal != null) {
                    reveal.addListener(new RevealShowListener(mapsFragment));
                    reveal.start();
                    return;
                }
                Intrinsics.throwNpe();
                throw null;
            }
            // Before Lollipop the containers are swapped at once, and the map container is removed
            // from layout with GONE.
            Intrinsics.checkExpressionValueIsNotNull(myView, "myView");
            myView.setVisibility(View.VISIBLE);
            Intrinsics.checkExpressionValueIsNotNull(mapsFragment, "mapsFragment");
            mapsFragment.setVisibility(View.GONE);
            return;
        }
        View mapsFragment = findViewById(R.id.mapsFragmentContainer);
        View myView = findViewById(R.id.statsFragmentContainer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intrinsics.checkExpressionValueIsNotNull(myView, "myView");
            int centerX = myView.getWidth() / 1;
            // The reverse of the show reveal: the circle shrinks from twice the width to 0 around
            // the same corner. The map container is made visible straight away, beneath the
            // shrinking stats view.
            Animator reveal = ViewAnimationUtils.createCircularReveal(myView, centerX, 0, (float) Math.hypot(centerX, 0) * 2, 0.0f);
            reveal.addListener(new RevealHideListener(myView));
            reveal.start();
            Intrinsics.checkExpressionValueIsNotNull(mapsFragment, "mapsFragment");
            mapsFragment.setVisibility(View.VISIBLE);
            return;
        }
        Intrinsics.checkExpressionValueIsNotNull(myView, "myView");
        // Before Lollipop the stats container goes back to INVISIBLE, the same state onCreate
        // sets.
        myView.setVisibility(View.INVISIBLE);
        Intrinsics.checkExpressionValueIsNotNull(mapsFragment, "mapsFragment");
        mapsFragment.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same lazy per-id cache as the statistics screen: a null result is stored but is
     * looked up again on the next call.
     */
    public View findCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

    private HashMap viewCache;

    /**
     * Lets other classes run the private up navigation through a static call that takes the
     * activity.
     */
    public static final void navigateUpFrom(MapsActivity mapsActivity) {
        mapsActivity.navigateUp();
    }

    /**
     * Lets other classes trigger the private container animation; showStats picks the reveal
     * direction.
     */
    public static final void animateFragmentsFrom(MapsActivity mapsActivity, boolean showStats) {
        mapsActivity.animateFragments(showStats);
    }
}
