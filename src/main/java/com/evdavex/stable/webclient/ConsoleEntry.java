/*
 * Wraps one console message for logging. The message comes either from a WebView ConsoleMessage or
 * from values set by hand (message, level, line, plain-text flag) along with a fallback source
 * URL. Every getter uses the wrapped ConsoleMessage when there is one and falls back to the
 * hand-set fields only otherwise, so setters change nothing on wrapped entries. getDescription
 * builds the one-line "message at source:line" text. For wrapped messages it first shortens the
 * source name through MimeUtil.
 */
package com.evdavex.stable.webclient;

import android.net.Uri;
import android.webkit.ConsoleMessage;

import com.evdavex.stable.log.Logger;
import com.evdavex.stable.util.MimeUtil;
import com.evdavex.stable.util.StringUtils;

public final class ConsoleEntry {
    public final ConsoleMessage consoleMessage;
    private String message;
    private boolean plainText;
    private final String sourceUrl;
    private int level = 4;
    private int line = 1;

    public final void setLine(int line) {
        this.line = line;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public ConsoleEntry(String sourceUrl) {
        this(null, sourceUrl);
    }

    public final int getLine() {
        ConsoleMessage consoleMessage = this.consoleMessage;
        return consoleMessage != null ? consoleMessage.lineNumber() : this.line;
    }

    public ConsoleEntry(ConsoleMessage consoleMessage, String sourceUrl) {
        this.sourceUrl = sourceUrl;
        this.consoleMessage = consoleMessage;
    }

    public final String getDescription() {
        ConsoleMessage consoleMessage = this.consoleMessage;
        if (consoleMessage != null) {
            return formatMessage();
        }
        if (isPlainText()) {
            return this.message;
        }
        String message = this.message;
        StringBuilder append = new StringBuilder().append(message);
        String sourceUrl = this.sourceUrl;
        // A null message is appended as the text "null", and without a source URL the message
        // stands alone. Example: message "boom", URL "page.html" and the default line give "boom
        // at page.html:1".
        return append.append(sourceUrl != null ? " at " + sourceUrl + ":" + getLine() : "").toString();
    }

    public final int getLevel() {
        ConsoleMessage consoleMessage = this.consoleMessage;
        return consoleMessage != null ? Logger.toLogLevel(consoleMessage.messageLevel()) : this.level;
    }

    public final String getMessage() {
        ConsoleMessage consoleMessage = this.consoleMessage;
        return consoleMessage != null ? consoleMessage.message() : this.message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public boolean isPlainText() {
        return this.plainText;
    }

    public void setPlainText(boolean plainText) {
        this.plainText = plainText;
    }

    public final String getSourceId() {
        ConsoleMessage consoleMessage = this.consoleMessage;
        String sourceId = consoleMessage != null ? consoleMessage.sourceId() : null;
        if (StringUtils.isEmpty(sourceId)) {
            String sourceUrl = this.sourceUrl;
            // An empty or missing id falls back to the constructor URL, and then to "VM".
            return sourceUrl != null ? sourceUrl : "VM";
        }
        return sourceId;
    }

    private final String formatMessage() {
        String sourceId = getSourceId();
        // Ids of two characters or fewer, such as the "VM" fallback, are used unchanged, giving
        // text like "boom at VM:12".
        if (sourceId.length() > 2) {
            String detectMime = MimeUtil.mimeTypeForPath(sourceId);
            String classify = MimeUtil.generateFilename(sourceId, null, detectMime == null ? "text/html" : detectMime);
            // When the generated name starts with "download", the label comes from the URI
            // instead. It is the host for schemes starting with "http" (which covers https), the
            // path for "file" schemes, and the raw id otherwise.
            if (classify.startsWith("download")) {
                Uri parse = Uri.parse(sourceId);
                String scheme = parse.getScheme();
                sourceId = (scheme == null || !scheme.startsWith("http")) ? (scheme == null || !scheme.startsWith("file")) ? sourceId : parse.getPath() : parse.getHost();
            } else {
                sourceId = classify;
            }
        }
        return this.consoleMessage.message() + " at " + sourceId + ":" + getLine();
    }
}
