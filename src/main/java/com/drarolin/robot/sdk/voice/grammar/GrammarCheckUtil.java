package com.drarolin.robot.sdk.voice.grammar;

import java.util.List;
import java.util.Locale;

/**
 * Tells which phrases a grammar accepts. The system grammars are the robot's wake-up phrases,
 * which an app's grammar may not accept.
 */
public final class GrammarCheckUtil {

    /**
     * Matched against whole utterances, ignoring case. A phrase added here also refuses any
     * grammar that can say it.
     */
    public static final String[] SYSTEM_GRAMMARS = {"hello robot", "ok robot"};

    private GrammarCheckUtil() {
    }

    public static boolean containSystemGrammar(GrammarConstraint grammarConstraint) {
        for (String systemGrammar : SYSTEM_GRAMMARS) {
            if (accepts(grammarConstraint, systemGrammar)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the phrase is one word of each slot in order, joined by spaces, an optional slot
     * left out or not, ignoring case.
     */
    public static boolean accepts(GrammarConstraint grammarConstraint, String phrase) {
        // A space goes in front so every word, the first too, matches as " word". Example: "Go
        // Left" becomes " go left". ROOT keeps the lowercasing independent of the default locale.
        return accepts(grammarConstraint.getSlotList(), 0, " " + phrase.toLowerCase(Locale.ROOT));
    }

    /**
     * rest is what is left of the phrase, each word in it led by a space.
     */
    private static boolean accepts(List<Slot> slotList, int index, String rest) {
        if (index == slotList.size()) {
            // Every slot is used, so the phrase must be used up too; "go left now" fails.
            return rest.isEmpty();
        }
        Slot slot = slotList.get(index);
        // Skipping the optional slot is tried first and each word after it, backtracking when a
        // later slot fails.
        if (slot.isOptional() && accepts(slotList, index + 1, rest)) {
            return true;
        }
        for (String word : slot.getWordList()) {
            String spacedWord = " " + word.toLowerCase(Locale.ROOT);
            // " go" is also a prefix of " gone left", but the remainder "ne left" then matches
            // nothing, so only whole words count.
            if (rest.startsWith(spacedWord)
                    && accepts(slotList, index + 1, rest.substring(spacedWord.length()))) {
                return true;
            }
        }
        return false;
    }
}
