package com.drarolin.robot.sdk.voice.grammar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One position of a grammar: the words that may stand there. An optional slot may be left out.
 */
public class Slot {

    private final String mName;
    /**
     * A new slot is required until setOptional(true).
     */
    private boolean mOptional;
    /**
     * getWordList hands out this list itself, so callers can change it. addWordsArray appends,
     * keeping duplicates.
     */
    private final List<String> mWordList = new ArrayList<>();

    public Slot(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public boolean isOptional() {
        return mOptional;
    }

    public void setOptional(boolean optional) {
        mOptional = optional;
    }

    public List<String> getWordList() {
        return mWordList;
    }

    public void addWordsArray(String[] words) {
        mWordList.addAll(Arrays.asList(words));
    }
}
