/*
 * Holds the wake-up phrase heard as one immutable string and moves it across Binder to the wake-up
 * listener. writeToParcel writes it and CREATOR builds a new instance from it, so a null phrase
 * comes back as null.
 */
package com.drarolin.robot.sdk.voice.recognition;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the service reports: the wake-up phrase heard.
 */
public class WakeupResult implements Parcelable {

    private final String mResult;

    public WakeupResult(String result) {
        mResult = result;
    }

    public String getResult() {
        return mResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mResult);
    }

    public static final Creator<WakeupResult> CREATOR = new Creator<WakeupResult>() {
        @Override
        public WakeupResult createFromParcel(Parcel in) {
            return new WakeupResult(in.readString());
        }

        @Override
        public WakeupResult[] newArray(int size) {
            return new WakeupResult[size];
        }
    };
}
