/*
 * Carries a named grammar across Binder. writeToParcel writes the name, the slot count, then for
 * each slot its name, its optional flag as the int 1 or 0, and its word list. CREATOR reads the
 * same fields in the same order, so the two sequences must change together.
 */
package com.drarolin.robot.sdk.voice.grammar;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A named grammar: the phrases made of one word of each slot, in order.
 */
public class GrammarConstraint implements Parcelable {

    private final String mName;
    private final List<Slot> mSlotList;

    public GrammarConstraint(String name, List<Slot> slotList) {
        mName = name;
        // The list is kept as passed, not copied, so a caller that changes it later changes this
        // constraint.
        mSlotList = slotList;
    }

    public String getName() {
        return mName;
    }

    public List<Slot> getSlotList() {
        return mSlotList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeInt(mSlotList.size());
        for (Slot slot : mSlotList) {
            dest.writeString(slot.getName());
            dest.writeInt(slot.isOptional() ? 1 : 0);
            dest.writeStringList(slot.getWordList());
        }
    }

    public static final Creator<GrammarConstraint> CREATOR = new Creator<GrammarConstraint>() {
        @Override
        public GrammarConstraint createFromParcel(Parcel in) {
            String name = in.readString();
            int slotNum = in.readInt();
            List<Slot> slotList = new ArrayList<>(slotNum);
            for (int i = 0; i < slotNum; i++) {
                Slot slot = new Slot(in.readString());
                slot.setOptional(in.readInt() != 0);
                // createStringArray reads back what writeStringList wrote, since both use a count
                // followed by the strings.
                slot.addWordsArray(in.createStringArray());
                slotList.add(slot);
            }
            return new GrammarConstraint(name, slotList);
        }

        @Override
        public GrammarConstraint[] newArray(int size) {
            return new GrammarConstraint[size];
        }
    };
}
