/*
 * Shows a robot's info screen. onCreate takes the robot from the intent, swaps in the saved one on
 * recreation, shows its name, sets up the toolbar and hands the robot to the info fragment found
 * in the layout. The robot is kept across recreation through onSaveInstanceState and restoreState
 * under the key ROBOT. Back presses expand the fragment's app bar instead of running the default
 * back handling. Views are looked up through an id-keyed cache.
 */
package com.jalnomex.android.app.robot.info;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RobotInfoActivity extends BaseActivity {

    public static final RobotInfoActivity.Companion Companion = new RobotInfoActivity.Companion(null);
    /**
     * Expected to be set by onCreate; reading it while it is still null throws an
     * uninitialized-property exception.
     */
    public Robot robot;

    private final void restoreState(Bundle inState) {
        Parcelable parcelable = inState.getParcelable("ROBOT");
        // Fails with an exception if the saved state holds no robot entry.
        Intrinsics.checkExpressionValueIsNotNull(parcelable, "inState.getParcelable(\"ROBOT\")");
        this.robot = (Robot)parcelable;
    }

    /**
     * super.onBackPressed is never called here, so the default back handling does not run from
     * this method.
     */
    @Override
    public void onBackPressed() {
        // Looked up by its fragment id; when it is absent, the back press does nothing at all.
        RobotInfoFragment robotInfoFragment = (RobotInfoFragment)this.getSupportFragmentManager().findFragmentById(R.id.robot_info_fragment);
        if (robotInfoFragment != null) {
            AppBarLayout appbar = robotInfoFragment.appBarLayout;
            // Each back press adds one more listener before the app bar is expanded with
            // animation.
            appbar.addOnOffsetChangedListener(new AppBarOffsetListener(this));
            appbar.setExpanded(true, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_robot_info);
        Intent intent = this.getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Parcelable parcelable = extras.getParcelable("ROBOT");
            // A launching intent that has extras but no robot fails here.
            Intrinsics.checkExpressionValueIsNotNull(parcelable, "extras.getParcelable(\"ROBOT\")");
            this.robot = (Robot)parcelable;
        }

        // Saved state is read after the intent, so on recreation the saved robot wins.
        if (savedInstanceState != null) {
            this.restoreState(savedInstanceState);
        }

        TextView robotNameText = (TextView)this.findCachedViewById(ViewIds.robotNameText);
        Intrinsics.checkExpressionValueIsNotNull(robotNameText, "robotNameText");
        Robot robot = this.robot;
        // Reached when the activity was launched without extras and has no saved state.
        if (robot == null) {
            Intrinsics.throwUninitializedPropertyAccessException("robot");
            throw null;
        }
        robotNameText.setText(robot.getName());
        ((NeatoToolbar)this.findCachedViewById(ViewIds.toolbar)).setNavigationIcon(R.drawable.back);
        ((NeatoToolbar)this.findCachedViewById(ViewIds.toolbar)).setNavigationContentDescription(R.string.accessibility_back_or_close_button);
        String title = this.getString(R.string.title_activity_robot_info);
        Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.title_activity_robot_info)");
        ((NeatoToolbar)this.findCachedViewById(ViewIds.toolbar)).setTitle(title);
        ((NeatoToolbar)this.findCachedViewById(ViewIds.toolbar)).setNavigationOnClickListener(new BackClickListener(this));
        // The robot is passed to the fragment only if the layout holds a fragment under that id.
        RobotInfoFragment fragment = (RobotInfoFragment)this.getSupportFragmentManager()
                .findFragmentById(R.id.robot_info_fragment);
        if (fragment != null) {
            Robot fragmentRobot = this.robot;
            if (fragmentRobot == null) {
                Intrinsics.throwUninitializedPropertyAccessException("robot");
                throw null;
            }
            fragment.setRobot(fragmentRobot);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkParameterIsNotNull(outState, "outState");
        super.onSaveInstanceState(outState);
        Robot robot = this.robot;
        if (robot != null) {
            outState.putParcelable("ROBOT", robot);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("robot");
            throw null;
        }
    }

    /**
     * Filled on demand by findCachedViewById and never cleared in this class.
     */
    private HashMap viewCache;

    public static final class Companion {

        private Companion() { }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    // Looks a view up once and keeps it by id
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        HashMap cache = this.viewCache;
        if (cache == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            View view = (View)cache.get(id);
            // A miss is stored as null, so that id is looked up again on the next call.
            if (view == null) {
                view = this.findViewById(id);
                cache = this.viewCache;
                if (cache == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                cache.put(id, view);
            }

            return view;
        }
    }

}
