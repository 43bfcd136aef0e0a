package com.evdavex.stable.svgengine;

/**
 * Reads an attribute value as whitespace-separated words.
 */
public class TextScanner {
    private final String input;
    private int position;

    public TextScanner(String input) {
        this.input = input == null ? "" : input.trim();
    }

    public boolean empty() {
        return position >= input.length();
    }

    public void skipWhitespace() {
        while (!empty() && Character.isWhitespace(input.charAt(position))) {
            position++;
        }
    }

    /**
     * The characters up to the next whitespace, or null at the end of the input.
     */
    public String nextToken() {
        if (empty()) {
            return null;
        }
        int start = position;
        while (!empty() && !Character.isWhitespace(input.charAt(position))) {
            position++;
        }
        return input.substring(start, position);
    }
}
