/*
 * Declares the calls RobotSchedulingAddEditPresenterImpl makes on the editor screen: loader, error
 * and close around saving, the delete button, the switches, the profile and navigation rows,
 * texts, the time picker and alerts.
 */
package com.jalnomex.android.app.schedule.advanced.addedit.mvp;

/** What the advanced event editor's presenter shows. */
public interface RobotSchedulingAddEditView {
    void showLoader();

    void hideLoader();

    /**
     * Receives an empty reason when a save or delete fails.
     */
    void showError(String reason);

    void closeScreen();

    void hideDeleteButton();

    void showDeleteButton();

    void checkRecurringSwitch();

    void uncheckRecurringSwitch();

    void checkExtraCareSwitch();

    void uncheckExtraCareSwitch();

    void hideNavigationMode();

    void showNavigationMode();

    void hideProfile();

    void showProfile();

    void setProfileText(String profile);

    void setDateOrDaysLabel(String dateOrDaysLabel);

    void setDateText(String dateOrDays);

    void setHourText(String hour);

    void setAlertText(String alert);

    /**
     * Hour is 0 to 23, taken from the event's start time or from now.
     */
    void showTimePicker(int hour, int minute);

    void showAlertDialog(String title, String message);

    void setScreenTitle(String text);
}
