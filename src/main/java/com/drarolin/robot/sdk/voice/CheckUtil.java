package com.drarolin.robot.sdk.voice;

import com.drarolin.robot.sdk.voice.grammar.Slot;

import java.util.List;

/**
 * Checks that a slot's words fit the recognition language.
 */
final class CheckUtil {

    /**
     * Letters, apostrophe and space only, so "turn left" and "don't" pass, and digits or hyphens
     * fail.
     */
    private static final String EN_WORD = "[A-Za-z' ]+";
    /**
     * Ideographic characters only; one space or Latin letter fails the word.
     */
    private static final String CN_WORD = "\\p{IsIdeographic}+";

    private CheckUtil() {
    }

    static boolean isEnSlot(Slot slot) {
        return allMatch(slot, EN_WORD);
    }

    static boolean isCnSlot(Slot slot) {
        return allMatch(slot, CN_WORD);
    }

    /**
     * True when the slot has a word and every word matches the pattern.
     */
    private static boolean allMatch(Slot slot, String pattern) {
        List<String> words = slot.getWordList();
        // An empty slot fits neither language.
        if (words.isEmpty()) {
            return false;
        }
        for (String word : words) {
            if (!word.matches(pattern)) {
                return false;
            }
        }
        return true;
    }
}
