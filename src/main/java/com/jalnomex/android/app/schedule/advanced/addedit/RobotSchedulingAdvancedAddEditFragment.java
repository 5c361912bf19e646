/*
 * Renders the form for one schedule event and forwards each tap on the date, hour, profile and
 * delete views to a presenter. The presenter answers through the view methods below to fill in
 * texts, show or hide sections and flip switches. The hosting activity passes in the robot and
 * event, which starts the presenter, and triggers saving through save. Switch changes made from
 * code are marked by flags so that only user toggles reach the presenter. Calls that need the
 * activity check isAdded first, and the presenter is released on every pause.
 */
package com.jalnomex.android.app.schedule.advanced.addedit;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.schedule.advanced.model.ScheduleEvent2;
import com.jalnomex.android.app.schedule.advanced.addedit.mvp.RobotSchedulingAddEditPresenter;
import com.jalnomex.android.app.schedule.advanced.addedit.mvp.RobotSchedulingAddEditView;
import com.jalnomex.android.base.BaseActivity;

import java.util.Calendar;
import java.util.Date;

public class RobotSchedulingAdvancedAddEditFragment extends Fragment implements RobotSchedulingAddEditView {

    public ScheduleEvent2 event;
    public Robot robot;

    /**
     * Not assigned in this class; it must be set before setRobotAndEvent, setEvent or any click,
     * since those use it without a null check.
     */
    public RobotSchedulingAddEditPresenter presenter;

    private View dateCell;
    private View hourCell;
    private View profileContainer;
    private Button deleteButton;

    private TextView dateText;
    private TextView dateOrDaysLabel;
    private TextView hourText;
    private TextView profileText;
    private TextView alertText;

    private SwitchCompat recurringSwitch;
    private SwitchCompat extraCareSwitch;
    private View navigationModeContainer;

    /*
    Set before a switch is changed from code, so that its listener skips that change
    instead of reporting it back to the presenter.
    */
    private boolean ignoreRecurringChange = false;
    private boolean ignoreExtraCareChange = false;


