/*
 * Edits a robot's quiet time: a switch turns it on or off, and two cells open time pickers for its
 * start and end. Every user action goes to the presenter, which reports back through the
 * QuietTimeView methods. These update the switch, the cells and the time labels, or show progress,
 * show errors or close the screen. The host calls loadSchedule with the robot and events to start
 * loading, and save when the user confirms. The nested picker dialog builds a Date for today at
 * the chosen time and passes it back as the start or end time, depending on its type.
 */
package com.jalnomex.android.app.schedule.advanced.quiettime;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.schedule.advanced.model.ScheduleEvent2;
import com.jalnomex.android.app.schedule.advanced.quiettime.QuietTimeContract.QuietTimePresenter;
import com.jalnomex.android.app.schedule.advanced.quiettime.QuietTimeContract.QuietTimeView;
import com.jalnomex.android.base.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RobotSchedulingAdvancedQuietTimeFragment
        extends Fragment implements QuietTimeView {

    private SwitchCompat enableSwitch;

    private TextView startTimeText;
    private TextView endTimeText;
    private View startTimeCell;
    private View endTimeCell;

    public Robot robot;
    public ArrayList<ScheduleEvent2> events;
    /**
     * Must be set before any listener from onCreateView fires and before loadSchedule or save is
     * called, since all of them call it directly.
     */
    public QuietTimePresenter presenter;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the presenter the screen is pausing, and is skipped when no presenter has been
        // assigned yet.
        if (this.presenter != null) {
            this.presenter.stop();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_schedule_advanced_quiettime, container, false);

        // Get references to the start and end time widgets
        this.startTimeCell = v.findViewById(R.id.startTimeCell);
        this.endTimeCell = v.findViewById(R.id.endTimeCell);
        this.startTimeText = (TextView) v.findViewById(R.id.startTimeText);
        startTimeCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RobotSchedulingAdvancedQuietTimeFragment.this.presenter.onStartTimeClicked();
            }
        });
        this.endTimeText = (TextView) v.findViewById(R.id.endTimeText);
        this.endTimeCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RobotSchedulingAdvancedQuietTimeFragment.this.presenter.onEndTimeClicked();
            }
        });
        this.enableSwitch = (SwitchCompat) v.findViewById(R.id.enableSwitch);
        this.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                RobotSchedulingAdvancedQuietTimeFragment.this.presenter.setQuietTimeEnabled(isChecked);
            }
        });

        return v;
    }

    /**
     * The robot and events are handed to the presenter before load, so load runs with both already
     * set.
     */
    public void loadSchedule(Robot robot, ArrayList<ScheduleEvent2> events) {
        this.robot = robot;
        this.events = events;
        this.presenter.setRobot(robot);
        this.presenter.setEvents(events);
        this.presenter.load();
    }

    @Override
    public void showProgress() {
        // These UI callbacks do nothing unless the fragment is added, so results that arrive late
        // are dropped.
        if (isAdded()) {
            ((BaseActivity) getActivity()).showProgress();
        }
    }

    @Override
    public void hideProgress() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).hideProgress();
        }
    }

    @Override
    public void showError(String errorId) {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showMessage(errorId);
        }
    }

    @Override
    public void close() {
        if (isAdded()) {
            // Finishing the host activity closes this screen. It is skipped once the fragment is
            // detached, when getActivity returns null.
            getActivity().finish();
        }
    }

    @Override
    public void enableQuietTime() {
        // setChecked with a new value fires the switch listener, which calls
        // presenter.setQuietTimeEnabled. The guard leaves the switch untouched when it already
        // matches.
        if (!this.enableSwitch.isChecked()) {
            this.enableSwitch.setChecked(true);
        }
        // The time cells are enabled only while quiet time is on, so their click listeners cannot
        // reach the presenter while it is off.
        this.startTimeCell.setEnabled(true);
        this.endTimeCell.setEnabled(true);
    }

    @Override
    public void disableQuietTime() {
        if (this.enableSwitch.isChecked()) {
            this.enableSwitch.setChecked(false);
        }
        this.startTimeCell.setEnabled(false);
        this.endTimeCell.setEnabled(false);
    }

    @Override
    public void showStartTime(String startTime) {
        this.startTimeText.setText(startTime);
    }

    @Override
    public void showEndTime(String endTime) {
        endTimeText.setText(endTime);
    }

    @Override
    public void showStartTimePicker() {
        if (isAdded()) {
            TimePickerFragment startPicker = new TimePickerFragment();
            startPicker.setFragment(this);
            // The start picker gets START_TYPE and the end picker below gets END_TYPE, and
            // onTimeSet routes the chosen time by that type.
            startPicker.setPickerType(TimePickerFragment.START_TYPE);
            startPicker.show(getActivity().getSupportFragmentManager(), "timePicker");
        }
    }

    @Override
    public void showEndTimePicker() {
        if (isAdded()) {
            TimePickerFragment endPicker = new TimePickerFragment();
            endPicker.setFragment(this);
            endPicker.setPickerType(TimePickerFragment.END_TYPE);
            endPicker.show(getActivity().getSupportFragmentManager(), "timePicker");
        }
    }

    public void save() {
        this.presenter.save();
    }

    public static class TimePickerFragment
            extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        /**
         * These values tell onTimeSet which presenter setter gets the chosen time. pickerType
         * starts at -1, which matches neither, so a picker without a type drops its result.
         */
        public static int START_TYPE = 0;
        public static int END_TYPE = 1;
        RobotSchedulingAdvancedQuietTimeFragment fragment;
        private int pickerType = -1;

        public void setFragment(RobotSchedulingAdvancedQuietTimeFragment fragment) {
            this.fragment = fragment;
        }

        public void setPickerType(int pickerType) {
            this.pickerType = pickerType;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            // The dialog opens at the current hour and minute, not at the existing quiet time, and
            // shows 12 or 24 hour time as the device setting says.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return new TimePickerDialog(getActivity(), R.style.DialogTheme, this, hour, minute,
                        DateFormat.is24HourFormat(getActivity()));
            } else {
                return new TimePickerDialog(getActivity(), this, hour, minute,
                        DateFormat.is24HourFormat(getActivity()));
            }
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Get current time so we can build complete date for quiet time
            final Calendar cal = Calendar.getInstance();
            // Keeps today's date from getInstance and replaces only the clock, with seconds and
            // milliseconds zeroed. For example, picking 22:30 yields today at 22:30:00.000.
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date newTime = cal.getTime();

            if (this.pickerType == START_TYPE) {
                // Reaches the presenter through the host fragment given to setFragment, so
                // setFragment must be called before the dialog is shown.
                this.fragment.presenter.setStartTime(newTime);
            } else if (this.pickerType == END_TYPE) {
                this.fragment.presenter.setEndTime(newTime);
            }
        }
    }
}
