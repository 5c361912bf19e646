/*
 * Holds the dashboard's robot list and its title, subtitle and footer text, and passes them
 * between Android components as a Parcelable. writeToParcel writes the robot count, then each
 * robot, then the three strings. DashboardModelCreator reads them back in that same order, so both
 * sides must change together. The no-argument constructor goes through the mask constructor to get
 * an empty list and null strings.
 */
package com.jalnomex.android.app.dashboard.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnomex.android.app.robot.model.Robot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DashboardModel implements Parcelable {

    // MARK: Properties

    private List<Robot> robots;
    private String title;
    private String subtitle;
    private String footer;

    public static final Creator CREATOR = new DashboardModelCreator();

    public final void setRobots(List<Robot> list) {
        this.robots = list;
    }

    // Default-arguments constructor: each set bit in mask selects the default for that parameter
    public DashboardModel(List list, String title, String subtitle, String footer, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new ArrayList() : list, (mask & 2) != 0 ? null : title, (mask & 4) != 0 ? null : subtitle, (mask & 8) != 0 ? null : footer);
    }

    public final String getFooter() {
        return this.footer;
    }

    public static final class DashboardModelCreator implements Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            int count = parcel.readInt();
            // The capacity comes from the count written first. The loop then reads exactly that
            // many robot records before the strings, which keeps the read position aligned with
            // what writeToParcel wrote.
            Collection robots = new ArrayList(count);
            int i = count;
            while (i != 0) {
                robots.add(Robot.CREATOR.createFromParcel(parcel));
                i--;
            }
            return new DashboardModel((List) robots, parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public final Object[] newArray(int size) {
            return new DashboardModel[size];
        }
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setFooter(String footer) {
        this.footer = footer;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public DashboardModel() {
        this(null, null, null, null, 15, null);
    }

    public final List<Robot> getRobots() {
        return this.robots;
    }

    public DashboardModel(List<Robot> robots, String title, String subtitle, String footer) {
        this.robots = robots;
        this.title = title;
        this.subtitle = subtitle;
        this.footer = footer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // robots must be non-null here, because size() and iteration are called on it directly.
        Collection<Robot> collection = this.robots;
        parcel.writeInt(collection.size());
        for (Robot robot : collection) {
            robot.writeToParcel(parcel, 0);
        }
        parcel.writeString(this.title);
        parcel.writeString(this.subtitle);
        parcel.writeString(this.footer);
    }
}
