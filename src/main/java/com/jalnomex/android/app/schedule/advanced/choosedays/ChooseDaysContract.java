/*
 * The two sides of the choose-days screen: the presenter pushes rows and a title to the view, and
 * the view reports a tapped day or back.
 */
package com.jalnomex.android.app.schedule.advanced.choosedays;

import com.jalnomex.android.app.schedule.advanced.choosedays.model.DaySelection;

/** The choose-days screen and its presenter. */
public interface ChooseDaysContract {
    interface View {
        void setDays(DaySelection days);

        void showTitle(String title);
    }

    interface Presenter {
        void goBack();

        void selectDay(int dayId);
    }
}
