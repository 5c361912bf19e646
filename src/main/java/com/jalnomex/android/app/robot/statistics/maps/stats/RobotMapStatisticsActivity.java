/*
 * Screen that hosts the robot map statistics fragment under a toolbar with a close icon, a title
 * and a menu. The robot arrives as the "ROBOT" intent extra, is replaced by the saved copy after
 * recreation, and is saved again on exit. It reaches the fragment through its arguments on first
 * creation and by a direct setRobot call every time. Back press and goHome open the home screen,
 * while close finishes without animation.
 */
package com.jalnomex.android.app.robot.statistics.maps.stats;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.app.home.HomeActivity;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RobotMapStatisticsActivity extends BaseActivity {

  /**
   * Holds the robot across recreation; the same "ROBOT" key is used for the intent extra, the
   * saved state and the fragment arguments.
   */
  private Robot robot;

  public static final Companion COMPANION = new Companion(null);

  private final void navigateHome() {
    Intent intent = new Intent(this, HomeActivity.class);
    // With CLEAR_TOP, an existing home screen in the task is brought forward and every screen
    // above it, this one included, is closed.
    intent.setFlags(
        Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  private final void closeScreen() {
    finish();

    // Zero resources turn off the exit transition, so the screen disappears at once.
    overridePendingTransition(0, 0);
  }

  /**
   * Static entry points let code outside the class reach the private navigation methods.
   */
  public static final void goHome(RobotMapStatisticsActivity activity) {
    activity.navigateHome();
  }

  public static final void close(RobotMapStatisticsActivity activity) {
    activity.closeScreen();
  }

  @Override
  public void onBackPressed() {
    // Back goes to the home screen instead of simply finishing.
    navigateHome();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_robot_map_statistics);

    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    if (extras != null) {
      robot = extras.getParcelable("ROBOT");
    }

    // On recreation the saved robot overrides whatever the intent extra held.
    if (savedInstanceState != null) {
      restoreRobot(savedInstanceState);
    }

    ((NeatoToolbar) findCachedViewById(ViewIds.toolbar)).setNavigationIcon(R.drawable.close);
    ((NeatoToolbar) findCachedViewById(ViewIds.toolbar)).setNavigationContentDescription(R.string.accessibility_back_or_close_button);
    NeatoToolbar neatoToolbar = (NeatoToolbar) findCachedViewById(ViewIds.toolbar);
    String title = getString(R.string.title_activity_statistics);
    neatoToolbar.setTitle(title);
    ((NeatoToolbar) findCachedViewById(ViewIds.toolbar)).setNavigationOnClickListener(new NavigationClickListener(this));
    ((NeatoToolbar) findCachedViewById(ViewIds.toolbar)).setOnMenuItemClickListener(new MenuItemClickListener(this));

    ((NeatoToolbar) findCachedViewById(ViewIds.toolbar)).inflateMenu(R.menu.menu_map_stats);

    // The fragment reads the robot from its arguments when its view is created.
    if (savedInstanceState == null) {
      Bundle arguments = new Bundle();
      arguments.putParcelable("ROBOT", robot);
      // commitNow adds the fragment synchronously, so the lookup below finds it in this same call;
      // after recreation the fragment manager restores it, so it is not added twice.
      getSupportFragmentManager().beginTransaction().add(R.id.robot_map_statistics_fragment, RobotMapStatisticsFragment.class, arguments).commitNow();
    }
    RobotMapStatisticsFragment robotMapStatisticsFragment = (RobotMapStatisticsFragment) getSupportFragmentManager().findFragmentById(R.id.robot_map_statistics_fragment);
    if (robotMapStatisticsFragment != null) {
      // Throws if the fragment exists but no robot came from either the extras or the saved state.
      if (robot == null) {
        throw new NullPointerException();
      }
      robotMapStatisticsFragment.setRobot(robot);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("ROBOT", robot);
  }

  private final void restoreRobot(Bundle savedInstanceState) {
    robot = savedInstanceState.getParcelable("ROBOT");
  }

  private HashMap viewCache;

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  /**
   * Views are cached by id; a view not found is stored as null, which reads back like a miss, so
   * it is searched for again next time.
   */
  public View findCachedViewById(int viewId) {
    if (viewCache == null) {
      viewCache = new HashMap();
    }
    View cachedView = (View) viewCache.get(viewId);
    if (cachedView == null) {
      View foundView = findViewById(viewId);
      viewCache.put(viewId, foundView);
      return foundView;
    } else {
      return cachedView;
    }
  }
}
