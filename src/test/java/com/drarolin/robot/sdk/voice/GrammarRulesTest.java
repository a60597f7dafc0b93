/*
 * Checks the word rules of CheckUtil and the system-grammar search of GrammarCheckUtil, on slots
 * built by one helper.
 */
package com.drarolin.robot.sdk.voice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarolin.robot.sdk.voice.grammar.GrammarCheckUtil;
import com.drarolin.robot.sdk.voice.grammar.GrammarConstraint;
import com.drarolin.robot.sdk.voice.grammar.Slot;

import java.util.List;

import org.junit.Test;

public class GrammarRulesTest {

    static Slot slot(boolean optional, String... words) {
        Slot slot = new Slot("slot");
        slot.setOptional(optional);
        slot.addWordsArray(words);
        return slot;
    }

    @Test
    public void slotFitsItsLanguageOnlyWithWordsAllOfIt() {
        // A space and an apostrophe are allowed in English words. A slot that mixes scripts fails
        // both checks, and so does a slot without words, because allMatch refuses an empty list.
        assertTrue(CheckUtil.isEnSlot(slot(false, "turn left", "don't")));
        assertTrue(CheckUtil.isCnSlot(slot(false, "你好", "机器人")));
        assertFalse(CheckUtil.isEnSlot(slot(false, "hello", "你好")));
        assertFalse(CheckUtil.isCnSlot(slot(false, "你好", "hello")));
        assertFalse(CheckUtil.isEnSlot(slot(false)));
        assertFalse(CheckUtil.isCnSlot(slot(false)));
    }

    @Test
    public void systemGrammarIsCaughtWhereverTheGrammarCanSayIt() {
        // OK matches ok robot despite its case once the optional little is skipped. The second
        // grammar always needs a third word, go, so neither wake-up phrase fits it.
        assertTrue(GrammarCheckUtil.containSystemGrammar(new GrammarConstraint("ok",
                List.of(slot(false, "OK"), slot(true, "little"), slot(false, "robot")))));
        assertFalse(GrammarCheckUtil.containSystemGrammar(new GrammarConstraint("go",
                List.of(slot(false, "ok", "hello"), slot(false, "robot"), slot(false, "go")))));
    }
}
