/*
 * Hosts the add/edit form for one schedule event and feeds the form fragment a robot and an
 * optional event. Those values come first from the launch intent and then, on recreation, from
 * saved state. The toolbar's back icon leaves the screen, and its check action asks the fragment
 * to save. An activity result with request code 100 swaps a new event into the fragment.
 */
package com.jalnomex.android.app.schedule.advanced.addedit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.schedule.advanced.model.ScheduleEvent2;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.views.NeatoToolbar;

import org.parceler.Parcels;

public class RobotSchedulingAdvancedAddEditActivity extends BaseActivity {

    /**
     * Travels under the ROBOT key as a Parceler wrapper, both in the intent and in saved state, so
     * it is unwrapped the same way in both places.
     */
    public Robot robot;

    /**
     * Null when launched without an EVENT extra; it is only written to saved state when set, so a
     * null event comes back as an absent key.
     */
    public ScheduleEvent2 event;

    private NeatoToolbar toolbar;


    private void restoreState(Bundle savedInstanceState) {
        // The robot is unwrapped unconditionally, but the event is only overwritten when saved
        // state holds one, so an event taken from the extras survives if none was saved.
        this.robot = Parcels.unwrap(savedInstanceState.getParcelable("ROBOT"));
        if (savedInstanceState.get("EVENT") != null) {
            this.event = (ScheduleEvent2) savedInstanceState.getSerializable("EVENT");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("ROBOT", Parcels.wrap(this.robot));
        if (this.event != null) {
            outState.putSerializable("EVENT", this.event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_advanced_addedit);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.robot = Parcels.unwrap(extras.getParcelable("ROBOT"));
            if (extras.get("EVENT") != null) {
                this.event = (ScheduleEvent2) extras.getSerializable("EVENT");
            }
        }

        // Saved state is applied after the extras, so values kept across recreation win over the
        // original intent.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        this.toolbar = (NeatoToolbar) findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.back);
        this.toolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button);
        this.toolbar.setTitle(getString(R.string.title_activity_edit_cleaning_days));
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                int id = item.getItemId();

                if (id == R.id.action_check) {
                    saveSchedule();
                }

                // Every menu item is reported as handled, not only the check action.
                return true;
            }
        });

        this.toolbar.inflateMenu(R.menu.menu_scheduling_advanced_addedit);

        AddEditDependencyInjector dependencyInjector = new AddEditDependencyInjector();
        dependencyInjector.inject(this);

        // This call gives the data to the fragment's presenter and starts it, so it stays last,
        // after injection; the fragment is found by id and must already be part of the inflated
        // layout.
        getAddEditFragment().setRobotAndEvent(this.robot, this.event);
    }

    private void saveSchedule() {
        getAddEditFragment().save();
    }


    private RobotSchedulingAdvancedAddEditFragment getAddEditFragment() {
        return (RobotSchedulingAdvancedAddEditFragment) getSupportFragmentManager().findFragmentById(R.id.schedule_advanced_addedit_fragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result or any other request code leaves the current event untouched; a new
        // event reaches the presenter without restarting it.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            ScheduleEvent2 event = (ScheduleEvent2) data.getSerializableExtra("EVENT");
            getAddEditFragment().setEvent(event);
        }
    }

    /**
     * Lets the fragment replace the title that onCreate set.
     */
    public void setToolbarTitle(String text){
        toolbar.setTitle(text);
    }
}
