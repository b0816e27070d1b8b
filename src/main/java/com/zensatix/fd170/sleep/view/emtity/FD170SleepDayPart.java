/*
 * Parcelable record of one segment of a day's sleep, an int sleep type with a start and a stop
 * rate, so segments can be passed between Android components inside a Parcel or Bundle.
 */
package com.zensatix.fd170.sleep.view.emtity;

import android.os.Parcel;
import android.os.Parcelable;

public class FD170SleepDayPart implements Parcelable {
    int partSleepType;
    float partStartRate;
    float partStopRate;

    public int getPartSleepType() {
        return partSleepType;
    }

    public void setPartSleepType(int partSleepType) {
        this.partSleepType = partSleepType;
    }

    public float getPartStartRate() {
        return partStartRate;
    }

    public void setPartStartRate(float partStartRate) {
        this.partStartRate = partStartRate;
    }

    public float getPartStopRate() {
        return partStopRate;
    }

    public void setPartStopRate(float partStopRate) {
        this.partStopRate = partStopRate;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written as int, float, float; createFromParcel reads in the same order, so adding or
        // reordering a field means changing both sides together.
        out.writeInt(partSleepType);
        out.writeFloat(partStartRate);
        out.writeFloat(partStopRate);
    }

    public static final Parcelable.Creator<FD170SleepDayPart> CREATOR = new Parcelable.Creator<FD170SleepDayPart>() {
        public FD170SleepDayPart createFromParcel(Parcel in) {
            FD170SleepDayPart sleepDayPart = new FD170SleepDayPart();
            sleepDayPart.setPartSleepType(in.readInt());
            sleepDayPart.setPartStartRate(in.readFloat());
            sleepDayPart.setPartStopRate(in.readFloat());
            return sleepDayPart;
        }

        // Used by the framework to build a typed array when a parcel holds several parts.
        public FD170SleepDayPart[] newArray(int size) {
            return new FD170SleepDayPart[size];
        }
    };
}
