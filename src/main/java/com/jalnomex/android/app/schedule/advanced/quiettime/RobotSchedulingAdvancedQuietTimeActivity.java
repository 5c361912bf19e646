/*
 * Hosts the quiet time editing fragment for a robot and its schedule events. It takes the robot,
 * wrapped with Parceler, and an optional events list from the intent, and lets saved state replace
 * them after recreation. It then hands both to the fragment, which loads and saves through its
 * presenter. The toolbar's check action triggers the save, and the navigation icon acts as back.
 */
package com.jalnomex.android.app.schedule.advanced.quiettime;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.schedule.advanced.model.ScheduleEvent2;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.ArrayList;

import org.parceler.Parcels;

public class RobotSchedulingAdvancedQuietTimeActivity
        extends BaseActivity {

    private NeatoToolbar toolbar;
    public Robot robot;
    public ArrayList<ScheduleEvent2> events;

    private void restoreState(Bundle savedInstanceState) {
        this.robot = Parcels.unwrap(savedInstanceState.getParcelable("ROBOT"));
        // EVENTS is optional, so it is read only when present. Otherwise events keeps the value
        // taken from the intent.
        if (savedInstanceState.get("EVENTS") != null) {
            this.events = (ArrayList) savedInstanceState.getSerializable("EVENTS");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Parceler wraps the robot into a Parcelable so it fits in the Bundle, and restoreState
        // unwraps it under the same ROBOT key.
        outState.putParcelable("ROBOT", Parcels.wrap(this.robot));
        if (this.events != null) {
            outState.putSerializable("EVENTS", this.events);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_advanced_quiettime);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.robot = Parcels.unwrap(extras.getParcelable("ROBOT"));
            if (extras.get("EVENTS") != null) {
                this.events = (ArrayList) extras.getSerializable("EVENTS");
            }
        }
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        // Setup toolbar
        toolbar = (NeatoToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button);
        toolbar.setTitle(getString(R.string.title_activity_edit_quiettime));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_check) {
                    saveSchedule();
                }
                // Returns true for every item, so all menu clicks count as handled even though
                // only action_check does anything.
                return true;
            }
        });
        toolbar.inflateMenu(R.menu.menu_scheduling_quiettime);

        // create dependencies for state
        QuietTimeBinder binder = new QuietTimeBinder();
        // Attached before the fragment is loaded below. loadSchedule calls methods on the
        // fragment's presenter immediately, so the presenter must be set by then.
        binder.attach(this);

        // Load Quiet Time fragment with model
        getQuietTimeFragment().loadSchedule(this.robot, this.events);
    }

    private void saveSchedule() {
        getQuietTimeFragment().save();
    }

    private RobotSchedulingAdvancedQuietTimeFragment getQuietTimeFragment() {
        // Relies on the fragment being attached under this id once setContentView has run, since
        // findFragmentById returns null when nothing is there.
        return (RobotSchedulingAdvancedQuietTimeFragment) getSupportFragmentManager().findFragmentById(R.id.schedule_advanced_quiettime_fragment);
    }

}
