package com.evdavex.stable.bridge;

/**
 * A console message of a page engine: text, source, line and level.
 */
public class ConsoleMessage {
    private final String message;
    private final String sourceId;
    private final int lineNumber;
    private final int level;
    private final String plainText;

    public ConsoleMessage(String message, String sourceId, int lineNumber, int level, String plainText) {
        this.message = message;
        this.sourceId = sourceId;
        this.lineNumber = lineNumber;
        this.level = level;
        this.plainText = plainText;
    }

    public String getMessage() {
        return message;
    }

    public String getSourceId() {
        return sourceId;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public int getLevel() {
        return level;
    }

    public String getPlainText() {
        return plainText;
    }
}
