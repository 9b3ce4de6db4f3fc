/*
 * Splits a word once, in the constructor, into three final strings; the getters only return them.
 */
package com.misabex.speedreader.library.textWorker;

/**
 * One word split around its middle letter, which the reader draws on the vertical line. For an
 * even length the letter left of the middle is taken: "word" gives "w", "o", "rd".
 */
public class Word {

    private final String leftPart;
    private final String centerLetter;
    private final String rightPart;

    public Word(String word) {
        if (word.isEmpty()) {
            // An empty word gives three empty parts instead of reaching substring.
            leftPart = centerLetter = rightPart = "";
        } else {
            // (length - 1) / 2: length 5 gives 2, the exact middle. Length 1 gives 0, so the
            // center letter is the whole word and both sides are empty.
            int center = (word.length() - 1) / 2;
            leftPart = word.substring(0, center);
            centerLetter = word.substring(center, center + 1);
            rightPart = word.substring(center + 1);
        }
    }

    public String getLeftPart() {
        return leftPart;
    }

    public String getCenterLetter() {
        return centerLetter;
    }

    public String getRightPart() {
        return rightPart;
    }
}
