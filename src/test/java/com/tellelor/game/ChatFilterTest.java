package com.tellelor.game;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;

/**
 * The masking that ChatBox.addLine applies to incoming chat lines.
 */
public class ChatFilterTest {
    @Test
    public void masksWholeListedWordsIgnoringCase() {
        LinkedList<String> words = new LinkedList<>(Arrays.asList("bad", "ugly word"));
        assertEquals("*** day, *** and ***!", App.filterBlackListedWords("Bad day, bad and BAD!", words));
        assertEquals("an ********* here", App.filterBlackListedWords("an Ugly Word here", words));
        // inside a longer word (a-z letter before or after) it stays
        assertEquals("badge abad ***1", App.filterBlackListedWords("badge abad bad1", words));
        assertEquals("", App.filterBlackListedWords("", words));
    }
}