    public void onResume() {
        super.onResume();

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    public void onPause() {
        super.onPause();
        // The null check covers a pause that comes before the presenter is assigned; start is
        // called only from setRobotAndEvent, not from onResume.
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_schedule_advanced_addedit, container, false);

        this.dateCell = rootView.findViewById(R.id.dateCell);
        this.hourCell = rootView.findViewById(R.id.hourCell);
        this.profileContainer = rootView.findViewById(R.id.profileContainer);
        this.navigationModeContainer = rootView.findViewById(R.id.navigationModeContainer);
        this.deleteButton = (Button) rootView.findViewById(R.id.deleteButton);
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onDeleteClicked();
            }
        });

        this.dateOrDaysLabel = (TextView) rootView.findViewById(R.id.dateOrDaysLabel);
        this.dateText = (TextView) rootView.findViewById(R.id.dateText);
        this.dateCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onDateClicked();
            }
        });

        this.hourText = (TextView) rootView.findViewById(R.id.hourText);
        this.hourCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onHourClicked();
            }
        });

        this.profileText = (TextView) rootView.findViewById(R.id.profileText);
        this.profileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onProfileClicked();
            }
        });

        this.alertText = (TextView) rootView.findViewById(R.id.alertText);

        this.recurringSwitch = (SwitchCompat) rootView.findViewById(R.id.recurringSwitch);
        this.recurringSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // A change made from code clears the flag and stops here, so each guarded
                // setChecked swallows exactly one callback and the next user toggle is reported
                // again.
                if (RobotSchedulingAdvancedAddEditFragment.this.ignoreRecurringChange) {
                    RobotSchedulingAdvancedAddEditFragment.this.ignoreRecurringChange = false;
                    return;
                }


                presenter.onRecurringChanged(isChecked);
            }
        });

        this.extraCareSwitch = (SwitchCompat)rootView.findViewById(R.id.extraCareSwitch);
        this.extraCareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Same one-shot skip as the recurring switch, using its own flag so the two
                // switches cannot consume each other's mark.
                if (RobotSchedulingAdvancedAddEditFragment.this.ignoreExtraCareChange) {
                    RobotSchedulingAdvancedAddEditFragment.this.ignoreExtraCareChange = false;
                    return;
                }

                presenter.onExtraCareChanged(isChecked);
            }
        });
        return rootView;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Replaces the event after the presenter is already running; unlike setRobotAndEvent, it does
     * not call start.
     */
    public void setEvent(ScheduleEvent2 event) {
        this.event = event;
        this.presenter.setScheduleEvent(event);
    }

    /**
     * Robot and event reach the presenter before start runs, so start sees both values.
     */
    public void setRobotAndEvent(Robot robot, ScheduleEvent2 event) {
        this.robot = robot;
        this.event = event;
        this.presenter.setRobot(robot);
        this.presenter.setScheduleEvent(event);
        this.presenter.start();
    }

    @Override
    public void showLoader() {
        // Presenter callbacks may arrive while the fragment is detached, when getActivity is null,
        // so each call into the activity is guarded.
        if (isAdded()) {
            ((BaseActivity) getActivity()).showProgress();
        }
    }

    @Override
    public void hideLoader() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).hideProgress();
        }
    }

    @Override
    public void showError(String reason) {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showMessage(reason);
        }
    }

    @Override
    public void closeScreen() {
        if (isAdded()) {
            // Finishing the activity ends the screen without setting any activity result.
            getActivity().finish();
        }
    }

    @Override
    public void hideDeleteButton() {
        this.deleteButton.setVisibility(View.GONE);
    }

    @Override
    public void showDeleteButton() {
        this.deleteButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void checkRecurringSwitch() {
        // The flag is set only when the state will really change, because setChecked with the
        // current value fires no listener; a flag set then would stay true and swallow the user's
        // next toggle.
        if (!this.recurringSwitch.isChecked()) {
            this.ignoreRecurringChange = true;
            this.recurringSwitch.setChecked(true);
        }
    }

    @Override
    public void uncheckRecurringSwitch() {
        if (this.recurringSwitch.isChecked()) {
            this.ignoreRecurringChange = true;
            this.recurringSwitch.setChecked(false);
        }
    }

    @Override
    public void checkExtraCareSwitch() {
        // Same guard as the recurring switch: the flag is set only if setChecked will actually
        // fire the listener.
        if (!this.extraCareSwitch.isChecked()) {
            this.ignoreExtraCareChange = true;
            this.extraCareSwitch.setChecked(true);
        }
    }

    @Override
    public void uncheckExtraCareSwitch() {
        if (this.extraCareSwitch.isChecked()) {
            this.ignoreExtraCareChange = true;
            this.extraCareSwitch.setChecked(false);
        }
    }

    @Override
    public void hideNavigationMode() {
        this.navigationModeContainer.setVisibility(View.GONE);
    }

    @Override
    public void showNavigationMode() {
        this.navigationModeContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProfile() {
        this.profileContainer.setVisibility(View.GONE);
    }

    @Override
    public void showProfile() {
        this.profileContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void setProfileText(String profile) {
        this.profileText.setText(profile);
    }

    @Override
    public void setDateOrDaysLabel(String dateOrDaysLabel) {
        this.dateOrDaysLabel.setText(dateOrDaysLabel);
    }

    @Override
    public void setDateText(String dateOrDays) {
        this.dateText.setText(dateOrDays);
    }

    @Override
    public void setHourText(String hour) {
        this.hourText.setText(hour);
    }

    @Override
    public void setAlertText(String alert) {
        this.alertText.setText(alert);
    }

    @Override
    public void showTimePicker(int hour, int minute) {
        if (isAdded()) {
            TimePickerFragment timePicker = new TimePickerFragment();
            timePicker.setFragment(this);
            timePicker.setTargetFragment(this, 0);
            timePicker.setTime(hour, minute);
            // Shown through the activity's fragment manager under the tag timePicker, with hour
            // and minute as the picker's starting time.
            timePicker.show(getActivity().getSupportFragmentManager(), "timePicker");
        }
    }

    @Override
    public void showAlertDialog(String title, String message) {
        if (isAdded()) {
            ((BaseActivity) getActivity()).showDialog(title, message, true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The only button dismisses the dialog; no other action is taken on it.
                    dialog.dismiss();
                }
            }, null, null, R.string.ok, -1, -1);
        }

    }

    @Override
    public void setScreenTitle(String text) {
        // Casts the host to the add/edit activity, so this fragment assumes that activity hosts
        // it.
        if(isAdded()) {
            ((RobotSchedulingAdvancedAddEditActivity) getActivity()).setToolbarTitle(text);
        }
    }

    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        /**
         * Both default to 0, so the picker opens at 00:00 when setTime was not called; they are
         * not saved, so a recreated dialog also opens at 00:00.
         */
        int hour = 0;
        int minute = 0;
        RobotSchedulingAdvancedAddEditFragment fragment;

        public void setTime(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }

        public void setFragment(RobotSchedulingAdvancedAddEditFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the time passed in through setTime as the initial value of the picker

            int timeHour = this.hour;
            int timeMinutes = this.minute;

            // Create a new instance of TimePickerDialog and return it
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The themed constructor is used only on API 21 and above; both branches follow
                // the device's 12- or 24-hour setting.
                return new TimePickerDialog(getActivity(), R.style.DialogTheme, this, timeHour, timeMinutes,
                        DateFormat.is24HourFormat(getActivity()));
            } else {
                return new TimePickerDialog(getActivity(), this, timeHour, timeMinutes,
                        DateFormat.is24HourFormat(getActivity()));
            }
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Pass the chosen time, with seconds and milliseconds cleared, to the presenter

            Calendar cal = Calendar.getInstance();
            // The date part stays today's date from Calendar.getInstance, so picking 14:30 yields
            // today at 14:30:00.000 in the default time zone.
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date timeAsDate = cal.getTime();

            // The field set before showing is null if the dialog is recreated, so the target
            // fragment restored by the fragment manager is used then.
            RobotSchedulingAdvancedAddEditFragment owner = fragment != null
                    ? fragment : (RobotSchedulingAdvancedAddEditFragment) getTargetFragment();
            // The presenter receives a full Date, not separate hour and minute values; the view is
            // not updated here directly.
            owner.presenter.setTime(timeAsDate);
        }
    }

    public void save() {
        // Called from the activity's check action; saving is left entirely to the presenter.
        this.presenter.onSaveClicked();
    }
}
