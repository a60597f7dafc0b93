/*
 * Holds the recognized words as one immutable string and carries it across Binder to the
 * recognition listener. writeToParcel writes the string and CREATOR reads it back into a new
 * instance, so a null result stays null.
 */
package com.drarolin.robot.sdk.voice.recognition;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the service reports: the words recognized.
 */
public class RecognitionResult implements Parcelable {

    private final String mResult;

    public RecognitionResult(String result) {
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

    public static final Creator<RecognitionResult> CREATOR = new Creator<RecognitionResult>() {
        @Override
        public RecognitionResult createFromParcel(Parcel in) {
            return new RecognitionResult(in.readString());
        }

        @Override
        public RecognitionResult[] newArray(int size) {
            return new RecognitionResult[size];
        }
    };
}
