package com.drarolin.robot.sdk.base.version;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A version of a client or a service. It crosses Binder, so it is Parcelable. min is the lowest
 * version code of the other side that this side accepts.
 */
public class Version implements Parcelable {

    /**
     * Written to the parcel and read back, but never looked at by check.
     */
    private final String mChannel;
    private final String mName;
    private final int mCode;
    private final int mMin;

    public Version(String channel, String name, int code, int min) {
        mChannel = channel;
        mName = name;
        mCode = code;
        mMin = min;
    }

    /**
     * Passes when each side's code is at least the other side's min.
     */
    public void check(String name, Version other) throws VersionMismatchException {
        // Example: this side has code 500032 and min 500000. Another side with code 499999 fails
        // the first test, and one with min 500033 fails the second.
        if (other.mCode < mMin || mCode < other.mMin) {
            throw new VersionMismatchException(name + " " + mName + " (" + mCode + ", min " + mMin
                    + ") and " + other.mName + " (" + other.mCode + ", min " + other.mMin
                    + ") do not accept each other");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mChannel);
        dest.writeString(mName);
        dest.writeInt(mCode);
        dest.writeInt(mMin);
    }

    public static final Creator<Version> CREATOR = new Creator<Version>() {
        @Override
        public Version createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the reads follow the write order: channel,
            // name, code, min.
            return new Version(in.readString(), in.readString(), in.readInt(), in.readInt());
        }

        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }
    };
}
