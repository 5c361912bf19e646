/*
 * A Parcelable pair of a dashboard model and a robot, either of which may be null. writeToParcel
 * and Creator.createFromParcel must agree on the same order: the dashboard model comes first and
 * the robot second, each preceded by an int flag.
 */
package com.jalnomex.android.app.dashboard;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnomex.android.app.dashboard.viewmodel.DashboardModel;
import com.jalnomex.android.app.robot.model.Robot;

public final class RobotViewModel implements Parcelable {
    public static final Parcelable.Creator CREATOR = new Creator();
    private DashboardModel dashboardModel;
    private Robot robot;

    public RobotViewModel(DashboardModel dashboardModel, Robot robot) {
        this.dashboardModel = dashboardModel;
        this.robot = robot;
    }

    /**
     * Both values start as null and are parcelled as two 0 flags with no body.
     */
    public RobotViewModel() {
        this(null, null);
    }

    public final DashboardModel getDashboardModel() {
        return dashboardModel;
    }

    public final Robot getRobot() {
        return robot;
    }

    public final void setDashboardModel(DashboardModel dashboardModel) {
        this.dashboardModel = dashboardModel;
    }

    public final void setRobot(Robot robot) {
        this.robot = robot;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each value is preceded by a presence flag
        if (dashboardModel != null) {
            parcel.writeInt(1);
            dashboardModel.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }
        if (robot != null) {
            parcel.writeInt(1);
            robot.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }
    }

    public static final class Creator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            // Java evaluates arguments from left to right, so the dashboard flag and its body are
            // read before the robot's, matching the write order. A 0 flag yields null and reads
            // nothing further for that value.
            return new RobotViewModel(in.readInt() != 0 ? (DashboardModel) DashboardModel.CREATOR.createFromParcel(in)
                    : null, in.readInt() != 0 ? Robot.CREATOR.createFromParcel(in) : null);
        }

        @Override
        public final Object[] newArray(int size) {
            return new RobotViewModel[size];
        }
    }
}
