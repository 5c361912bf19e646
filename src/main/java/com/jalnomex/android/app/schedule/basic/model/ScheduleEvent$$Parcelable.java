/*
 * Wraps a ScheduleEvent so it can be written to and rebuilt from an Android Parcel, holding the
 * event in one field that getParcel hands back. Each write starts with an int taken from an
 * IdentityCollection; when that call gives -1 the event's mode, startTime and day follow in that
 * order. Each read takes that first int and either returns an instance held by the collection or
 * builds a new event from the same three fields in the same order. CREATOR and writeToParcel each
 * start a fresh IdentityCollection per parcel operation.
 */
package com.jalnomex.android.app.schedule.basic.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ScheduleEvent$$Parcelable implements Parcelable, ParcelWrapper<ScheduleEvent> {
    private ScheduleEvent scheduleEvent;
    public static final Parcelable.Creator<ScheduleEvent$$Parcelable> CREATOR = new Parcelable.Creator<ScheduleEvent$$Parcelable>() {
        @Override
        public ScheduleEvent$$Parcelable createFromParcel(Parcel parcel) {
            return new ScheduleEvent$$Parcelable(ScheduleEvent$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public ScheduleEvent$$Parcelable[] newArray(int size) {
            return new ScheduleEvent$$Parcelable[size];
        }
    };

    public ScheduleEvent$$Parcelable(ScheduleEvent scheduleEvent) {
        this.scheduleEvent = scheduleEvent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(this.scheduleEvent, parcel, flags, new IdentityCollection());
    }

    /**
     * The int written first must be the first thing read back; when b gives anything other than
     * -1, only that int is written and the three fields are skipped.
     */
    public static void write(ScheduleEvent scheduleEvent, Parcel parcel, int flags, IdentityCollection identityCollection) {
        int identity = identityCollection.b(scheduleEvent);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityCollection.a(scheduleEvent));
            // Field order here must match read exactly, because Parcel values carry no names and a
            // swap would put the mode int into day.
            parcel.writeInt(scheduleEvent.mode);
            parcel.writeString(scheduleEvent.startTime);
            parcel.writeInt(scheduleEvent.day);
        }
    }

    @Override
    public ScheduleEvent getParcel() {
        return this.scheduleEvent;
    }

    /**
     * When a(identity) is true no fields are consumed and the event comes from c(identity), unless
     * b(identity) is also true, which throws.
     */
    public static ScheduleEvent read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        if (identityCollection.a(identity)) {
            if (identityCollection.b(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (ScheduleEvent)identityCollection.c(identity);
        } else {
            int nextId = identityCollection.a();
            ScheduleEvent scheduleEvent = new ScheduleEvent();
            // The new, still empty event is stored under nextId before its fields are read, then
            // stored again under the parcel's identity once filled.
            identityCollection.a(nextId, scheduleEvent);
            scheduleEvent.mode = parcel.readInt();
            scheduleEvent.startTime = parcel.readString();
            scheduleEvent.day = parcel.readInt();
            identityCollection.a(identity, scheduleEvent);
            return scheduleEvent;
        }
    }
}
