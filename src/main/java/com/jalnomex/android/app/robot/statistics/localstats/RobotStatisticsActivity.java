/*
 * Shows a robot's local statistics screen. It reads a Robot parcel stored under the key "ROBOT"
 * from the launching intent's extras, and replaces it with the saved copy when the activity is
 * recreated. It then sets up the toolbar with a back icon, a title and a back click listener, and
 * passes the robot to the statistics fragment declared in the layout. The same key is used when
 * saving state, so the robot must be set during onCreate before any save happens.
 */
package com.jalnomex.android.app.robot.statistics.localstats;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * This activity has robot local statistics
 */
public final class RobotStatisticsActivity extends BaseActivity {

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Companion Companion = new Companion(null);

    public Robot robot;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_robot_statistics);
        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing "ROBOT" extra fails here, at the not-null check, rather than later when
            // the robot is used.
            Object parcelable = extras.getParcelable("ROBOT");
            Intrinsics.checkExpressionValueIsNotNull(parcelable, "extras.getParcelable(\"ROBOT\")");
            robot = ((com.jalnomex.android.app.robot.model.Robot) parcelable);
        }
        // Saved state is read after the intent extras, so on recreation the restored robot
        // replaces the one from the intent.
        if (bundle != null) {
            restoreState(bundle);
        }
        ((NeatoToolbar) findCachedView(ViewIds.toolbar)).setNavigationIcon(R.drawable.back);
        ((NeatoToolbar) findCachedView(ViewIds.toolbar)).setNavigationContentDescription(R.string.accessibility_back_or_close_button);
        NeatoToolbar toolbar = (NeatoToolbar) findCachedView(ViewIds.toolbar);
        String title = getString(R.string.title_activity_statistics);
        Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.title_activity_statistics)");
        toolbar.setTitle(title);
        ((NeatoToolbar) findCachedView(ViewIds.toolbar)).setNavigationOnClickListener(new com.jalnomex.android.app.robot.statistics.localstats.BackClickListener(this));
        RobotStatisticsFragment robotStatisticsFragment = (RobotStatisticsFragment) getSupportFragmentManager().findFragmentById(R.id.robot_statistics_fragment);
        if (robotStatisticsFragment != null) {
            Robot robot = this.robot;
            // The robot is still null only when the intent had no extras and there was no saved
            // state; Kotlin's uninitialized-property exception is thrown in that case.
            if (robot == null) {
                Intrinsics.throwUninitializedPropertyAccessException("robot");
                throw null;
            }
            robotStatisticsFragment.bindRobot(robot);
        }
    }

    private void restoreState(Bundle inState) {
        Object parcelable = inState.getParcelable("ROBOT");
        Intrinsics.checkExpressionValueIsNotNull(parcelable, "inState.getParcelable(\"ROBOT\")");
        robot = ((com.jalnomex.android.app.robot.model.Robot) parcelable);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkParameterIsNotNull(outState, "outState");
        super.onSaveInstanceState(outState);
        Robot robot = this.robot;
        if (robot == null) {
            Intrinsics.throwUninitializedPropertyAccessException("robot");
            throw null;
        }
        outState.putParcelable("ROBOT", robot);
    }

    /**
     * Calls findViewById once per id and keeps the result in the map; a null lookup result is
     * stored but looks like a miss, so that id is queried again on the next call.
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

    /**
     * Maps boxed view ids to views; it is created on the first findCachedView call.
     */
    private HashMap viewCache;
}
